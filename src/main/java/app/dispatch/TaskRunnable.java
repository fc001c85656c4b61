package app.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.H_2;

import com.google.android.material.textfield.TextInputLayout;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.MainActivity;

import app.accesscontrol.AccessCodeCallback;
import app.accesscontrol.AccessControlFragment;
import app.accesscontrol.AccessControlTask;
import app.accesscontrol.EnableControlsTask;
import app.accesscontrol.ScreenTimerTask;
import app.accesscontrol.ValidationTask;
import app.alert.AlertDialogParams;
import app.async.DialogBuilder;
import app.async.ImageSaveTask;
import app.autoscroll.AutoScroller;
import app.autoscroll.ScrollerState;
import app.common.AppPreferences;
import app.dialogs.DelayedTask;
import app.dialogs.GeneralConfigFragment;
import app.dialogs.LoginFragment;
import app.dialogs.ProgressUpdater;
import app.dialogs.ResponseHandler;
import app.dialogs.SyncCallback;
import app.dialogs.SyncDataFragment;
import app.dialogs.SyncDataListener;
import app.drawer.DrawerDragCallback;
import app.drawer.DrawerParams;
import app.dropdown.DropdownEditText;
import app.location.ApduCommands;
import app.location.AppUtils;
import app.model.DeviceSettings;
import app.model.FixedStationConfig;
import app.model.IncidenceGroups;
import app.network.ApiRequest;
import app.network.RequestQueueFactory;
import app.queue.SyncState;
import app.requests.QueueBuilder;
import app.shape.LocaleSetting;
import app.sheet.SheetSettlement;
import app.support.CancelClickListener;
import app.support.MainActivityTask;
import app.support.MainActivityTimerTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Runnable} that dispatches on {@code kind} to one of several deferred tasks.
 */
public final class TaskRunnable implements Runnable {

  /**
   * Selects the branch in run(). Each branch casts payload to its own type, so a mismatched pair
   * fails with ClassCastException only when run. Any value without its own case, including
   * negatives and values above 28, takes the default branch.
   */
  public final int    kind;
  public final Object payload;

