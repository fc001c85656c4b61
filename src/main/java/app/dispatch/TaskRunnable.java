/*
 * Runs one of many deferred UI and sync steps, chosen by an integer kind and fed an untyped
 * payload that each branch casts to the type it expects. Most branches toggle drawer menu items,
 * show or hide access-control widgets, or hand control back to the main activity. Several branches
 * poll on the running thread, sleeping 100 ms at a time, until a fragment view exists before
 * reporting errors. The largest branch builds a list of sync requests from what the sync fragment
 * lacks, links each request to the one after it, and executes only the first on a fresh request
 * queue.
 */
package app.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.MainActivity;

import app.accesscontrol.AccessCodeCallback;
import app.accesscontrol.AccessControlFragment;
import app.accesscontrol.AccessControlTask;
import app.accesscontrol.EnableControlsTask;
import app.accesscontrol.ScreenTimerTask;
import app.accesscontrol.ValidationTask;
import app.async.ImageSaveTask;
import app.common.RequestCallbacks;
import app.dialogs.DelayedTask;
import app.dialogs.GeneralConfigFragment;
import app.dialogs.LoginFragment;
import app.dialogs.ProgressUpdater;
import app.dialogs.ResponseHandler;
import app.dialogs.SyncCallback;
import app.dialogs.SyncFragment;
import app.accesscontrol.OnSyncDataFragmentInteractionListener;
import app.location.ApduCommands;
import app.location.AppUtils;
import app.model.DeviceSettings;
import app.model.FixedStationConfig;
import app.model.IncidenceGroups;
import app.network.ApiRequest;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.RequestQueue;
import app.requests.QueueBuilder;
import listeners.StationConfigErrorListener;
import app.support.CancelClickListener;
import callbacks.AnswerListener;
import app.support.MainActivityTask;
import app.support.MainActivityTimerTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import es.gartetix.pgplanning.pgtime.R;

/**
 * {@link Runnable} that dispatches on {@code kind} to one of several deferred tasks.
 */
public final class TaskRunnable implements Runnable {

  /**
   * Selects the branch in run; any kind not listed falls to the default branch, which expects an
   * AccessControlTask payload.
   */
  public final int    kind;
  /**
   * Cast inside each branch to the type that branch needs, so a payload of the wrong type throws
   * ClassCastException when run.
   */
  public final Object payload;

  public TaskRunnable(int kind, Object payload) {
    this.kind    = kind;
    this.payload = payload;
  }

