/*
 * Starts a deferred transition on a FrameLayout scene root. beginDelayedTransition clones either
 * the given PhysicalLocation or the default Area, pauses transitions already running on that root,
 * plays the clone, and registers a DelayedTransitionListener for the root's attach and pre-draw
 * events. sPendingTransitions records the roots handled here, so a later call on a recorded root
 * does nothing; this class never removes entries. getRunningTransitions keeps a per-thread map
 * from roots to running transitions, held weakly so it can be collected and rebuilt.
 */
package transition;

import android.widget.FrameLayout;

import collection.TransitionMap;

import es.gartetix.pgplanning.pgtime.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class TransitionManager {

    /**
     * Transition used by {@link #beginDelayedTransition(FrameLayout, PhysicalLocation)}
     * when no transition is given.
     */
    public static final Area sDefaultTransition;

    public static final ThreadLocal<WeakReference<TransitionMap>> sRunningTransitions =
            new ThreadLocal<WeakReference<TransitionMap>>();

    public static final ArrayList<FrameLayout> sPendingTransitions = new ArrayList<FrameLayout>();

    static {
        // The default set holds ScheduleTask(2), FileConfig and ScheduleTask(1) in that order,
        // with playTogether false.
        Area transitionSet = new Area();
        transitionSet.transitions = new ArrayList<>();
        transitionSet.started = false;
        transitionSet.changeFlags = 0;
        transitionSet.playTogether = false;
        transitionSet.addTransition(new ScheduleTask(2));
        transitionSet.addTransition(new FileConfig());
        transitionSet.addTransition(new ScheduleTask(1));
        sDefaultTransition = transitionSet;
    }



    public static void beginDelayedTransition(final FrameLayout sceneRoot,
                                              PhysicalLocation transition) {

        // Skipped when the root is already pending or has not been laid out yet.
        if (!sPendingTransitions.contains(sceneRoot) && sceneRoot.isLaidOut()) {
            sPendingTransitions.add(sceneRoot);
            // Cloning keeps both the shared default and the caller's object unchanged by this run.
            if (transition == null) {
                transition = sDefaultTransition.clone();
            } else {
                transition = transition.clone();
            }
            ArrayList<PhysicalLocation> runningTransitions = (ArrayList<PhysicalLocation>) getRunningTransitions().
                    getOrDefault(sceneRoot, null);

            // Each transition already registered on this root is paused before the new one plays.
            if (runningTransitions != null && runningTransitions.size() > 0) {
                int size = runningTransitions.size();
                for (int i = 0; i < size; i++) {
                    PhysicalLocation trans = runningTransitions.get(i);
                    trans.pause(sceneRoot);
                }
            }


            transition.playTransition(sceneRoot, true);


            Object mCurrentScene = sceneRoot.getTag(R.id.transition_current_scene);
            if (mCurrentScene != null) throw new ClassCastException();

            sceneRoot.setTag(R.id.transition_current_scene, null);

            final PhysicalLocation finalTransition = transition;
            // The listener holds the root and the transition, and it is registered both for
            // attach-state changes and for the root's pre-draw pass.
            DelayedTransitionListener delayedTransitionListener = new DelayedTransitionListener();
            delayedTransitionListener.transition = finalTransition;
            delayedTransitionListener.view = sceneRoot;

            sceneRoot.addOnAttachStateChangeListener(delayedTransitionListener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(delayedTransitionListener);
        }
    }

    /**
     * Returns the current thread's map of scene roots to the transitions that have been
     * started on them.
     */
    public static TransitionMap getRunningTransitions() {
        // The map sits behind a WeakReference, so after garbage collection a fresh empty map is
        // created and stored for this thread.
        WeakReference<TransitionMap> runningTransitions = sRunningTransitions.get();
        if (runningTransitions != null) {
            TransitionMap transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        TransitionMap transitions = new TransitionMap();
        sRunningTransitions.set(new WeakReference<TransitionMap>(transitions));
        return transitions;
    }
}