  public TaskRunnable(int kind, Object payload) {
    this.kind    = kind;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (kind) {

      // ── Dropdown click ─────────────────────────────────────────────────────
      case 0: {
        TextInputLayout til = (TextInputLayout) payload;
        View chrome = til.c.g;
        // The click is programmatic, so jumpDrawablesToCurrentState snaps the view's state
        // drawables instead of animating a press.
        chrome.performClick();
        chrome.jumpDrawablesToCurrentState();
        break;
      }

      // ── Auto-scroll frame ──────────────────────────────────────────────────
      case 1: {
        AutoScroller s     = (AutoScroller) payload;
        DropdownEditText etMos    = s.view;
        ScrollerState    state = s.state;

        // Returning without reposting ends the frame chain. The scroller runs again only if this
        // runnable is posted anew.
        if (!s.running) return;

        // The first frame seeds the timing. An endTime of -1 means no stop time is set, so the
        // expiry test below is skipped until a positive endTime is stored.
        if (s.firstRun) {
          s.firstRun      = false;
          state.startTime = AnimationUtils.currentAnimationTimeMillis();
          state.endTime   = -1L;
          state.lastTime  = state.startTime;
          state.velocity  = 0.5f;
        }

        // Stops once the current time passes endTime plus duration. For example, endTime 1000 with
        // duration 300 keeps frames running until time 1300.
        if (state.endTime > 0
            && AnimationUtils.currentAnimationTimeMillis() > state.endTime + state.duration) {
          s.running = false;
        } else if (!s.canContinue()) {
          s.running = false;
        } else {
          // Sends one synthetic ACTION_CANCEL so the edit text abandons any touch gesture in
          // progress before the list moves under it.
          if (s.needsCancel) {
            s.needsCancel    = false;
            long now         = SystemClock.uptimeMillis();
            MotionEvent fake = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            etMos.onTouchEvent(fake);
            fake.recycle();
          }

          // A lastTime of 0 means timing was never seeded, and a delta measured from it would span
          // the whole uptime.
          if (state.lastTime == 0) {
            throw new RuntimeException(
                "Cannot compute scroll delta before calling start()");
          }

          long curTime   = AnimationUtils.currentAnimationTimeMillis();
          // -4x^2 + 4x  ≡  4x(1-x)
          float x        = state.interpolate(curTime);
          // Peaks at 1 when x is 0.5 and falls to 0 at both ends, so the scroll eases in and out.
          // For example, x 0.25 gives 0.75.
          float velocity = (-4f * x * x + 4f * x);
          long  dt       = curTime - state.lastTime;
          state.lastTime = curTime;
          // The cast truncates toward zero. Velocity 0.75, dt 16 and scrollScale 2 give 24, and
          // any product below 1 scrolls nothing that frame.
          int dJ = (int) (velocity * dt * state.scrollScale);
          s.recycler.scrollListBy(dJ);
          // Each frame reposts itself for the next animation frame, and this is the only place the
          // chain continues.
          etMos.postOnAnimation(this);
        }
        break;
      }

      // ── Re-apply the kiosk window flags and clear the timer ───────────────
      case 2: {
        MainActivityTimerTask task = (MainActivityTimerTask) payload;
        // The finally clears lockTaskTimer even when applying the flags throws, so the activity
        // never keeps a timer that has already fired.
        try {
          task.activity.applyKioskWindowFlags(
              task.activity.changeUiOptions,
              task.activity.onUnlockDialogResult,
              task.activity.scheduleDelayedDialog.currentValue());
        } finally {
          task.activity.lockTaskTimer = null;
        }
        break;
      }

      // ── Panel toggles ─────────────────────────────────────────────────────
      case 3:
        ((MainActivityTask) payload).activity.navPanel(2131231233, false);
        break;

      // Cases 3/4, 6/7 and 8/9 come in pairs. Each pair passes the same id to navPanel and differs
      // only in the boolean.
      case 4:
        ((MainActivityTask) payload).activity.navPanel(2131231233, true);
        break;

      // ── Re-apply immersive mode after a short delay ───────────────────────
      case 5:
        // Blocks the running thread for 500 ms before reapplying immersive mode. An interrupt cuts
        // the wait short, and the call still happens.
        try { Thread.sleep(500); } catch (Exception ignored) {}
        AppUtils.applyImmersiveMode(
            ((MainActivity) ((ImageSaveTask) payload).owner).activityContext);
        break;

      case 6:
        ((MainActivityTask) payload).activity.navPanel(2131231235, false);
        break;

      case 7:
        ((MainActivityTask) payload).activity.navPanel(2131231235, true);
        break;

      case 8:
        ((MainActivityTask) payload).activity.navPanel(2131231234, false);
        break;

      case 9:
        ((MainActivityTask) payload).activity.navPanel(2131231234, true);
        break;

      // ── Access control not configured ──────────────────────────────────────
      case 10: {
        // Cases 22 and 27 end in this same call, reached through different payload types.
        MainActivity mainActivity = (MainActivity) ((AppPreferences) payload).owner;
        Log.d("MainActivity", "AccessControl no configurado");
        mainActivity.onAccessControlNotConfigured();
        break;
      }

      // ── Set state 0 ───────────────────────────────────────────────────────
      case 11:
        ((SheetSettlement) payload).setState(0);
        break;

      // ── Slide the drawer to its peek offset and close the opposite one ────
      case 12: {
        DrawerDragCallback cb = (DrawerDragCallback) payload;
        DrawerLayout dl = cb.drawerLayout;
        int peekDistance = cb.dragHelper.edgeOffset;
        int gravityFlag = cb.gravity;
        boolean isLeftEdge = gravityFlag == Gravity.LEFT;
        final View toCapture;
        final int offset;
        if (isLeftEdge) {
          View left = dl.f(Gravity.LEFT);
          // For the left drawer, the target left edge is its negative width plus the peek
          // distance. Width 300 and peek 20 give -280, leaving 20 px on screen.
          offset = (left != null ? -left.getWidth() : 0) + peekDistance;
          toCapture = left;
        } else {
          // For the right drawer, the target left edge sits one peek distance inside the layout's
          // right side. Layout width 1080 and peek 20 give 1060.
          offset = dl.getWidth() - peekDistance;
          toCapture = dl.f(Gravity.RIGHT);
        }
        if (toCapture != null) {
          // Slides only when the drawer is hidden further than the peek position. A drawer already
          // at or past it is left alone.
          boolean offLeft = isLeftEdge && toCapture.getLeft() < offset;
          boolean offRight = !isLeftEdge && toCapture.getLeft() > offset;
          if (offLeft || offRight) {
            int drawerState = dl.i(toCapture);
            if (drawerState == 0) {
              DrawerParams lp = (DrawerParams) toCapture.getLayoutParams();
              cb.dragHelper.slideViewTo(toCapture, offset, toCapture.getTop());
              lp.isPeeking = true;
              dl.invalidate();
              View other = dl.f(isLeftEdge ? Gravity.RIGHT : Gravity.LEFT);
              if (other != null) {
                dl.c(other, true);
              }
              // The cancel below goes out only while dl.r is false. Setting it true afterwards
              // stops later peeks from cancelling the children again.
              if (!dl.r) {
                long now = SystemClock.uptimeMillis();
                // ACTION_CANCEL makes every child abandon the touch sequence the drawer is taking
                // over.
                MotionEvent cancel = MotionEvent.obtain(
                    now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                int n = dl.getChildCount();
                for (int i = 0; i < n; i++) {
                  dl.getChildAt(i).dispatchTouchEvent(cancel);
                }
                cancel.recycle();
                dl.r = true;
              }
            }
          }
        }
        break;
      }

      // ── Run, ignoring the known post-save-state failures ──────────────────
      case 13:
        // Only these two exact messages are swallowed. Any other IllegalStateException or
        // NullPointerException, including one worded differently, is rethrown.
        try {
          androidx.activity.m_2.j((androidx.activity.m_2) payload);
        } catch (IllegalStateException e) {
          if (!TextUtils.equals(e.getMessage(),
              "Can not perform this action after onSaveInstanceState")) {
            throw e;
          }
        } catch (NullPointerException e) {
          if (!TextUtils.equals(e.getMessage(),
              "Attempt to invoke virtual method "
                  + "'android.os.Handler android.app.FragmentHostCallback.getHandler()' "
                  + "on a null object reference")) {
            throw e;
          }
        }
        break;

      // ── End the view transition and notify ────────────────────────────────
      case 14: {
        androidx.fragment.app.e_2 d = (androidx.fragment.app.e_2) payload;
        d.b.endViewTransition(d.c);
        d.d.d();
        break;
      }

      // ── Forward the dismiss to the listener ───────────────────────────────
      case 15: {
        androidx.fragment.app.m_2 df = (androidx.fragment.app.m_2) payload;
        df.Y.onDismiss(df.g0);
        break;
      }

      case 16:
        ((H_2) payload).x(true);
        break;

      // ── GeneralConfigFragment: pause-poll logo reappearance, then report error ─────
      case 17: {
        GeneralConfigFragment fragment = (GeneralConfigFragment) ((DelayedTask) payload).owner;
        Context activity = fragment.k();
        if (activity != null) {
          // The whole step is skipped while an app dialog is showing, and in that branch timer
          // stays set.
          if (!((AppContext) activity.getApplicationContext()).dialogShowing) {
            // This loop has no timeout and keeps waiting even after an interrupt. It must
            // therefore run off the thread that assigns flagImage.
            while (fragment.flagImage == null) {
              try {
                Thread.sleep(100);
                Log.d("GenConfigFragment",
                    "escapeFromErrorIfNeeded pausado porque imgLogo es null");
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            AppUtils.reportError(fragment.context, fragment.flagImage, fragment.r,
                "GeneralConfig",
                "GenConfigFragment");
            fragment.timer = null;
          } else {
            Log.d("GenConfigFragment",
                "escapeFromErrorIfNeeded saltado porque isShowingAppDialog devuelve true");
          }
        } else {
          Log.d("GenConfigFragment",
              "escapeFromErrorIfNeeded saltado porque activity es null");
        }
        break;
      }

      // ── LoginFragment: pause-poll logo reappearance, then report error ─────
      case 18: {
        LoginFragment fragment = (LoginFragment) ((DelayedTask) payload).owner;
        Context activity = fragment.k();
        if (activity != null) {
          if (!((AppContext) activity.getApplicationContext()).dialogShowing) {
            // Same unbounded wait as case 17, here on logoView.
            while (fragment.logoView == null) {
              try {
                Thread.sleep(100);
                Log.d("LoginFragment",
                    "escapeFromErrorIfNeeded pausado porque imgLogin es null");
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            AppUtils.reportError(fragment.context, fragment.logoView, fragment.r,
                "LoginFragment",
                "LoginFragment");
            fragment.timer = null;
          } else {
            Log.d("LoginFragment",
                "escapeFromErrorIfNeeded saltado porque isShowingAppDialog devuelve true");
          }
        } else {
          Log.d("LoginFragment",
              "escapeFromErrorIfNeeded saltado porque activity es null");
        }
        break;
      }

      // ── SyncDataFragment: initial sync check + launch first queued task ─────
      case 19: {
        SyncDataFragment fragment = (SyncDataFragment) payload;
        MainActivity host = (MainActivity) fragment.listener;
        // exitApp is set and MainActivityTask kind 12 is posted to the UI thread before any sync
        // work starts.
        host.exitApp = true;
        host.runOnUiThread(
            new MainActivityTask(host, 12));

        fragment.finished = false;
        java.util.ArrayList<ApiRequest> requestQueue = new java.util.ArrayList<>();
        String syncTitle = fragment.q(2131820695);
        String syncMsg   = fragment.q(2131820688);
        // Pause until the dialog's views are available, for at most 2 seconds
        long startWait = System.nanoTime();
        // Unlike cases 17, 18 and 24, this wait is bounded and breaks after 2000 ms, so the views
        // may still be null afterwards.
        while (fragment.titleView == null
            || fragment.subtitleView == null
            || fragment.progressBar == null) {
          if (AppUtils.timedOut(startWait, 2000)) break;
          try {
            Thread.sleep(100);
            Log.d("SyncDataFragment",
                "comprobarQueSincronizarYLanzarTarea pausado porque "
                    + "dialog_title, dialog_msg o dialog_pbar es null");
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        AppUtils.reportError(fragment.context, fragment.imageView, fragment.r,
            "DataSync", "SyncDataFragment");
        Log.d("SyncDataFragment",
            "comprobarQueSincronizarYLanzarTarea sale de la pausa");

        // Each view is checked separately because the wait above can end on timeout with any of
        // them unset.
        if (fragment.titleView != null) {
          fragment.titleView.setText(syncTitle);
        }
        if (fragment.subtitleView != null) {
          fragment.subtitleView.setText(syncMsg);
        }
        if (fragment.progressBar != null) {
          fragment.progressBar.setIndeterminate(true);
        }

        // Clearing the cached data makes every fetch condition below true, so a forced resync
        // requests everything.
        if (fragment.forceResync) {
          fragment.serverTime    = null;
          fragment.loggedUser    = null;
          fragment.employees     = null;
          fragment.incidents     = null;
          fragment.shiftTypes    = null;
          fragment.employeeCodes = null;
        }

        // Check server time if not synced yet
        if (fragment.serverTime == null) {
          Context c = fragment.context;
          // The order requests are added to the list is the order they are chained in below,
          // starting with this clock check.
          ApiRequest req = ApduCommands.postRequest(
              "https://service.example/androidPost_v5.php?function=checkClock", null,
              new ResponseHandler(fragment, c, 1),
              new ResponseHandler(fragment, c, 2));
          req.errorCallback = new SyncCallback(fragment, 0);
          requestQueue.add(req);
        }

        // Obtain fixed-station config if needed
        FixedStationConfig fsConfig = fragment.stationConfig;
        // A missing stored token yields an empty string, which is still sent with every request
        // below.
        String token =
            ((SharedPreferences) fsConfig.prefs.sharedPrefs).getString("token", "");
        fsConfig.token = token;
        boolean onlineExpired = fragment.stationConfig.isOnlineCheckExpired();
        if (onlineExpired || fragment.forceResync) {
          Context c = fragment.context;
          HashMap<String, String> map = new HashMap<>();
          map.put("token", token);
          ApiRequest req = ApduCommands.postRequest(
              "https://service.example/androidPost_v5.php?function=obtenerConfigFixedStation", map,
              new ResponseHandler(fragment, c, 4),
              new LocaleSetting(17));
          req.errorCallback = new ProgressUpdater(fragment, req, 2);
          requestQueue.add(req);
          // Refetching the station config also clears loggedUser, so the user request below is
          // queued too.
          fragment.loggedUser = null;
        }

        // Obtain user if needed
        if (fragment.loggedUser == null) {
          Context c = fragment.context;
          HashMap<String, String> map = new HashMap<>();
          map.put("token", token);
          ApiRequest req = ApduCommands.postRequest(
              "https://service.example/androidPost_v5.php?function=obtenerUsuarioPFijo", map,
              new ResponseHandler(fragment, c, 3),
              new SyncCallback(fragment, 1));
          req.errorCallback = new ProgressUpdater(fragment, req, 1);
          requestQueue.add(req);
        }

        // Verify fixed-station hierarchy if user is already loaded
        boolean nextTaskReady = true;
        // Runs only when the user is cached and no online refresh is due. The hierarchy is
        // reloaded once from the user's companies. If it is still incomplete, an error is shown
        // and nextTaskReady becomes false, which skips the queue and hands over to the activity
        // below.
        if (fragment.loggedUser != null && !onlineExpired) {
          FixedStationConfig cfg = fragment.stationConfig;
          if (cfg.company == null || cfg.area == null
              || cfg.file == null || cfg.physicalLocation == null) {
            cfg.reloadHierarchy(fragment.loggedUser.companies);
            cfg = fragment.stationConfig;
            if (cfg.company == null || cfg.area == null
                || cfg.file == null || cfg.physicalLocation == null) {
              AppUtils.showError(fragment.context, fragment.r,
                  "MainActivity",
                  2131820612);
              fragment.afterDataGoTo = 2;
              nextTaskReady = false;
            }
          }
        }

        // Check if station is fully configured
        boolean fullyConfigured = fragment.stationConfig.isFullyConfigured();
        // A station configured except for its physical location counts as fully configured only
        // while today is before the cutoff parsed below.
        if (!fullyConfigured && fragment.stationConfig.isConfiguredWithoutPhysLoc()) {
          DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
          Date today = new Date();
          String sdate = format.format(today);
          Date designDate = null;
          try {
            // Reparsing the formatted date drops the time of day, so the comparison is by calendar
            // day.
            today         = format.parse(sdate);
            String finalDate = "2021-01-31";
            designDate    = format.parse(finalDate);
          } catch (ParseException e) {
          }
          if (today.before(designDate)) {
            fullyConfigured = true;
          }
        }

        if (fullyConfigured) {
          // Obtain employees if needed
          if (fragment.employees == null
              || fragment.employeeCodes == null
              || onlineExpired) {
            // The employee and code-file queries are queued together whenever either list is
            // missing or an online refresh is due.
            Context c      = fragment.context;
            String  nQuery = "QUERY_EMPLEADOS";
            JSONObject obj = new JSONObject();
            // A JSONException shows an error, but the request is still queued with whatever fields
            // were put before the failure.
            try {
              obj.put("nQuery",      nQuery);
              obj.put("token",       token);
              obj.put("tokenOrigin", "PGTIME");
            } catch (JSONException e_) {
              AppUtils.showError(c, fragment.r, "MainActivity",
                  2131820711);
            }
            ApiRequest req = ApduCommands.postRequest(
                "https://service.example/androidPost_v5.php?function=consultar", obj,
                new ResponseHandler(fragment, c, 5),
                new SyncCallback(fragment, 1));
            req.errorCallback = new ProgressUpdater(fragment, req, 3);
            requestQueue.add(req);

            c      = fragment.context;
            nQuery = "QUERY_EMP_CODE_FILES";
            obj    = new JSONObject();
            try {
              obj.put("nQuery",      nQuery);
              obj.put("token",       token);
              obj.put("tokenOrigin", "PGTIME");
            } catch (JSONException e_) {
              AppUtils.showError(c, fragment.r, "MainActivity",
                  2131820711);
            }
            req = ApduCommands.postRequest(
                "https://service.example/androidPost_v5.php?function=consultar", obj,
                new ResponseHandler(fragment, c, 0),
                new SyncCallback(fragment, 1));
            req.errorCallback = new ProgressUpdater(fragment, req, 0);
            requestQueue.add(req);
          }

          // Obtain incidences if needed
          if (fragment.incidents == null || onlineExpired) {
            Context c      = fragment.context;
            String  nQuery = "QUERY_INCIDENCIAS";
            JSONObject obj = new JSONObject();
            try {
              obj.put("nQuery",      nQuery);
              obj.put("token",       token);
              obj.put("tokenOrigin", "PGTIME");
            } catch (JSONException e_) {
              AppUtils.showError(c, fragment.r, "MainActivity",
                  2131820711);
            }
            ApiRequest req = ApduCommands.postRequest(
                "https://service.example/androidPost_v5.php?function=consultar", obj,
                new ResponseHandler(fragment, c, 6),
                new SyncCallback(fragment, 1));
            req.errorCallback = new ProgressUpdater(fragment, req, 4);
            requestQueue.add(req);
          }
          if (fragment.shiftTypes == null || onlineExpired) {
            fragment.shiftTypes = new IncidenceGroups(DeviceSettings.class);
          }
        } else if (fragment.afterDataGoTo > 2) {
          // Shown only while afterDataGoTo is above 2. Resetting it to 2 keeps later runs from
          // showing this dialog again.
          DialogBuilder builder = new DialogBuilder(fragment.k());
          AlertDialogParams params = (AlertDialogParams) builder.params;
          params.title = params.context.getText(2131820819);
          builder.setMessage(2131820818);
          builder.setButton(2131820840, new CancelClickListener(2));
          builder.create().show();
          fragment.afterDataGoTo = 2;
        }

        // Launch the queue — or hand over to the activity if nothing to sync
        if (requestQueue.isEmpty() || !nextTaskReady) {
          // Reached when nothing needs fetching or the hierarchy check failed. In the latter case,
          // requests already in the list are never sent.
          SyncDataListener listener = fragment.listener;
          int afterGoTo = fragment.afterDataGoTo;
          MainActivity activity = (MainActivity) listener;
          activity.afterDataGoTo = afterGoTo;
          // extraList is created only if absent, so an existing list is kept.
          if (activity.extraList == null) {
            activity.extraList = new IncidenceGroups(DeviceSettings.class);
          }
          activity.onDataSynchFinished();
          break;
        }
        SyncCallback successCb  = new SyncCallback(fragment, 2);
        SyncCallback finishCb   = new SyncCallback(fragment, 3);
        Context context         = fragment.context;
        if (requestQueue.size() > 0) {
          // Only the last request holds finishCb directly. Earlier ones get callbacks that wrap
          // finishCb in the loop below.
          ApiRequest lastReq = requestQueue.get(requestQueue.size() - 1);
          lastReq.request.tag = "REQ_AC_DATA";
          lastReq.finishCallback = finishCb;

          // Cancel and remove any previous sync state
          SyncState previous = fragment.syncState;
          // syncing is true only while the previous queue is cancelled and stopped. It is back to
          // false before the new queue starts.
          if (previous != null) {
            fragment.syncing = true;
            previous.cancelAll();
            fragment.syncState.stop();
          }
          fragment.syncing = false;

          fragment.syncState = QueueBuilder.createQueue(context,
              new RequestQueueFactory(context));
          fragment.syncState.start();

          // Walks backwards so each earlier request is linked to the one after it. With three
          // requests, the positions are 1, 2, 3 with total 3. Request 0's finish callback wraps
          // request 1, request 1's wraps request 2, and request 2 keeps finishCb.
          for (int i = requestQueue.size() - 1; i >= 0; i--) {
            ApiRequest btnReq   = requestQueue.get(i);
            btnReq.position     = i + 1;
            btnReq.total        = requestQueue.size();
            ApiRequest next     = (i - 1) >= 0 ? requestQueue.get(i - 1) : null;
            if (next != null) {
              next.request.tag   = "REQ_AC_DATA";
              next.finishCallback = new AppPreferences(
                  fragment, finishCb, btnReq, 7);
            }
          }
          successCb.showLoading();
          // Only the first request is executed directly here. The rest hang off the finish
          // callbacks set above.
          requestQueue.get(0).execute(fragment.syncState);
        }
        break;
      }

      // ── Show the progress dialog layout ───────────────────────────────────
      case 20: {
        // Logs whether this runs on the main looper's thread. The visibility change below happens
        // either way.
        boolean uiThread = Looper.myLooper() == Looper.getMainLooper();
        Log.d("FragmentProgressDialog",
            "uiThread: " + new Boolean(uiThread).toString());
        Log.d("FragmentProgressDialog", "progress dialog mostrado");
        SyncCallback callback = (SyncCallback) payload;
        callback.fragment.layout.setVisibility(View.VISIBLE);
        break;
      }

      // ── Reload the incidence spinner ──────────────────────────────────────
      case 21: {
        ValidationTask task = (ValidationTask) payload;
        AccessControlFragment frag = task.screen;
        Integer incidenceItem = task.itemId;
        SimpleDateFormat _tmFormat = AccessControlFragment.timeFormat;
        frag.loadIncidenceSpinner(incidenceItem);
        break;
      }

      // ── Access control not configured ──────────────────────────────────────
      case 22: {
        MainActivity main = (MainActivity) ((AccessCodeCallback) payload)
            .owner.listener;
        Log.d("MainActivity", "AccessControl no configurado");
        main.onAccessControlNotConfigured();
        break;
      }

      // ── Show the loading layout ───────────────────────────────────────────
      case 23: {
        AccessControlFragment frag = ((AccessCodeCallback) payload).owner;
        frag.loadingLayout.setVisibility(View.VISIBLE);
        frag.buttonsLayout.setVisibility(View.INVISIBLE);
        frag.loadingText.setText(2131820561);
        frag.primaryButton.setVisibility(View.GONE);
        frag.secondaryButton.setVisibility(View.GONE);
        frag.hintView.setVisibility(View.GONE);
        frag.statusIcon.setVisibility(View.INVISIBLE);
        frag.statusText.setVisibility(View.INVISIBLE);
        break;
      }

      // ── AccessControlFragment: pause-poll, then report error ──────────────
      case 24: {
        AccessControlFragment fragment = ((ScreenTimerTask) payload).owner;
        Context activity = fragment.k();
        if (activity != null) {
          if (!((AppContext) activity.getApplicationContext()).dialogShowing) {
            while (fragment.screenSaverLayout == null) {
              try {
                Thread.sleep(100);
                Log.d("AccessControlFragment",
                    "escapeFromErrorIfNeeded pausado porque mLayoutScreenSaver es null");
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            AppUtils.reportError(fragment.context, fragment.screenSaverLayout,
                fragment.r, "AccessControl", "AccessControlFragment");
            fragment.screenSaverTimer = null;
          } else {
            Log.d("AccessControlFragment",
                "escapeFromErrorIfNeeded saltado porque isShowingAppDialog devuelve true");
          }
        } else {
          Log.d("AccessControlFragment",
              "escapeFromErrorIfNeeded saltado porque activity es null");
        }
        break;
      }

      // ── Hide loading screen and restart timers ────────────────────────────
      case 25: {
        AccessControlFragment fragment = ((AccessCodeCallback) payload).owner;
        fragment.loadingLayout.setVisibility(View.INVISIBLE);
        // Enabling the controls is posted to the UI thread, while the screen-saver timer is
        // restarted on the current thread.
        fragment.k().runOnUiThread(
            new EnableControlsTask(fragment, true));
        fragment.restartScreenSaverTimer();
        break;
      }

      // ── Switch the screen saver on ────────────────────────────────────────
      case 26: {
        AccessControlFragment fragment = ((ScreenTimerTask) payload).owner;
        SimpleDateFormat _tmFormat = AccessControlFragment.timeFormat;
        fragment.switchScreenSaver(true, false);
        break;
      }

      // ── Access control not configured ──────────────────────────────────────
      case 27: {
        MainActivity mainActivity = (MainActivity) ((AccessControlFragment)
            ((androidx.emoji2.text.u_2) payload).e).listener;
        Log.d("MainActivity", "AccessControl no configurado");
        mainActivity.onAccessControlNotConfigured();
        break;
      }

      // ── Show the loading layout ───────────────────────────────────────────
      case 28: {
        // Identical to case 23.
        AccessControlFragment fragment = ((AccessCodeCallback) payload).owner;
        fragment.loadingLayout.setVisibility(View.VISIBLE);
        fragment.buttonsLayout.setVisibility(View.INVISIBLE);
        fragment.loadingText.setText(2131820561);
        fragment.primaryButton.setVisibility(View.GONE);
        fragment.secondaryButton.setVisibility(View.GONE);
        fragment.hintView.setVisibility(View.GONE);
        fragment.statusIcon.setVisibility(View.INVISIBLE);
        fragment.statusText.setVisibility(View.INVISIBLE);
        break;
      }

      default: {
        // Reached for every kind without its own case, so payload must be an AccessControlTask for
        // all of them.
        AccessControlFragment screen = ((AccessControlTask) payload).screen;
        screen.nfcHelper.reload();
        break;
      }
    }
  }
}