  @Override
  public final void run() {
    // Kinds 3 to 9 come in pairs that hide and then show one drawer entry: 3 and 4 for station
    // config, 6 and 7 for general config, 8 and 9 for access control.
    switch (kind) {

      // ── Re-apply the kiosk window flags and clear the timer ───────────────
      case 2: {
        MainActivityTimerTask task = (MainActivityTimerTask) payload;
        // The finally block resets lockTaskTimer whether or not applying the kiosk flags throws.
        try {
          task.activity.applyKioskWindowFlags(
              task.activity.changeUiOptions,
              task.activity.toolbarHidden,
              task.activity.config.isKioskMode());
        } finally {
          task.activity.lockTaskTimer = null;
        }
        break;
      }

      // ── Panel toggles ─────────────────────────────────────────────────────
      case 3:
        ((MainActivityTask) payload).activity.setMenuItemVisible(R.id.nav_station_config, false);
        break;

      case 4:
        ((MainActivityTask) payload).activity.setMenuItemVisible(R.id.nav_station_config, true);
        break;

      // ── Re-apply immersive mode after a short delay ───────────────────────
      case 5:
        // Sleeps half a second on whichever thread runs this task, swallowing any exception,
        // before re-applying immersive mode through the owning MainActivity's context.
        try { Thread.sleep(500); } catch (Exception ignored) {}
        AppUtils.applyImmersiveMode(
            ((MainActivity) ((ImageSaveTask) payload).owner).activityContext);
        break;

      case 6:
        ((MainActivityTask) payload).activity.setMenuItemVisible(R.id.nav_general_config, false);
        break;

      case 7:
        ((MainActivityTask) payload).activity.setMenuItemVisible(R.id.nav_general_config, true);
        break;

      case 8:
        ((MainActivityTask) payload).activity.setMenuItemVisible(R.id.nav_access_control, false);
        break;

      case 9:
        ((MainActivityTask) payload).activity.setMenuItemVisible(R.id.nav_access_control, true);
        break;

      // ── Access control not configured ──────────────────────────────────────
      case 10: {
        // Kinds 10, 22 and 27 all end in onAccessControlNotConfigured; they differ only in how the
        // payload leads back to the MainActivity.
        MainActivity mainActivity = (MainActivity) ((RequestCallbacks) payload).owner;
        Log.d("MainActivity", "AccessControl no configurado");
        mainActivity.onAccessControlNotConfigured();
        break;
      }

      // ── GeneralConfigFragment: pause-poll logo reappearance, then report error ─────
      case 17: {
        GeneralConfigFragment fragment = (GeneralConfigFragment) ((DelayedTask) payload).owner;
        Context activity = fragment.getActivity();
        // The error report runs only when the fragment is attached to an activity and the
        // application reports no dialog showing; otherwise only a log line is written.
        if (activity != null) {
          if (!((AppContext) activity.getApplicationContext()).dialogShowing) {
            // Waits in 100 ms steps with no time limit until the logo view is set; an interrupt is
            // printed and the loop keeps waiting.
            while (fragment.flagImage == null) {
              try {
                Thread.sleep(100);
                Log.d("GenConfigFragment",
                    "escapeFromErrorIfNeeded pausado porque imgLogo es null");
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            AppUtils.escapeFromErrorIfNeeded(fragment.context, fragment.flagImage, fragment.getParentFragmentManager(),
                "GeneralConfig",
                "GenConfigFragment");
            // The timer reference is cleared only on this reporting path; both skipped paths leave
            // it set.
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
        // Same guarded wait-and-report flow as kind 17, for the login fragment and its logo view.
        LoginFragment fragment = (LoginFragment) ((DelayedTask) payload).owner;
        Context activity = fragment.getActivity();
        if (activity != null) {
          if (!((AppContext) activity.getApplicationContext()).dialogShowing) {
            while (fragment.m_logo == null) {
              try {
                Thread.sleep(100);
                Log.d("LoginFragment",
                    "escapeFromErrorIfNeeded pausado porque imgLogin es null");
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            AppUtils.escapeFromErrorIfNeeded(fragment.context, fragment.m_logo, fragment.getParentFragmentManager(),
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
        SyncFragment fragment = (SyncFragment) payload;
        MainActivity host = (MainActivity) fragment.listener;
        // The drawer is marked disabled and MainActivityTask kind 12 is posted to the UI thread
        // before any request is built.
        host.drawerDisabled = true;
        host.runOnUiThread(
            new MainActivityTask(host, 12));

        // Requests are collected into this local list and sent only after the whole list is built.
        fragment.finished = false;
        java.util.ArrayList<ApiRequest> requestQueue = new java.util.ArrayList<>();
        String syncTitle = fragment.getString(R.string.sync_title);
        String syncMsg = fragment.getString(R.string.sync_message);
        // Pause until the dialog's views are available, for at most 2 seconds
        long startWait = System.nanoTime();
        while (fragment.titleView == null
            || fragment.subtitleView == null
            || fragment.progressBar == null) {
          if (AppUtils.hasElapsed(startWait, 2000)) break;
          try {
            Thread.sleep(100);
            Log.d("SyncDataFragment",
                "comprobarQueSincronizarYLanzarTarea pausado porque "
                    + "dialog_title, dialog_msg o dialog_pbar es null");
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // The error check runs even when the wait timed out; the three null checks below guard
        // each view for that case.
        AppUtils.escapeFromErrorIfNeeded(fragment.context, fragment.imageView, fragment.getParentFragmentManager(),
            "DataSync", "SyncDataFragment");
        Log.d("SyncDataFragment",
            "comprobarQueSincronizarYLanzarTarea sale de la pausa");

        if (fragment.titleView != null) {
          fragment.titleView.setText(syncTitle);
        }
        if (fragment.subtitleView != null) {
          fragment.subtitleView.setText(syncMsg);
        }
        if (fragment.progressBar != null) {
          fragment.progressBar.setIndeterminate(true);
        }

        // A forced resync clears every cached result, so each of the null checks that follow
        // queues its request.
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
          // Queued first when server time is missing; unlike the later requests, its start
          // listener is a SyncCallback rather than a ProgressUpdater.
          Context c = fragment.context;
          ApiRequest req = ApduCommands.postRequest(
              "https://service.example/androidPost_v5.php?function=checkClock", (java.util.Map<String, String>) null,
              new ResponseHandler(fragment, c, 1),
              new ResponseHandler(fragment, c, 2));
          req.startListener = new SyncCallback(fragment, 0);
          requestQueue.add(req);
        }

        // Obtain fixed-station config if needed
        FixedStationConfig fsConfig = fragment.stationConfig;
        // Reads the saved token, defaulting to an empty string, and copies it into the station
        // config; the same token goes into every later request body.
        String token =
            fsConfig.prefs.sharedPreferences.getString("token", "");
        fsConfig.token = token;
        boolean onlineExpired = fragment.stationConfig.isOnlineCheckExpired();
        // An expired online check or a forced resync refetches the station config, and clearing
        // loggedUser makes the user request below queue as well.
        if (onlineExpired || fragment.forceResync) {
          Context c = fragment.context;
          HashMap<String, String> map = new HashMap<>();
          map.put("token", token);
          ApiRequest req = ApduCommands.postRequest(
              "https://service.example/androidPost_v5.php?function=obtenerConfigFixedStation", map,
              new ResponseHandler(fragment, c, 4),
              new StationConfigErrorListener(17));
          req.startListener = new ProgressUpdater(fragment, req, 2);
          requestQueue.add(req);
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
          req.startListener = new ProgressUpdater(fragment, req, 1);
          requestQueue.add(req);
        }

        // Verify fixed-station hierarchy if user is already loaded
        boolean nextTaskReady = true;
        // Runs only when a cached user survived and the online check has not expired, which means
        // neither a config nor a user request was queued above.
        if (fragment.loggedUser != null && !onlineExpired) {
          FixedStationConfig cfg = fragment.stationConfig;
          if (cfg.company == null || cfg.area == null
              || cfg.file == null || cfg.physicalLocation == null) {
            // Rebuilds company, area, file and physical location from the user's companies, then
            // re-reads the config and checks the four fields again.
            cfg.reloadHierarchy(fragment.loggedUser.companies);
            cfg = fragment.stationConfig;
            if (cfg.company == null || cfg.area == null
                || cfg.file == null || cfg.physicalLocation == null) {
              // Still incomplete: shows a message, sets afterDataGoTo to 2 and clears
              // nextTaskReady, so the queue below is never started even if it holds requests.
              AppUtils.showMessage(fragment.context, fragment.getParentFragmentManager(),
                  "MainActivity",
                  2131820612);
              fragment.afterDataGoTo = 2;
              nextTaskReady = false;
            }
          }
        }

        // Check if station is fully configured
        boolean fullyConfigured = fragment.stationConfig.isFullyConfigured();
        // A station configured in everything but physical location counts as fully configured
        // while today is before a fixed cutoff date.
        if (!fullyConfigured && fragment.stationConfig.isConfiguredWithoutPhysLoc()) {
          DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
          Date today = new Date();
          String sdate = format.format(today);
          Date designDate = null;
          try {
            // Formatting and then parsing drops the time of day, so the comparison with the cutoff
            // is by calendar date only.
            today         = format.parse(sdate);
            String finalDate = "2021-01-31";
            designDate    = format.parse(finalDate);
          } catch (ParseException e) {
          }
          if (today.before(designDate)) {
            fullyConfigured = true;
          }
        }

        // Employee and incidence requests are queued only for a fully configured station.
        if (fullyConfigured) {
          // Obtain employees if needed
          if (fragment.employees == null
              || fragment.employeeCodes == null
              || onlineExpired) {
            // Employees and employee codes are requested together whenever either is missing or
            // the online check expired, as two query requests that differ only in nQuery, response
            // handler kind and progress step.
            Context c      = fragment.context;
            String  nQuery = "QUERY_EMPLEADOS";
            JSONObject obj = new JSONObject();
            try {
              obj.put("nQuery",      nQuery);
              obj.put("token",       token);
              obj.put("tokenOrigin", "PGTIME");
            } catch (JSONException e_) {
              // A JSON failure only shows a message; the request is still queued with whichever
              // fields were put.
              AppUtils.showMessage(c, fragment.getParentFragmentManager(), "MainActivity",
                  2131820711);
            }
            ApiRequest req = ApduCommands.postRequest(
                "https://service.example/androidPost_v5.php?function=consultar", obj,
                new ResponseHandler(fragment, c, 5),
                new SyncCallback(fragment, 1));
            req.startListener = new ProgressUpdater(fragment, req, 3);
            requestQueue.add(req);

            c      = fragment.context;
            nQuery = "QUERY_EMP_CODE_FILES";
            obj    = new JSONObject();
            try {
              obj.put("nQuery",      nQuery);
              obj.put("token",       token);
              obj.put("tokenOrigin", "PGTIME");
            } catch (JSONException e_) {
              AppUtils.showMessage(c, fragment.getParentFragmentManager(), "MainActivity",
                  2131820711);
            }
            req = ApduCommands.postRequest(
                "https://service.example/androidPost_v5.php?function=consultar", obj,
                new ResponseHandler(fragment, c, 0),
                new SyncCallback(fragment, 1));
            req.startListener = new ProgressUpdater(fragment, req, 0);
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
              AppUtils.showMessage(c, fragment.getParentFragmentManager(), "MainActivity",
                  2131820711);
            }
            ApiRequest req = ApduCommands.postRequest(
                "https://service.example/androidPost_v5.php?function=consultar", obj,
                new ResponseHandler(fragment, c, 6),
                new SyncCallback(fragment, 1));
            req.startListener = new ProgressUpdater(fragment, req, 4);
            requestQueue.add(req);
          }
          if (fragment.shiftTypes == null || onlineExpired) {
            // Shift types are never fetched; they are replaced with a new IncidenceGroups built
            // locally.
            fragment.shiftTypes = new IncidenceGroups(DeviceSettings.class);
          }
        } else if (fragment.afterDataGoTo > 2) {
          // For an incomplete station with afterDataGoTo above 2, shows the incomplete-station
          // dialog and lowers afterDataGoTo to 2, so a later run at 2 skips the dialog.
          androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
          builder.setTitle(R.string.station_incomplete_title);
          builder.setMessage(2131820818);
          builder.setPositiveButton(R.string.dialog_ok, new CancelClickListener(2));
          builder.create().show();
          fragment.afterDataGoTo = 2;
        }

        // Launch the queue — or hand over to the activity if nothing to sync
        if (requestQueue.isEmpty() || !nextTaskReady) {
          // With nothing to send or the hierarchy still incomplete, copies afterDataGoTo to the
          // activity, makes sure its extraList exists, and reports sync finished directly.
          OnSyncDataFragmentInteractionListener listener = fragment.listener;
          int afterGoTo = fragment.afterDataGoTo;
          MainActivity activity = (MainActivity) listener;
          activity.afterDataGoTo = afterGoTo;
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
          // Only the last request gets finishCb directly; every earlier request gets its finish
          // listener from the loop below.
          ApiRequest lastReq = requestQueue.get(requestQueue.size() - 1);
          lastReq.request.setTag("REQ_AC_DATA");
          lastReq.finishListener = finishCb;

          // Cancel and remove any previous sync state
          RequestQueue previous = fragment.syncState;
          // A previous queue is cancelled by tag and stopped; syncing is raised during the cancel
          // and lowered afterwards, so it is false once the new queue starts.
          if (previous != null) {
            fragment.syncing = true;
            previous.cancelAll("REQ_AC_DATA");
            fragment.syncState.stop();
          }
          fragment.syncing = false;

          fragment.syncState = QueueBuilder.createQueue(context,
              new HurlStack());
          fragment.syncState.start();

          // Walks backwards, giving each request its 1-based position and the total, and giving
          // the request before it a RequestCallbacks holding finishCb and this request. With three
          // requests: positions 1, 2, 3; request 1 holds 2, request 2 holds 3, request 3 keeps
          // finishCb.
          for (int i = requestQueue.size() - 1; i >= 0; i--) {
            ApiRequest btnReq   = requestQueue.get(i);
            btnReq.position     = i + 1;
            btnReq.total        = requestQueue.size();
            ApiRequest next     = (i - 1) >= 0 ? requestQueue.get(i - 1) : null;
            if (next != null) {
              next.request.setTag("REQ_AC_DATA");
              next.finishListener = new RequestCallbacks(
                  fragment, finishCb, btnReq, 7);
            }
          }
          // Signals the sync start, then executes only the first request; each of the others is
          // held by the finish listener of the request before it.
          successCb.onActionStarted();
          requestQueue.get(0).execute(fragment.syncState);
        }
        break;
      }

      // ── Show the progress dialog layout ───────────────────────────────────
      case 20: {
        // Logs whether this runs on the main looper before making the progress layout visible.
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
        // Refills the incidence spinner, passing the item id carried by the ValidationTask.
        frag.fillIncidenceSpinner(incidenceItem);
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
        // Kinds 23 and 28 are identical: they show the progress bar, set the validating prompt,
        // and hide the confirmation layout, both buttons, the NFC hint, the result image and the
        // status text.
        AccessControlFragment frag = ((AccessCodeCallback) payload).owner;
        frag.progressBar.setVisibility(View.VISIBLE);
        frag.confirmationLayout.setVisibility(View.INVISIBLE);
        frag.promptText.setText(R.string.access_validating);
        frag.confirmButton.setVisibility(View.GONE);
        frag.cancelButton.setVisibility(View.GONE);
        frag.nfcHintLayout.setVisibility(View.GONE);
        frag.resultImage.setVisibility(View.INVISIBLE);
        frag.statusText.setVisibility(View.INVISIBLE);
        break;
      }

      // ── AccessControlFragment: pause-poll, then report error ──────────────
      case 24: {
        // Same guarded wait-and-report flow as kinds 17 and 18, waiting on the screen saver layout
        // and clearing screenSaverTimer afterwards.
        AccessControlFragment fragment = ((ScreenTimerTask) payload).owner;
        Context activity = fragment.getActivity();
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
            AppUtils.escapeFromErrorIfNeeded(fragment.activityContext, fragment.screenSaverLayout,
                fragment.getParentFragmentManager(), "AccessControl", "AccessControlFragment");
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
        fragment.progressBar.setVisibility(View.INVISIBLE);
        // Controls are re-enabled through an EnableControlsTask posted to the UI thread, and then
        // the screen saver timer restarts.
        fragment.getActivity().runOnUiThread(
            new EnableControlsTask(fragment, true));
        fragment.restartScreenSaverTimer();
        break;
      }

      // ── Switch the screen saver on ────────────────────────────────────────
      case 26: {
        AccessControlFragment fragment = ((ScreenTimerTask) payload).owner;
        fragment.setScreenSaverVisible(true, false);
        break;
      }

      // ── Access control not configured ──────────────────────────────────────
      case 27: {
        MainActivity mainActivity = (MainActivity) ((AccessControlFragment)
            ((AnswerListener) payload).owner).listener;
        Log.d("MainActivity", "AccessControl no configurado");
        mainActivity.onAccessControlNotConfigured();
        break;
      }

      // ── Show the loading layout ───────────────────────────────────────────
      case 28: {
        AccessControlFragment fragment = ((AccessCodeCallback) payload).owner;
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.confirmationLayout.setVisibility(View.INVISIBLE);
        fragment.promptText.setText(R.string.access_validating);
        fragment.confirmButton.setVisibility(View.GONE);
        fragment.cancelButton.setVisibility(View.GONE);
        fragment.nfcHintLayout.setVisibility(View.GONE);
        fragment.resultImage.setVisibility(View.INVISIBLE);
        fragment.statusText.setVisibility(View.INVISIBLE);
        break;
      }

      // Any kind not listed above, such as 0, 1 or 11 to 16, lands here and needs an
      // AccessControlTask payload, whose camera fragment gets its focus locked.
      default: {
        AccessControlFragment screen = ((AccessControlTask) payload).screen;
        screen.cameraFragment.lockFocus();
        break;
      }
    }
  }
}
