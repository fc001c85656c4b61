/*
 * Shows sync progress for one data download in the sync fragment's title and subtitle views. Each
 * instance is bound to one fragment, one ApiRequest and a kind. When the request reports that its
 * action started, onActionStarted moves itself onto the main thread if needed. It then writes a
 * fixed title and a subtitle built from the request's position and total. The kind only picks
 * which subtitle format string is used.
 */
package app.dialogs;

import android.os.Handler;
import android.os.Looper;

import app.network.ApiRequest;
import app.network.ProgressCallback;
import es.gartetix.pgplanning.pgtime.R;

public final class ProgressUpdater implements ProgressCallback {
    /**
     * Picks the subtitle format: 0 uses lgn_step_recorded_employees, 1 lgn_step_recorded_empcodes,
     * 2 lgn_step_recorded_extra, 3 lgn_step_recorded_incidence, and any other value, negatives
     * included, lgn_step_recorded_photos.
     */
    public final int kind;
    public final SyncFragment fragment;
    /**
     * Read for position and total only when the subtitle is written, so after a hop to the main
     * thread the text shows the counts at that moment, not at the moment of the call.
     */
    public final ApiRequest progress;

    public ProgressUpdater(SyncFragment fragment, ApiRequest progress, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public final void onActionStarted(){
        // The first request is sent from the sync thread: its views are updated on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted call re-enters this method on the main looper, where the check passes;
            // the return keeps the background thread from touching the views.
            new Handler(Looper.getMainLooper()).post(this::onActionStarted);
            return;
        }
        switch (kind)
        {
            case 0:
            {
                long now = System.currentTimeMillis();
                SyncFragment syncFragment = fragment;
                // Each view is checked on its own, so a missing title view does not stop the
                // subtitle from being set.
                if (syncFragment.titleView != null)
                {
                    syncFragment.titleView.setText(syncFragment.getString(R.string.lgn_step_reading_employees));
                }
                if (syncFragment.subtitleView != null)
                {
                    // position and total fill the format's two arguments in that order; for
                    // example position 3 and total 40 give the first and second placeholders 3 and
                    // 40.
                    syncFragment.subtitleView.setText(String.format(syncFragment.getString(R.string.lgn_step_recorded_employees), progress.position, progress.total));
                }
            }
            break;

            case 1:
            {
                long now = System.currentTimeMillis();
                SyncFragment syncFragment = fragment;
                if (syncFragment.titleView != null)
                {
                    syncFragment.titleView.setText(syncFragment.getString(R.string.lgn_step_reading_employees));
                }
                if (syncFragment.subtitleView != null)
                {
                    syncFragment.subtitleView.setText(String.format(syncFragment.getString(R.string.lgn_step_recorded_empcodes), progress.position, progress.total));
                }
            }
            break;

            case 2:
            {
                long now2 = System.currentTimeMillis();
                SyncFragment syncFragment = fragment;
                if (syncFragment.titleView != null)
                {
                    syncFragment.titleView.setText(syncFragment.getString(R.string.lgn_step_reading_employees));
                }
                if (syncFragment.subtitleView != null)
                {
                    syncFragment.subtitleView.setText(String.format(syncFragment.getString(R.string.lgn_step_recorded_extra), progress.position, progress.total));
                }
            }
            break;

            case 3:
            {
                long now = System.currentTimeMillis();
                SyncFragment syncFragment = fragment;

                if (syncFragment.titleView != null)
                {
                    syncFragment.titleView.setText(syncFragment.getString(R.string.lgn_step_reading_employees));
                }
                if (syncFragment.subtitleView != null)
                {
                    syncFragment.subtitleView.setText(String.format(syncFragment.getString(R.string.lgn_step_recorded_incidence), progress.position, progress.total));
                }
            }
            break;

            default:
            {
                long now = System.currentTimeMillis();
                SyncFragment syncFragment = fragment;
                if (syncFragment.titleView != null)
                {
                    syncFragment.titleView.setText(syncFragment.getString(R.string.lgn_step_reading_employees));
                }
                if (syncFragment.subtitleView != null)
                {
                    syncFragment.subtitleView.setText(String.format(syncFragment.getString(R.string.lgn_step_recorded_photos), progress.position, progress.total));
                }
            }
            break;
        }
    }
}
