/*
 * Hosts a station app's main screen, switching among login, station configuration, access control
 * and general settings sections. It also holds the state those sections share: station config,
 * logged user, synced lists, server time and language. Dialog results carry a fragment tag: a
 * fragment tag routes the result to that fragment, and the tag "MainActivity" is handled here,
 * where ids 101–108 and 111 choose the action that needs a code. Under kiosk management it hides
 * the system bars, lays overlay windows over them, swallows hardware keys and arms timers and
 * alarms. NFC reads go to an open tag-link dialog or to the access control fragment. Resume
 * attaches overlays, receivers and the NFC timer; pause and stop detach them.
 */
package es.gartetix.pgplanning.pgtime;

import app.preferences.AppPreferences;

import callbacks.LayoutListener;

import app.async.IndexedRunnable;
import app.async.TaskRunnable;
import app.common.RequestCallbacks;

import app.support.AdminCheckCallback;
import app.support.CancelClickListener;
import app.support.ConfirmClickListener;
import app.support.DialogActionListener;
import app.support.MainActivityTask;
import app.support.MainActivityTimerTask;
import app.support.NavClickListener;
import app.support.NfcPresenceTask;
import app.support.FragmentSwitchTask;
import app.support.ProgressDialogTask;
import app.support.SystemUiVisibilityListener;

import app.model.Area;
import app.model.EmpCodeMap;
import app.model.FileInfo;
import app.model.FixedStationConfig;
import app.model.IncidenceGroups;
import app.model.LocaleItem;
import app.model.PhysicalLocation;
import app.model.ServerTime;
import app.model.UserSession;

import app.location.AppUtils;
import app.location.ApduCommands;

import app.nfc.NfcUtils;
import app.nfc2.CardInfoRecord;
import app.nfc2.TagRecordInfo;

import otp.TotpGenerator;

import app.network.ApiRequest;

import listeners.RequestErrorListener;

import overlay.OverlayView;
import receivers.ScreenOffReceiver;

import locale.LocaleHelper;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialogs.OnErrorFragmentInteractionListener;
import app.dialogs.OnFragmentProgressDialogCancelledListener;
import app.dialogs.OnGeneralConfigFragmentInteractionListener;
import app.dialogs.OnFragmentInteractionListener;
import app.dialogs.ProgressDialogFragment;

import app.accesscontrol.AccessControlFragment;
import app.accesscontrol.UiTask;
import app.accesscontrol.OnSyncDataFragmentInteractionListener;
import app.accesscontrol.PermissionCountdown;

import com.google.android.material.navigation.NavigationView;

import belrazo.MultiOptionItem;
import belrazo.MultiOptionItemClickListener;

import es.gartetix.pgplanning.pgtime.modo_kiosko.AlarmCheckKiosk;

import app.config.ActivityHolder;

import app.dialog.ButtonType;
import app.dialog.DeviceIdDialog;
import app.dialog.LinkNfcTagDialog;
import app.dialog.LoginDialogFragment;
import app.dialog.OnCustomFragmentAlertDialogClickListener;
import app.dialog.AlertDialogClickListener;
import app.dialog.LinkNfcTagListener;
import app.dialog.RenewPassDialogListener;
import app.dialog.OnUnlockFragmentAlertDialogClickListener;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

public class MainActivity extends AppCompatActivity
        implements OnFragmentProgressDialogCancelledListener, OnGeneralConfigFragmentInteractionListener, OnFragmentInteractionListener, ActivityHolder,
        OnSyncDataFragmentInteractionListener, MultiOptionItemClickListener, NavigationView.OnNavigationItemSelectedListener,
        AlertDialogClickListener, OnErrorFragmentInteractionListener, OnCustomFragmentAlertDialogClickListener,
        OnUnlockFragmentAlertDialogClickListener, RenewPassDialogListener,
        LinkNfcTagListener, app.dialogs.OnCustomFragmentAlertDialogClickListener
{
    public static final int DEFAULT_STATE;
    public NavigationView navigationView;
    public View mainContainer;
    public LinearLayout kioskOverlayLayout;
    public ImageView menuButton;
    public View navPanel;
    public LinearLayout leftPanel;
    public LinearLayout rightPanel;
    public Toolbar toolbar;
    public NfcAdapter nfcAdapter;
    /**
     * Non-null while the tag-link dialog is open. NFC card reads then fill this dialog instead of
     * reaching access control. Every button path of onLinkNfcTagDialogClick except the sending one
     * sets it back to null.
     */
    public LinkNfcTagDialog nfcReadDialog;
    public AppPreferences preferences;
    /**
     * Set to this in onCreate. Any method that runs before onCreate sees null here.
     */
    public MainActivity activityContext;
    public DrawerLayout drawerLayout;
    /**
     * Fragments that receive forwarded permission and activity results. Each element is cast to
     * Fragment when a result is forwarded, so anything else stored here throws ClassCastException
     * at that point.
     */
    public final ArrayList fragmentListeners;
    /**
     * Starts true. onDataSynchFinished clears it, and handleErrorSecondOption sets it from its
     * argument.
     */
    public boolean dataSynched;
    public boolean drawerDisabled;
    /**
     * Section to show once a data sync ends. The value -99 means none, and then
     * onDataSynchFinished only shows a toast. It is saved and restored with the instance state.
     */
    public int afterDataGoTo;
    public boolean autoSelectedPlan;
    /**
     * Text set by checkPlanExpired for the station configuration section to show. An empty string
     * means no message.
     */
    public String expiredPlanMessage;
    public FixedStationConfig config;
    public UserSession loggedUser;
    public IncidenceGroups employees;
    public IncidenceGroups incidences;
    public IncidenceGroups extraList;
    public EmpCodeMap empCodes;
    public ServerTime serverTime;
    public LocaleItem appLang;
    /**
     * Value 3 is the only one tested in this class: it makes NFC reads go to the AccessControl
     * fragment. It starts at -99 and is restored from saved state.
     */
    public int currentSection;
    /**
     * When true, applyKioskWindowFlags uses zero status and navigation insets and always sets the
     * hide and immersive system UI bits, whatever the kiosk mode.
     */
    public boolean changeUiOptions;
    public boolean toolbarHidden;
    /**
     * Kiosk flag kept by checkPermissionsAndGoTo before it switches kiosk off to ask for the
     * overlay permission. setOverlayEnabled puts it back afterwards.
     */
    public boolean kioskWasActive;
    /**
     * Null when no overlay window is attached. updateTopOverlay and updateBottomOverlay keep at
     * most one each and null the field when they remove it.
     */
    public OverlayView topOverlay;
    public OverlayView bottomOverlay;
    public Timer kioskTimer;
    /**
     * Compared with the current time in onWindowFocusChanged. A value of 0 makes a focus loss
     * count as not recent.
     */
    public long lastFocusTime;
    /**
     * Fair single-permit semaphore, so at most one holder at a time, with waiting threads served
     * in arrival order. uiSemaphore below is built the same way.
     */
    public final Semaphore dataSemaphore;
    /**
     * Each Timer field holds at most one pending task. Its scheduling method cancels and nulls the
     * old timer before it creates a new one.
     */
    public Timer midnightTimer;
    public Timer lockTaskTimer;
    public int retryCount;
    public SystemUiVisibilityListener uiVisibilityListener;
    public LayoutListener layoutListener;
    public Timer nfcTimer;
    public final Semaphore uiSemaphore;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * The value -99 in afterDataGoTo and currentSection marks "no section chosen". dataSynched
     * starts true until a sync reports its end.
     */
    public MainActivity() {
        super();
        this.fragmentListeners = new ArrayList<>();
        this.dataSynched = true;
        this.drawerDisabled = false;
        this.afterDataGoTo = -99;
        this.autoSelectedPlan = false;
        this.expiredPlanMessage = "";
        this.config = null;
        this.loggedUser = null;
        this.employees = null;
        this.incidences = null;
        this.extraList = null;
        this.empCodes = null;
        this.serverTime = null;
        this.appLang = null;
        this.currentSection = -99;
        this.changeUiOptions = false;
        this.toolbarHidden = false;
        this.kioskWasActive = false;
        this.topOverlay = null;
        this.bottomOverlay = null;
        this.kioskTimer = null;
        this.lastFocusTime = 0L;
        this.dataSemaphore = new Semaphore(1, true);
        this.midnightTimer = null;
        this.lockTaskTimer = null;
        this.retryCount = 0;
        this.uiVisibilityListener = null;
        this.layoutListener = null;
        this.nfcTimer = null;
        this.uiSemaphore = new Semaphore(1, true);
    }

    // Runs the action protected by the unlock dialog once the code was accepted
    public static void performUnlockedAction(MainActivity activity, int dialogId) {
        // The id 111 skips the switch and opens general configuration (section -44) at the end.
        // The switch mirrors the one in onUnlockDialogClick.
        if (dialogId != 111) {
            switch (dialogId) {
                case 101:
                    activity.checkPermissionsAndGoTo(2);
                    return;
                case 102:
                    // The window flags are reapplied at once, so the bars, drawer lock and task
                    // pinning follow the new kiosk value.
                    activity.config.setKioskMode(false);
                    activity.applyKioskWindowFlags(activity.changeUiOptions, activity.toolbarHidden, activity.config.isKioskMode());
                    return;
                case 103:
                    activity.config.setKioskMode(true);
                    activity.applyKioskWindowFlags(activity.changeUiOptions, activity.toolbarHidden, activity.config.isKioskMode());
                    return;
                // The id 104 has no action. showUnlockDialog and showAppDialog also return early
                // for it.
                case 104:
                    break;
                case 105:
                // Both exit ids call exitApp(false), so the code is not asked for a second time.
                case 106:
                    activity.exitApp(false);
                    break;
                case 107:
                    activity.performLogout();
                    return;
                case 108:
                    activity.showSection(2);
                    return;
                default:
                    throw new RuntimeException("CustomFragmentAlertDialog llamado con un PWD_PROTECT_INPUT_DIALOG_ID desconocido ("
                            + dialogId + ")");
            }
            return;
        }
        activity.showSection(-44);
    }

    /**
     * With enabled false, stores overlayDrawPermission=false, so onCreate and
     * checkPermissionsAndGoTo stop hiding panels and asking for the permission. In both cases it
     * restores the kiosk flag saved in kioskWasActive. It then posts MainActivityTask 13 through a
     * Handler on the calling thread's looper, so that task runs after the current call returns.
     */
    public static void setOverlayEnabled(MainActivity activity, boolean enabled) {
        if (!enabled) {
            AppPreferences prefs = activity.config.prefs;
            ((SharedPreferences.Editor) prefs.editor).putBoolean("overlayDrawPermission", false);
            ((SharedPreferences.Editor) prefs.editor).apply();
        }
        activity.config.setKioskMode(activity.kioskWasActive);
        new Handler().post(new MainActivityTask(activity, 13));
    }

    /**
     * Decides whether the overlays over the status and navigation bars are needed in kiosk mode. A
     * non-null visibility is tested by its bits; a null one uses the height of the one-pixel
     * kioskOverlayLayout instead. When the bars count as hidden, both overlays are removed.
     * Otherwise the top overlay is always added and the bottom one only when no app dialog is
     * showing. Every kiosk path ends by reapplying the window flags.
     */
    public static void handleSystemUiVisibility(MainActivity activity, Integer visibility) {
        boolean kioskMode = activity.config.isKioskMode();
        if (kioskMode) {
            if (AppUtils.hasPermission(activity.activityContext, "android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
                if (visibility != null) {
                    // Bits 4, 2 and 1 are the platform's fullscreen, hide-navigation and
                    // low-profile flags. For example, visibility 7 sets all three and removes both
                    // overlays. Visibility 6 lacks low profile, so it falls through to adding
                    // them.
                    final boolean fullScreen = (visibility.intValue() & 4) == 4;
                    final boolean hideNav = (visibility.intValue() & 2) == 2;
                    final boolean lowProfile = (visibility.intValue() & 1) == 1;
                    Log.d("VisibilidadSystemUI",
                            "SystemUiVisibilityChange{FullScreen=" + fullScreen + ", HideNav=" + hideNav + ", LowProfile=" + lowProfile
                            + "} Value=" + visibility);
                    if (fullScreen && hideNav && lowProfile) {
                        activity.updateTopOverlay(false);
                        activity.updateBottomOverlay(false);
                        activity.applyKioskWindowFlags(activity.changeUiOptions, activity.toolbarHidden, kioskMode);
                        return;
                    }
                } else {
                    // Without the probe layout, for example before onResume added it or after
                    // onStop removed it, the bars are treated as hidden and no overlay is added.
                    if (activity.kioskOverlayLayout == null) {
                        activity.updateTopOverlay(false);
                        activity.updateBottomOverlay(false);
                        activity.applyKioskWindowFlags(activity.changeUiOptions, activity.toolbarHidden, kioskMode);
                        return;
                    }
                    // The probe layout is one pixel wide with MATCH_PARENT height (see onResume).
                    // It fills the real screen height only when the bars are gone. For example, a
                    // screen 1920 high with the layout at 1920 removes the overlays, while the
                    // layout at 1824 adds them.
                    Display defaultDisplay = ((WindowManager) activity.getBaseContext().getSystemService("window"))
                            .getDefaultDisplay();
                    Point point = new Point();
                    defaultDisplay.getRealSize(point);
                    Log.d("VisibilidadSystemUI",
                            "OnGlobalLayoutListener()Change{Screen Height: " + point.y + " ;View Height: "
                            + activity.kioskOverlayLayout.getHeight() + "}");
                    if (point.y == activity.kioskOverlayLayout.getHeight()) {
                        activity.updateTopOverlay(false);
                        activity.updateBottomOverlay(false);
                        activity.applyKioskWindowFlags(activity.changeUiOptions, activity.toolbarHidden, kioskMode);
                        return;
                    }
                }
                // dialogShowing is an application-wide flag. While it is set, only the top overlay
                // is placed and any bottom one is removed.
                if (((AppContext) activity.getApplicationContext()).dialogShowing) {
                    activity.updateTopOverlay(true);
                    activity.updateBottomOverlay(false);
                } else {
                    activity.updateTopOverlay(true);
                    activity.updateBottomOverlay(true);
                }
            }
            // Also reached when the overlay permission is missing. The overlays are then left as
            // they are and only the flags are reapplied.
            activity.applyKioskWindowFlags(activity.changeUiOptions, activity.toolbarHidden, kioskMode);
            return;
        }
        // Outside kiosk mode both overlays go away, and scheduleLockTaskTimer arms its 1.5 s task
        // when kiosk management is on.
        activity.updateTopOverlay(false);
        activity.updateBottomOverlay(false);
        activity.scheduleLockTaskTimer();
    }

    /**
     * Shows DeviceIdDialog for a protected action, passing the device id in its arguments. It
     * accepts the same ids as showAppDialog, returns silently for 104 and shows a toast for
     * unknown ids.
     */
    public static void showUnlockDialog(MainActivity activity, int dialogId) {
        if (dialogId != 111) {
            switch (dialogId) {
                case 101:
                case 102:
                case 103:
                case 105:
                case 106:
                case 107:
                case 108:
                    break;
                case 104:
                    return;
                default:
                    Toast.makeText(activity.activityContext, "Not Defined Action", Toast.LENGTH_SHORT).show();
                    return;
            }
        }
        String positiveText = activity.getString(2131820778);
        String negativeText = activity.getString(2131820775);
        String deviceId = "ERROR";
        try {
            // If reading the device id throws IOException, the literal "ERROR" is shown in its
            // place.
            deviceId = ApduCommands.getDeviceId(activity.activityContext, false);
        } catch (IOException e) {}
        DeviceIdDialog deviceIdDialog = new DeviceIdDialog();
        Bundle bundle = new Bundle();
        // The tag MainActivity sends the dialog's result to the handlers in this class rather than
        // to a fragment.
        bundle.putString("fragment_tag", "MainActivity");
        bundle.putInt("DIALOG_ID", dialogId);
        bundle.putString("titulo", "");
        bundle.putString("device_id", deviceId);
        if (positiveText != null) {
            bundle.putString("positive_button", positiveText);
        } else {
            bundle.putString("positive_button", "");
        }
        if (negativeText != null) {
            bundle.putString("negative_button", negativeText);
        } else {
            bundle.putString("negative_button", "");
        }
        bundle.putString("neutral_button", "");
        // cancelable is passed as the string "false", not as a boolean value.
        bundle.putString("cancelable", new Boolean(false).toString());
        bundle.putBundle("extras", null);
        deviceIdDialog.setArguments(bundle);
        deviceIdDialog.show(activity.getSupportFragmentManager(), "dialogo");
    }

    /**
     * Maps a server error code to a title and a message. Matching ignores case. The invalid-user
     * code and the expired-password code each get their own title and message. The invalid-token
     * code keeps the generic title with its own message, and any other code gets the generic pair.
     * The negative button hands the dialog and dialogId to ConfirmClickListener.
     */
    public static void showLoginError(MainActivity activity, String error, AlertDialog dialog, int dialogId) {
        Integer titleRes = 2131820611;
        Integer messageRes;
        if ("USER_OR_PASS_NOT_VALID".equalsIgnoreCase(error)) {
            titleRes = 2131820826;
            messageRes = 2131820825;
        } else if ("PGTIME_USER_EXPIRED_PASS".equalsIgnoreCase(error)) {
            titleRes = 2131820828;
            messageRes = 2131820827;
        } else {
            messageRes = "INVALID_TOKEN_OR_NOT_CONFIGURED".equalsIgnoreCase(error) ? Integer.valueOf(2131820713)
                    : Integer.valueOf(2131820652);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int title = titleRes;
        builder.setTitle(title);
        builder.setMessage(messageRes);
        builder.setPositiveButton(R.string.dialog_ok, new CancelClickListener(0));
        ConfirmClickListener listener = new ConfirmClickListener(activity, dialog, dialogId);
        builder.setNegativeButton(R.string.login_use_unlock_code, listener);
        builder.create().show();
    }

    /**
     * Handles the tag-link dialog buttons. ButtonType ordinal 0 sends the link request. Ordinals 1
     * and 3 dismiss the dialog. Ordinal 2, or any other, throws after clearing nfcReadDialog.
     */
    public final void onLinkNfcTagDialogClick(AlertDialog dialog, EditText empCodeEdit, Integer fileId, EditText tagEdit,
            String fragmentTag, int dialogId, ButtonType buttonType) {
        Log.d("LinkNFCTagDialog", "Fragment: " + fragmentTag + " Dialog: " + dialogId + " Response: " + buttonType.toString());
        // Only this activity may open the dialog, so any other fragment tag throws.
        if (!"MainActivity".equals(fragmentTag)) {
            throw new RuntimeException("El dialogo LinkNFCTagFragmentAlertDialog debe ser llamado desde laactivity MainActivity que implementa LinkNFCTagFragmentAlertDialog.OnLinkNFCTagFragmentAlertDialogClickListener");
        }
        int ordinal = buttonType.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    this.nfcReadDialog = null;
                    throw new RuntimeException("Tipo de bot\u00f3n del LinkNFCTagFragmentAlertDialog no esperado: " + buttonType
                            + " para mensajeID: (" + dialogId + ")");
                }
                if (ordinal != 3) {
                    this.nfcReadDialog = null;
                    throw new RuntimeException("Tipo de bot\u00f3n del LinkNFCTagFragmentAlertDialog no esperado: " + buttonType
                            + " para mensajeID: (" + dialogId + ")");
                }
                dialog.dismiss();
                this.nfcReadDialog = null;
                return;
            }
            dialog.dismiss();
            this.nfcReadDialog = null;
            return;
        }
        String tagId = tagEdit.getText().toString();
        String empCode = empCodeEdit.getText().toString();
        Log.d("LinkNFCTag", "Vincular tag " + tagId + " a empleado con codigo " + empCode);
        FixedStationConfig stationConfig = this.config;
        // The token is reread from shared preferences into config on every request, so a token
        // saved by onSuccessLogin is picked up. A missing token gives an empty string.
        String token = stationConfig.token = ((SharedPreferences) stationConfig.prefs.sharedPreferences).getString("token", "");
        ProgressDialogFragment progress = ProgressDialogFragment.newInstance(getString(2131820687));
        HashMap<String, String> params = new HashMap<>();
        // Request fields: the plan file id, the employee code and tag id exactly as typed, and the
        // station token.
        params.put("file", "" + fileId);
        params.put("emp_code", empCode);
        params.put("tag_nfc", tagId);
        params.put("token", token);
        // RequestCallbacks with code 3 receives the tag id and dialog for the success path;
        // RequestErrorListener with code 8 receives failures. The progress dialog is tied to the
        // request's start and finish listeners.
        ApiRequest request = ApduCommands.postRequest("https://api.example/androidPost_v5.php?function=linkNFCtag", params,
                new RequestCallbacks(this, tagId, dialog, 3), new RequestErrorListener(8, this));
        request.startListener = new ProgressDialogTask(this, progress, 1);
        request.finishListener = new DialogActionListener(progress, 1);
        request.execute(this.activityContext);
    }

    /**
     * The switch is queued on the UI thread, so callers may be on any thread. Ids used in this
     * class: 1 from the login menu item, 2 from station configuration, -44 from general
     * configuration, and 3, -22 and -50 from checkPermissionsAndGoTo.
     */
    public final void showSection(int section) {
        this.runOnUiThread(new FragmentSwitchTask(this, section, 0));
    }

    /**
     * The id must exist in the drawer menu, because Menu.findItem returns null for an unknown id.
     */
    public final void setMenuItemVisible(int itemId, boolean visible) {
        this.navigationView.getMenu().findItem(itemId).setVisible(visible);
    }

    /**
     * Recomputes content padding, system UI bits, window flags, drawer lock and action bar
     * visibility from its three arguments. It runs on focus gain, resume, state restore and every
     * kiosk toggle, so it is written to be repeatable. Padding values are set rather than added,
     * and flags are added or cleared rather than toggled.
     */
    public final void applyKioskWindowFlags(boolean changeUiOptions, boolean toolbarHidden, boolean kioskMode) {
        View decorView = this.getWindow().getDecorView();
        int orientation = this.getResources().getConfiguration().orientation;
        int statusBarHeight;
        int navBarSize;
        // Without changeUiOptions, the content is padded by the status bar height and by the
        // navigation bar's thickness. With it, both are 0.
        if (!changeUiOptions) {
            AppCompatActivity context = this.activityContext;
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(identifier);
            } else {
                statusBarHeight = 0;
            }
            // The smaller of the point's x and y is taken as the bar's thickness, and equal sides
            // give 0. For example, (1080, 126) gives 126, (126, 1920) gives 126 and (500, 500)
            // gives 0.
            Point point = AppUtils.getNavigationBarSize(this.activityContext);
            navBarSize = point.x;
            int height = point.y;
            if (navBarSize > height) {
                navBarSize = height;
            } else if (navBarSize >= height) {
                navBarSize = 0;
            }
        } else {
            statusBarHeight = 0;
            navBarSize = 0;
        }
        // fitsSystemWindows is turned off, so the padding set below is the only inset handling on
        // the drawer.
        this.drawerLayout.setFitsSystemWindows(false);
        View drawerView = this.drawerLayout;
        drawerView.setPadding(drawerView.getPaddingLeft(), statusBarHeight, this.drawerLayout.getPaddingRight(), this.drawerLayout.getPaddingBottom());
        View container = this.mainContainer;
        container.setPadding(container.getPaddingLeft(), statusBarHeight, this.mainContainer.getPaddingRight(), this.mainContainer.getPaddingBottom());
        int navPanelRight;
        int navPanelBottom;
        int navViewRight;
        int navViewBottom;
        int toolbarRight;
        // Position 0 puts the thickness into the bottom padding of the nav panel and navigation
        // view, and the toolbar's right padding becomes 0. Any other position puts it into the
        // right padding of the nav panel and toolbar and keeps the existing bottom paddings.
        if (AppUtils.getNavigationBarPosition(this.activityContext) == 0) {
            navPanelRight = this.navPanel.getPaddingRight();
            navViewRight = this.navigationView.getPaddingRight();
            toolbarRight = 0;
            navViewBottom = navBarSize;
            navPanelBottom = navViewBottom;
        } else {
            navPanelBottom = this.navPanel.getPaddingBottom();
            navViewRight = this.navigationView.getPaddingRight();
            navViewBottom = this.navigationView.getPaddingBottom();
            toolbarRight = navBarSize;
            navPanelRight = navBarSize;
        }
        View panel = this.navPanel;
        panel.setPadding(panel.getPaddingLeft(), this.navPanel.getPaddingTop(), navPanelRight, navPanelBottom);
        View navView = this.navigationView;
        navView.setPadding(navView.getPaddingLeft(), this.navigationView.getPaddingTop(), navViewRight, navViewBottom);
        View toolbarView = this.toolbar;
        toolbarView.setPadding(toolbarView.getPaddingLeft(), this.toolbar.getPaddingTop(), toolbarRight, this.toolbar.getPaddingBottom());
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // Outside kiosk mode and without changeUiOptions, the layout bits 0x700 are kept while
        // hide, low-profile and immersive (0x807) are cleared, so the bars show while the content
        // stays laid out behind them. Otherwise 0xf07 is added, which also hides both bars in
        // immersive mode.
        decorView.setSystemUiVisibility(!changeUiOptions && !kioskMode ? (systemUiVisibility | 0x700) & ~0x807 : systemUiVisibility | 0xf07);
        // The kiosk alarm follows the mode: it is scheduled when kiosk is on and cancelled when it
        // is off. Maintenance mode leaves the alarm untouched.
        if (this.config.prefs.isKioskManagementEnabled() && !this.config.prefs.isMaintenanceMode()) {
            MainActivity context = this.activityContext;
            if (kioskMode) {
                AlarmCheckKiosk.scheduleAlarm(context, false);
            } else {
                AlarmCheckKiosk.cancelAlarm(context);
            }
        }
        // Managed kiosk mode locks the drawer closed (mode 1) and disables the menu button. It
        // adds the keep-screen-on, show-when-locked, turn-screen-on and dismiss-keyguard window
        // flags.
        if (this.config.prefs.isKioskManagementEnabled() && kioskMode && !this.config.prefs.isMaintenanceMode()) {
            this.drawerLayout.setDrawerLockMode(1);
            this.menuButton.setEnabled(false);
            this.getWindow().addFlags(128);
            this.getWindow().addFlags(524288);
            this.getWindow().addFlags(2097152);
            this.getWindow().addFlags(4194304);
            // While the task is not in lock task mode, one 4 s MainActivityTimerTask 0 is
            // re-armed. Cancelling the previous timer keeps repeated calls from stacking several
            // timers.
            if (!this.isLockTaskActive()) {
                Timer timer = this.kioskTimer;
                if (timer != null) {
                    timer.cancel();
                    this.kioskTimer = null;
                }
                if (this.config.prefs.isKioskManagementEnabled()) {
                    (this.kioskTimer = new Timer()).schedule(new MainActivityTimerTask(this, 0), 4000L);
                }
            }
        } else {
            // With drawerDisabled set, the drawer lock and menu button keep whatever state they
            // already had.
            if (!this.drawerDisabled) {
                this.drawerLayout.setDrawerLockMode(0);
                this.menuButton.setEnabled(true);
            }
            // Outside kiosk mode, keep-screen-on stays set except in maintenance mode, where it is
            // cleared.
            if (!this.config.prefs.isMaintenanceMode()) {
                this.getWindow().addFlags(128);
            } else {
                this.getWindow().clearFlags(128);
            }
            this.getWindow().clearFlags(524288);
            this.getWindow().clearFlags(2097152);
            this.getWindow().clearFlags(4194304);
            // Leaving managed kiosk mode also ends lock task mode if it is active.
            if (this.config.prefs.isKioskManagementEnabled() && this.isLockTaskActive()) {
                this.stopLockTask();
            }
        }
        if (toolbarHidden) {
            this.getSupportActionBar().hide();
            return;
        }
        this.getSupportActionBar().show();
    }

    /**
     * Arms a one-shot timer for the start of the day after the ticket end date, replacing any
     * earlier timer. Nothing is armed unless the station is logged in and fully configured. The
     * end date is read from preferences and cached in config.ticketEndDate.
     */
    public final void scheduleNextDayReset() {
        Timer timer = this.midnightTimer;
        if (timer != null) {
            timer.cancel();
            this.midnightTimer = null;
        }
        if (this.config.isLogged() && this.config.isFullyConfigured()) {
            FixedStationConfig stationConfig = this.config;
            Date ticketEndDate = stationConfig.ticketEndDate = stationConfig.prefs.getTicketEndDate();
            final Calendar instance = Calendar.getInstance();
            instance.setTime(ticketEndDate);
            // Fields 5, 10, 12, 13 and 14 are Calendar DAY_OF_MONTH, HOUR, MINUTE, SECOND and
            // MILLISECOND. HOUR is the 12-hour field, and AM_PM is not touched. For example, an
            // end date at 09:30 on day N gives 00:00 on day N+1.
            instance.add(5, 1);
            instance.set(10, 0);
            instance.set(12, 0);
            instance.set(13, 0);
            instance.set(14, 0);
            // Timer.schedule with a Date already in the past runs the task immediately.
            final Date time = instance.getTime();
            (this.midnightTimer = new Timer()).schedule(new MainActivityTimerTask(this, 2), time);
        }
    }

    /**
     * Clears dataSynched and drawerDisabled. If a target is pending, it runs MainActivityTask 11
     * and then switches to afterDataGoTo. On the UI thread, runOnUiThread runs task 11 at once;
     * from another thread both steps are queued in that order. With -99 it only shows a toast.
     */
    public final void onDataSynchFinished() {
        Log.d("PRUEBA_ERROR", "dataSynchedFinished");
        this.dataSynched = false;
        this.drawerDisabled = false;
        if (this.afterDataGoTo != -99) {
            this.runOnUiThread(new MainActivityTask(this, 11));
            this.showSection(this.afterDataGoTo);
            return;
        }
        Toast.makeText(this.activityContext, 2131820570, Toast.LENGTH_SHORT).show();
    }

    /**
     * nfcAdapter is looked up in onResume, so before the first resume this returns false.
     */
    public final boolean hasNfcAdapter() {
        return this.nfcAdapter != null;
    }

    /**
     * Both directions need the unlock code: false asks with id 102 and true with 103. Without
     * kiosk management nothing happens.
     */
    public final void requestKioskModeChange(boolean enable) {
        if (this.config.prefs.isKioskManagementEnabled()) {
            if (!enable) {
                this.showAppDialog(102);
                return;
            }
            this.showAppDialog(103);
        }
    }

    /**
     * With askForCode in managed kiosk mode, it only asks for the code with id 106, whose success
     * calls exitApp(false). Otherwise it marks isAppExiting and cancels the kiosk alarm. It ends
     * lock task mode, removes both overlays and unregisters the screen-off receiver before
     * finishing.
     */
    public final void exitApp(boolean askForCode) {
        if (askForCode && this.config.prefs.isKioskManagementEnabled() && this.config.isKioskMode()) {
            this.showAppDialog(106);
            return;
        }
        // isAppExiting is written before finish. onResume resets it to false if the activity comes
        // back.
        AppPreferences prefs = this.config.prefs;
        ((SharedPreferences.Editor) prefs.editor).putBoolean("isAppExiting", true);
        ((SharedPreferences.Editor) prefs.editor).apply();
        AlarmCheckKiosk.cancelAlarm(this.activityContext);
        if (this.config.prefs.isKioskManagementEnabled() && this.isLockTaskActive()) {
            this.stopLockTask();
        }
        this.updateTopOverlay(false);
        this.updateBottomOverlay(false);
        if (this.config.isKioskMode()) {
            final Context applicationContext = this.getApplicationContext();
            if (applicationContext != null) {
                final AppContext appContext = (AppContext) applicationContext;
                ScreenOffReceiver receiver = appContext.screenOffReceiver;
                if (receiver != null) {
                    try {
                        // unregisterReceiver throws IllegalArgumentException for a receiver that
                        // is not registered, and that case is ignored. The field keeps the
                        // receiver object, so onResume can register it again.
                        appContext.unregisterReceiver(receiver);
                    }
                    catch (final IllegalArgumentException ex) {}
                }
            }
        }
        this.finish();
    }

    /**
     * Lock task state 0 means none, so any pinned or locked state counts. Always false without
     * kiosk management.
     */
    public final boolean isLockTaskActive() {
        return this.config.prefs.isKioskManagementEnabled()
                && ((ActivityManager) this.getSystemService("activity")).getLockTaskModeState() != 0;
    }

    /**
     * True only with an adapter that is switched on and a selected plan file that has
     * signingWithNFC set. onNewIntent drops tags with a toast otherwise.
     */
    public final boolean isNfcReadEnabled() {
        if (this.hasNfcAdapter() && this.nfcAdapter.isEnabled()) {
            FixedStationConfig stationConfig = this.config;
            if (stationConfig != null) {
                FileInfo file = stationConfig.file;
                if (file != null && file.signingWithNFC) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the user-and-password code dialog for a protected action id, choosing its message and
     * button labels by id. The user field is prefilled with the logged user's email, or left empty
     * without a user. Tagged MainActivity, its result is handled in this class. The id 104 shows
     * nothing and unknown ids show a toast.
     */
    public final void showAppDialog(final int dialogId) {
        String message;
        String positiveText;
        String negativeText;
        if (dialogId != 111) {
            switch (dialogId) {
                case 101:
                    message = this.getString(R.string.text_force_app_close_dialog);
                    positiveText = this.getString(2131820777);
                    // The id 101 has a single button: the null negative text becomes an empty
                    // label below.
                    negativeText = null;
                    break;
                case 102:
                    message = this.getString(R.string.text_select_enter_code_kiosk_exit_dialog);
                    positiveText = this.getString(R.string.text_ok_button);
                    negativeText = this.getString(R.string.text_cancel_button);
                    break;
                case 103:
                    message = this.getString(R.string.text_select_enter_code_kiosk_start_dialog);
                    positiveText = this.getString(R.string.text_ok_button);
                    negativeText = this.getString(R.string.text_cancel_button);
                    break;
                case 104:
                    return;
                case 105:
                case 106:
                    message = this.getString(R.string.text_select_enter_code_exit_dialog);
                    positiveText = this.getString(R.string.text_ok_button);
                    negativeText = this.getString(R.string.text_cancel_button);
                    break;
                case 107:
                    message = this.getString(R.string.text_logout_with_kiosk_dialog);
                    positiveText = this.getString(R.string.text_ok_button);
                    negativeText = this.getString(R.string.text_cancel_button);
                    break;
                case 108:
                    message = this.getString(R.string.text_force_app_close_with_kiosk_dialog);
                    positiveText = this.getString(R.string.text_ok_button);
                    negativeText = this.getString(R.string.text_cancel_button);
                    break;
                default:
                    Toast.makeText(this.activityContext, "Not Defined Action", Toast.LENGTH_SHORT).show();
                    return;
            }
        } else {
            message = this.getString(R.string.text_no_selected_plan_enter_code);
            positiveText = this.getString(R.string.text_ok_button);
            negativeText = this.getString(R.string.text_cancel_button);
        }
        UserSession user = this.loggedUser;
        String email;
        if (user != null) {
            email = user.email;
        } else {
            email = "";
        }
        final LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("fragment_tag", "MainActivity");
        bundle.putInt("DIALOG_ID", dialogId);
        bundle.putInt("icon", 2131165346);
        bundle.putString("titulo", "");
        bundle.putString("mensaje", message);
        if (email == null) {
            bundle.putString("default_user_text", "");
        }
        else {
            bundle.putString("default_user_text", email);
        }
        // The password field always starts empty, whichever branch runs.
        if (email == null) {
            bundle.putString("default_pass_text", "");
        }
        else {
            bundle.putString("default_pass_text", "");
        }
        if (positiveText != null) {
            bundle.putString("positive_button", positiveText);
        }
        else {
            bundle.putString("positive_button", "");
        }
        if (negativeText != null) {
            bundle.putString("negative_button", negativeText);
        }
        else {
            bundle.putString("negative_button", "");
        }
        bundle.putString("neutral_button", "");
        bundle.putString("cancelable", new Boolean(false).toString());
        bundle.putBundle("extras", null);
        loginDialogFragment.setArguments(bundle);
        loginDialogFragment.show(this.getSupportFragmentManager(), "dialogo");
    }

    /**
     * Replaces any pending NFC timer with one that runs NfcPresenceTask after delay milliseconds;
     * the task also receives the delay. onPause cancels it, and onResume calls this with 100.
     */
    public final void scheduleNfcTask(final int delay) {
        Timer timer = this.nfcTimer;
        if (timer != null) {
            timer.cancel();
            this.nfcTimer = null;
        }
        (this.nfcTimer = new Timer()).schedule(new NfcPresenceTask(this, delay), delay);
    }

    /**
     * Keeps at most one pending 1.5 s MainActivityTimerTask 1. Without kiosk management, any
     * pending task is just cancelled.
     */
    public final void scheduleLockTaskTimer() {
        if (this.lockTaskTimer != null) {
            this.lockTaskTimer.cancel();
            this.lockTaskTimer = null;
        }
        if (this.config.prefs.isKioskManagementEnabled()) {
            (this.lockTaskTimer = new Timer()).schedule(new MainActivityTimerTask(this, 1), 1500L);
        }
    }

    /**
     * Clears the in-memory user and logged flag, persists isLogged=false and resets the last
     * online check. It then shows only the login menu entry and switches to the login section.
     * Company, area and plan stay in preferences; onSuccessLogin resets them on the next login.
     */
    public final void performLogout() {
        this.loggedUser = null;
        FixedStationConfig stationConfig = this.config;
        stationConfig.logged = false;
        AppPreferences prefs = stationConfig.prefs;
        ((SharedPreferences.Editor) prefs.editor).putBoolean("isLogged", false);
        ((SharedPreferences.Editor) prefs.editor).apply();
        this.config.setLastOnlineCheck(null);
        // The first item is shown only when logged out and the other four only when logged in,
        // matching onSuccessLogin.
        this.setMenuItemVisible(2131231236, true);
        this.setMenuItemVisible(2131231237, false);
        this.setMenuItemVisible(2131231235, false);
        this.setMenuItemVisible(2131231233, false);
        this.setMenuItemVisible(2131231234, false);
        this.showSection(1);
    }

    // The station's token is not valid or the station is not configured: leaves kiosk mode and logs out
    public final void onAccessControlNotConfigured() {
        AlarmCheckKiosk.cancelAlarm(this.activityContext);
        // isLockTaskActive already returns false without kiosk management, so no separate check is
        // made here.
        if (this.isLockTaskActive()) {
            this.stopLockTask();
        }
        this.updateTopOverlay(false);
        this.updateBottomOverlay(false);
        if (this.config != null && this.config.isKioskMode()) {
            // Kiosk mode is switched off before the screen-off receiver is unregistered. This is
            // the same teardown exitApp does, without finishing the activity.
            this.config.setKioskMode(false);
            final Context applicationContext = this.getApplicationContext();
            if (applicationContext != null) {
                final AppContext appContext = (AppContext) applicationContext;
                ScreenOffReceiver receiver = appContext.screenOffReceiver;
                if (receiver != null) {
                    try {
                        appContext.unregisterReceiver(receiver);
                    }
                    catch (final IllegalArgumentException ex) {}
                }
            }
        }
        // Posted: the callers are the access screen's own callbacks, which the logout removes
        new Handler(this.getMainLooper()).post(this::performLogout);
    }

    // Retries the data sync (forced or not) and then goes on to the access control screen
    public final void handleErrorSecondOption(boolean forceResync) {
        this.dataSynched = forceResync;
        this.checkPermissionsAndGoTo(3);
    }

    // Leaves the station configuration: back to access control when the station is configured, else to the login
    public final void cancelCompanySelector() {
        if (this.config.isFullyConfigured()) {
            this.checkPermissionsAndGoTo(3);
            return;
        }
        this.performLogout();
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // 8388611 is Gravity.START, the side the drawer opens from. The drawer closes before any
        // action is taken.
        this.drawerLayout.closeDrawer(8388611);
        // Under managed kiosk mode, station configuration, general configuration and logout go
        // through the code dialog (ids 108, 111, 107). Access control and login never ask for a
        // code.
        boolean kioskLocked = this.config.prefs.isKioskManagementEnabled() && this.config.isKioskMode();
        switch (item.getItemId()) {
            case R.id.nav_station_config:
                if (kioskLocked) {
                    this.showAppDialog(108);
                } else {
                    this.showSection(2);
                }
                return true;
            case R.id.nav_access_control:
                this.checkPermissionsAndGoTo(3);
                return true;
            case R.id.nav_general_config:
                if (kioskLocked) {
                    this.showAppDialog(111);
                } else {
                    this.showSection(-44);
                }
                return true;
            case R.id.nav_login:
                this.showSection(1);
                return true;
            case R.id.nav_logout:
                if (kioskLocked) {
                    this.showAppDialog(107);
                } else {
                    this.performLogout();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds or removes a coloured overlay window over the navigation bar, only on API levels below
     * 26; from 26 on, calls change nothing. At most one overlay exists: a show request while one
     * is attached returns unchanged.
     */
    public final void updateBottomOverlay(final boolean show) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 26) {
            OverlayView overlay = null;
            if (show && this.config.prefs.isKioskManagementEnabled()) {
                if (this.bottomOverlay == null) {
                    final MainActivity context = this.activityContext;
                    final Point size = AppUtils.getNavigationBarSize(context);
                    final int position = AppUtils.getNavigationBarPosition(context);
                    // Position 2 adds nothing and stores null, so a later show request tries
                    // again.
                    if (position != 2) {
                        final ViewManager viewManager = (WindowManager) context.getApplicationContext().getSystemService("window");
                        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        if (sdkInt < 26) {
                            layoutParams.type = 2010;
                        }
                        else {
                            layoutParams.type = 2038;
                        }
                        // Gravity 80 (bottom) for position 0, otherwise 5 (right), matching the
                        // padding sides in applyKioskWindowFlags. Flags 296 make the window not
                        // focusable, not touch modal and laid out in screen. Being touchable, it
                        // receives the touches that land on the bar area.
                        if (position == 0) {
                            layoutParams.gravity = 80;
                        }
                        else {
                            layoutParams.gravity = 5;
                        }
                        layoutParams.format = -2;
                        layoutParams.flags = 296;
                        // The overlay takes the whole rectangle returned by getNavigationBarSize.
                        layoutParams.width = size.x;
                        layoutParams.height = size.y;
                        overlay = new OverlayView(context);
                        overlay.setBackgroundColor(context.getResources().getColor(2131034220));
                        viewManager.addView(overlay, layoutParams);
                    }
                    this.bottomOverlay = overlay;
                    return;
                }
            } else if (this.bottomOverlay != null) {
                ((WindowManager) this.activityContext.getApplicationContext().getSystemService("window")).removeViewImmediate(this.bottomOverlay);
                this.bottomOverlay = null;
            }
        }
    }

    /**
     * Keeps at most one overlay window across the top, full width and as tall as the status bar,
     * or 0 when the dimension is missing. Its type is 2010 below API 26 and 2038 (application
     * overlay) from 26. It uses the same non-focusable flags as the bottom overlay, but on every
     * API level.
     */
    public final void updateTopOverlay(final boolean show) {
        if (show && this.config.prefs.isKioskManagementEnabled()) {
            if (this.topOverlay == null) {
                final MainActivity context = this.activityContext;
                final int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                final int height = identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
                final ViewManager viewManager = (WindowManager) context.getApplicationContext().getSystemService("window");
                final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT < 26) {
                    layoutParams.type = 2010;
                }
                else {
                    layoutParams.type = 2038;
                }
                layoutParams.gravity = 48;
                layoutParams.format = -2;
                layoutParams.flags = 296;
                layoutParams.width = -1;
                layoutParams.height = height;
                final OverlayView overlay = new OverlayView(context);
                viewManager.addView(overlay, layoutParams);
                this.topOverlay = overlay;
                return;
            }
        }
        else if (this.topOverlay != null) {
            ((WindowManager) this.activityContext.getApplicationContext().getSystemService("window")).removeViewImmediate(this.topOverlay);
            this.topOverlay = null;
        }
    }

    /**
     * Decides where to go after a plan check. No plan, or an expired one with a file open, picks
     * the next plan automatically and opens station configuration (action 1). An expired plan with
     * no file open, or a valid plan, opens station configuration with a message (action 0). Under
     * managed kiosk mode, action 0 instead asks for the code with id 101, whose success calls
     * checkPermissionsAndGoTo(2).
     */
    public final void checkPlanExpired() {
        FileInfo currentFile = this.config.file;
        boolean expired;
        if (currentFile != null) {
            expired = currentFile.isPlanExpired();
            Log.d("PlanificacionExpirada", "isPlanExpirada(): " + expired);
        } else {
            Log.d("PlanificacionExpirada", "isPlanExpirada(): no plan selected.");
            expired = true;
        }
        FileInfo selected = null;
        Integer messageRes;
        int action;
        if (expired) {
            if (this.config.isFileOpen()) {
                messageRes = null;
                action = 1;
            } else {
                messageRes = 2131820620;
                action = 0;
            }
        } else {
            messageRes = 2131820619;
            action = 0;
        }
        if (action == 0) {
            if (this.config.prefs.isKioskManagementEnabled() && this.config.isKioskMode()) {
                this.showAppDialog(101);
                return;
            }
            if (messageRes != null) {
                this.expiredPlanMessage = this.getString(messageRes.intValue());
            }
            this.showSection(2);
            return;
        }
        if (action == 1) {
            FixedStationConfig stationConfig = this.config;
            if (stationConfig.isFileOpen()) {
                FileInfo file = stationConfig.file;
                Area area = stationConfig.area;
                String fileId = stationConfig.loadFileId();
                // The next plan is the area's file with the current plan's nextFileId. With no
                // file object but a stored id, it is the file that findFileByInheritId returns for
                // that id.
                if (area != null && file != null) {
                    selected = FileInfo.findById(file.nextFileId, area.files);
                } else if (area != null && fileId != null) {
                    selected = area.findFileByInheritId(fileId);
                }
                if (selected != null) {
                    stationConfig.setFileId(selected.id);
                    stationConfig.file = selected;
                    stationConfig.setFileId(selected.id);
                    // Console flag and ticket end date are copied from the next plan, so
                    // scheduleNextDayReset works from its last shift date.
                    stationConfig.setConsolePlan(selected.consolPlan);
                    stationConfig.setTicketEndDate(selected.lastShiftDate);
                    // The kept location is the next plan's own object (the selector matches objects)
                    stationConfig.physicalLocation = PhysicalLocation.findById(stationConfig.physLocId, selected.physicalLocations);
                    // If the kept location id is not in the new plan, the plan's first location is
                    // used instead, or a new empty PhysicalLocation when the plan has none.
                    if (PhysicalLocation.findById(stationConfig.physLocId, selected.physicalLocations) == null) {
                        ArrayList locations = selected.physicalLocations;
                        PhysicalLocation physLocation;
                        if (locations != null && !locations.isEmpty()) {
                            physLocation = (PhysicalLocation) locations.get(0);
                        } else {
                            physLocation = new PhysicalLocation();
                        }
                        stationConfig.setPhysLocId(physLocation.id);
                        stationConfig.physicalLocation = physLocation;
                        stationConfig.setPhysLocId(physLocation.id);
                    }
                }
            }
            // Set even when no next plan was found; station configuration opens either way.
            this.autoSelectedPlan = true;
            this.showSection(2);
        }
    }

    /**
     * Routes results of the user-and-password dialog. Tags LoginFragment, CompanySelector and
     * AccessControl go to that fragment; MainActivity, or a tagged fragment that is not found, is
     * handled here. Ordinal 0 sends the typed credentials to the server. Ordinal 1 dismisses after
     * checking that the id is one issued here, 3 dismisses, and 2 or others throw.
     */
    public final void onCustomFragmentAlertDialogClick(AlertDialog dialog, EditText userEdit, EditText passEdit, String fragmentTag,
            int dialogId, ButtonType buttonType, Bundle extras) {
        Fragment fragment;
        switch (fragmentTag) {
            case "LoginFragment":
            case "CompanySelector":
            case "AccessControl":
                // findFragmentByTag returns null when that fragment is not added, and the result
                // then takes the MainActivity branch below.
                fragment = this.getSupportFragmentManager().findFragmentByTag(fragmentTag);
                break;
            case "MainActivity":
                fragment = null;
                break;
            default:
                throw new RuntimeException("El dialogo FragmentAlertDialog ha sido llamado desde un fragment no identificado.");
        }
        if (fragment != null) {
            if (!(fragment instanceof OnCustomFragmentAlertDialogClickListener)) {
                throw new RuntimeException("El dialogo CustomFragmentAlertDialog debe ser llamado desde unfragment que implemente CustomFragmentAlertDialog.OnCustomFragmentAlertDialogClickListener");
            }
            ((OnCustomFragmentAlertDialogClickListener) fragment).onCustomFragmentAlertDialogClick(dialog, userEdit, passEdit,
                    fragmentTag, dialogId, buttonType, extras);
        } else {
            new Handler();
            int ordinal = buttonType.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        throw new RuntimeException("CustomFragmentAlertDialog llamado con un PWD_PROTECT_INPUT_DIALOG_ID desconocido ("
                                + dialogId + ")");
                    }
                    if (ordinal != 3) {
                        throw new RuntimeException("Tipo de bot\u00f3n del CustomFragmentAlertDialog no esperado: " + buttonType
                                + " para mensajeID: DIALOGO_ID_MSG_CLOCK_NOT_SYNCH");
                    }
                    dialog.dismiss();
                } else {
                    if (dialogId != 111) {
                        switch (dialogId) {
                            case 102:
                            case 103:
                            case 104:
                            case 105:
                            case 106:
                            case 107:
                            case 108:
                                break;
                            default:
                                throw new RuntimeException("CustomFragmentAlertDialog llamado con un PWD_PROTECT_INPUT_DIALOG_ID desconocido ("
                                        + dialogId + ")");
                        }
                    }
                    dialog.dismiss();
                }
            } else {
                try {
                    FixedStationConfig stationConfig = this.config;
                    // The token is reread from preferences, as in onLinkNfcTagDialogClick.
                    String token = stationConfig.token = ((SharedPreferences) stationConfig.prefs.sharedPreferences).getString("token", "");
                    String email = userEdit.getText().toString();
                    // The password is prefixed with a fixed salt and hashed two ways. Only the two
                    // hashes are sent, never the typed text.
                    String passHash = AppUtils.hashPassword("PASSWORD_SALT" + passEdit.getText().toString());
                    String passHash2 = AppUtils.hashPasswordAlt("PASSWORD_SALT" + passEdit.getText().toString());
                    ProgressDialogFragment progress = ProgressDialogFragment.newInstance(getString(2131820686));
                    HashMap<String, String> params = new HashMap<>();
                    params.put("emailUser", email);
                    params.put("passUser", passHash);
                    params.put("passUser2", passHash2);
                    params.put("token", token);
                    // One AdminCheckCallback class serves as both success and error listener. The
                    // argument order, (dialog, id) or (id, dialog), selects which constructor
                    // builds each one.
                    ApiRequest request = ApduCommands.postRequest("https://api.example/androidPost_v5.php?function=checkLoginToLogout",
                            params, new AdminCheckCallback(this, dialog, dialogId), new AdminCheckCallback(this, dialogId, dialog));
                    request.startListener = new ProgressDialogTask(this, progress, 0);
                    request.finishListener = new DialogActionListener(progress, 0);
                    request.execute(this.activityContext);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.e("MD5Code", e.getMessage());
                }
            }
        }
        Log.d("CustomFragmentDialog", "Fragment: " + fragmentTag + " Dialog: " + dialogId + " Response: " + buttonType.toString());
    }

    /**
     * Holds the real super.onStop call and the app-wide count of started activities: onStart adds
     * one, and this subtracts one. Reaching 0 or below stores isAppInBackground. Under managed
     * kiosk mode outside maintenance, it also schedules the kiosk alarm with its flag true.
     */
    public final void handleActivityStopped() {
        super.onStop();
        final AppContext appContext = (AppContext) this.getApplicationContext();
        final int count = appContext.counter - 1;
        appContext.counter = count;
        Log.d("MainActivity", "Activity onStop num: " + count);
        if (count <= 0) {
            Log.d("MainActivity", "Activity goes to Background");
            AppPreferences prefs = this.preferences;
            ((SharedPreferences.Editor) prefs.editor).putBoolean("isAppInBackground", true);
            ((SharedPreferences.Editor) prefs.editor).apply();
            final Context baseContext = this.getBaseContext();
            if (this.config.prefs.isKioskManagementEnabled()) {
                if (this.config.isKioskMode() && !this.config.prefs.isMaintenanceMode()) {
                    Log.i("MainActivity", "Restarting App");
                    AlarmCheckKiosk.scheduleAlarm(baseContext, true);
                    return;
                }
            } else {
                Log.d("PGTime.MainActivity", "NOT using kiosk Management in onAppGoesToBackground");
            }
        }
    }

    /**
     * Stores the session and resets every station setting in preferences to its default: no
     * company, area, plan, location or timezone, IN_OUT mode, kiosk off and a 30000 screen-saver
     * time. It then empties the back stack, rebuilds config, shows the logged-in menu and goes on
     * to station configuration.
     */
    public final void onSuccessLogin(UserSession user) {
        Log.d("onSuccessLogin", "El usuario ha sido logeado correctamente");
        this.loggedUser = user;
        MainActivity context = this.activityContext;
        AppPreferences prefs = new AppPreferences(context);
        prefs.load();
        int userId = user.id;
        String token = user.loginToken;
        ((SharedPreferences.Editor) prefs.editor).putInt("idUser", userId);
        ((SharedPreferences.Editor) prefs.editor).putString("token", token);
        ((SharedPreferences.Editor) prefs.editor).putBoolean("isLogged", true);
        ((SharedPreferences.Editor) prefs.editor).putInt("idEmpresa", -99);
        ((SharedPreferences.Editor) prefs.editor).putInt("idArea", -99);
        ((SharedPreferences.Editor) prefs.editor).putString("idFile", null);
        ((SharedPreferences.Editor) prefs.editor).putString("idPhysLoc", null);
        ((SharedPreferences.Editor) prefs.editor).putInt("idCountryTZ", -99);
        ((SharedPreferences.Editor) prefs.editor).putString("idTimeZone", null);
        ((SharedPreferences.Editor) prefs.editor).putString("modoOP", "IN_OUT");
        ((SharedPreferences.Editor) prefs.editor).putString("fechaFinFichaje", "");
        ((SharedPreferences.Editor) prefs.editor).putBoolean("modoKiosko", false);
        ((SharedPreferences.Editor) prefs.editor).putBoolean("botonESseparado", false);
        ((SharedPreferences.Editor) prefs.editor).putInt("screenSaverTime", 30000);
        ((SharedPreferences.Editor) prefs.editor).putString("lastOnlineCheck", "");
        ((SharedPreferences.Editor) prefs.editor).putBoolean("isAppInBackground", false);
        ((SharedPreferences.Editor) prefs.editor).putBoolean("askForNFC", true);
        ((SharedPreferences.Editor) prefs.editor).putBoolean("isAppExiting", false);
        ((SharedPreferences.Editor) prefs.editor).putBoolean("isConsolPlan", false);
        ((SharedPreferences.Editor) prefs.editor).putBoolean("afCapturePhoto", true);
        ((SharedPreferences.Editor) prefs.editor).apply();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // Empty the whole back stack
        while (true) {
            if (fragmentManager.getBackStackEntryCount() <= 0) {
                break;
            }
            fragmentManager.popBackStackImmediate();
        }
        // apply updates the in-memory preferences at once, so the new config reads the values just
        // written even before they reach disk.
        this.config = new FixedStationConfig(this.activityContext, 0);
        this.setMenuItemVisible(2131231236, false);
        this.setMenuItemVisible(2131231237, true);
        this.setMenuItemVisible(2131231235, true);
        this.setMenuItemVisible(2131231233, true);
        this.setMenuItemVisible(2131231234, true);
        // checkPermissionsAndGoTo may show the overlay permission screen first. The target 2 waits
        // in afterDataGoTo.
        this.checkPermissionsAndGoTo(2);
    }

    /**
     * Routes the unlock-code dialog in the same way as onCustomFragmentAlertDialogClick, but
     * ordinal 0 checks the code locally instead of asking the server. A code passes if it matches
     * the day sequence, a fixed code or the current TOTP from unlockKey, or if unlockKey equals a
     * fixed marker string. A pass dismisses the dialog and runs the action for dialogId.
     */
    public final void onUnlockDialogClick(AlertDialog dialog, String unlockKey, EditText codeEdit, String fragmentTag, int dialogId,
            ButtonType buttonType, Bundle extras) {
        Fragment fragment;
        switch (fragmentTag) {
            case "LoginFragment":
            case "CompanySelector":
            case "AccessControl":
                fragment = this.getSupportFragmentManager().findFragmentByTag(fragmentTag);
                break;
            case "MainActivity":
                fragment = null;
                break;
            default:
                throw new RuntimeException("El dialogo FragmentAlertDialog ha sido llamado desde un fragment no identificado.");
        }
        if (fragment != null) {
            if (!(fragment instanceof OnUnlockFragmentAlertDialogClickListener)) {
                throw new RuntimeException("El dialogo UnlockFragmentAlertDialog debe ser llamado desde unfragment que implemente UnlockFragmentAlertDialog.OnUnlockFragmentAlertDialogClickListener");
            }
            ((OnUnlockFragmentAlertDialogClickListener) fragment).onUnlockDialogClick(dialog, unlockKey, codeEdit, fragmentTag,
                    dialogId, buttonType, extras);
        } else {
            new Handler();
            int ordinal = buttonType.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        throw new RuntimeException("UnlockFragmentAlertDialog llamado con un PWD_PROTECT_INPUT_DIALOG_ID desconocido ("
                                + dialogId + ")");
                    }
                    if (ordinal != 3) {
                        throw new RuntimeException("Tipo de bot\u00f3n del UnlockFragmentAlertDialog no esperado: " + buttonType
                                + " para mensajeID: DIALOGO_ID_MSG_CLOCK_NOT_SYNCH");
                    }
                    dialog.dismiss();
                } else {
                    if (dialogId != 111) {
                        switch (dialogId) {
                            case 102:
                            case 103:
                            case 104:
                            case 105:
                            case 106:
                            case 107:
                            case 108:
                                break;
                            default:
                                throw new RuntimeException("UnlockFragmentAlertDialog llamado con un PWD_PROTECT_INPUT_DIALOG_ID desconocido ("
                                        + dialogId + ")");
                        }
                    }
                    dialog.dismiss();
                }
            } else {
                String code = codeEdit.getText().toString();
                TimeUnit unit = TimeUnit.SECONDS;
                String totpCode = null;
                try {
                    TotpGenerator generator = new TotpGenerator();
                    // The key text is uppercased, with spaces and dashes removed, then decoded
                    // from Base64 with default flags. %06d pads the generated number, so 4213
                    // becomes "004213". On an algorithm or key error, totpCode stays null and that
                    // alternative never matches.
                    byte[] keyBytes = Base64.decode(unlockKey.toUpperCase().replaceAll(" ", "").replaceAll("-", ""), 0);
                    totpCode = String.format("%06d",
                            Integer.valueOf(generator.generate(new SecretKeySpec(keyBytes, 0, keyBytes.length, generator.algorithm), new Date())));
                } catch (NoSuchAlgorithmException | InvalidKeyException e) {}
                FixedStationConfig companyConfig = this.config;
                // Company, area and console-plan values are reread from preferences into config. A
                // missing id gives -99.
                int companyId = companyConfig.companyId = ((SharedPreferences) companyConfig.prefs.sharedPreferences).getInt("idEmpresa", -99);
                FixedStationConfig areaConfig = this.config;
                int areaId = areaConfig.areaId = ((SharedPreferences) areaConfig.prefs.sharedPreferences).getInt("idArea", -99);
                String fileId = this.config.loadFileId();
                FixedStationConfig planConfig = this.config;
                boolean consolPlan = planConfig.consolePlan = ((SharedPreferences) planConfig.prefs.sharedPreferences).getBoolean("isConsolPlan", false);
                int day = Calendar.getInstance().get(5);
                Integer dayValue = day;
                // Day of month with its digits reversed
                String prefix = "*#" + (day > 0 && day < 10 ? dayValue + "0" : "" + day % 10 + day / 10);
                // Console plans append company then area, other plans the stored plan id, then
                // "#*". For example, day 23 gives "*#32", day 7 gives "*#70" and day 10 gives
                // "*#01". Day 23 with company 5 and area 12 expects "*#32512#*".
                String expected = (consolPlan ? prefix + companyId + areaId : prefix + fileId) + "#*";
                // The typed code is uppercased for the sequence and fixed-code checks but compared
                // as typed with the TOTP, which holds only digits.
                if (!code.toUpperCase().equals(expected) && !code.toUpperCase().equals("UNLOCK_MASTER_CODE") && !code.equals(totpCode)
                        && !"unlockSequenceValid".equals(unlockKey)) {
                    // A wrong code leaves the code dialog open and shows an error dialog on top of
                    // it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(2131820824);
                    builder.setMessage(2131820823);
                    builder.setPositiveButton(2131820840, new CancelClickListener(1));
                    builder.create().show();
                } else {
                    dialog.dismiss();
                    // Same action switch as performUnlockedAction.
                    if (dialogId != 111) {
                        switch (dialogId) {
                            case 101:
                                this.checkPermissionsAndGoTo(2);
                                break;
                            case 102:
                                this.config.setKioskMode(false);
                                this.applyKioskWindowFlags(this.changeUiOptions, this.toolbarHidden, this.config.isKioskMode());
                                break;
                            case 103:
                                this.config.setKioskMode(true);
                                this.applyKioskWindowFlags(this.changeUiOptions, this.toolbarHidden, this.config.isKioskMode());
                                break;
                            case 104:
                                break;
                            case 105:
                            case 106:
                                this.exitApp(false);
                                break;
                            case 107:
                                this.performLogout();
                                break;
                            case 108:
                                this.showSection(2);
                                break;
                            default:
                                throw new RuntimeException("CustomFragmentAlertDialog llamado con un PWD_PROTECT_INPUT_DIALOG_ID desconocido ("
                                        + dialogId + ")");
                        }
                    } else {
                        this.showSection(-44);
                    }
                }
            }
        }
        Log.d("UnlockFragmentDialog", "Fragment: " + fragmentTag + " Dialog: " + dialogId + " Response: " + buttonType.toString());
    }

    /**
     * Handles the app's own record decoded from a tag. While the tag-link dialog is open, it only
     * shows a message and links nothing. Otherwise, in section 3, it posts the record and cardId
     * to the AccessControl fragment on the UI thread. In any other section the read is dropped.
     */
    public final void onNfcTagRead(TagRecordInfo cardInfo, final String cardId) {
        if (cardInfo != null) {
            Log.d("NFC",
                    "\nCard Response read Emp NDEF decoded: Company ID:" + cardInfo.compId + ";\nArea ID:" + cardInfo.areaId + ";\nFile ID:" + cardInfo.fileId
                    + ";\nEmployee ID:" + cardInfo.emplId + ";\nCRC:" + cardInfo.crc + ";\n");
        }
        if (this.nfcReadDialog != null) {
            AppUtils.showMessage(this.activityContext, this.getSupportFragmentManager(), "MainActivity", R.string.text_alert_dialog_permiso_externo);
            return;
        }
        if (this.currentSection == 3) {
            final Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("AccessControl");
            if (fragment != null && fragment instanceof AccessControlFragment) {
                AccessControlFragment accessControl = (AccessControlFragment) fragment;
                this.runOnUiThread(new TaskRunnable(accessControl, cardInfo, cardId, 2));
            }
        }
    }

    /**
     * Handles a raw card read. It builds a log text of the card's ids and technologies, then
     * either fills the open tag-link dialog or passes the record to AccessControl in section 3. A
     * null record only logs an empty line.
     */
    public final void onNfcTagRead(final CardInfoRecord cardInfoRecord) {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            // The reader calls from the NFC thread: the link dialog's views are touched on the UI thread
            this.runOnUiThread(() -> this.onNfcTagRead(cardInfoRecord));
            return;
        }
        String s = "";
        if (cardInfoRecord != null) {
            final StringBuilder sb = new StringBuilder();
            sb.append("ID (hex):");
            sb.append(cardInfoRecord.hexId);
            sb.append(";");
            sb.append("\n");
            sb.append("ID (dec long):");
            sb.append(cardInfoRecord.decId);
            sb.append(";");
            sb.append("\n");
            sb.append("ID (reversed hex):");
            sb.append(cardInfoRecord.reversedHexId);
            sb.append(";");
            sb.append("\n");
            sb.append("ID (reversed dec long):");
            sb.append(cardInfoRecord.reversedDecId);
            sb.append(";");
            sb.append("\n");
            sb.append("-----------------------");
            sb.append(" \n");
            sb.append("\n");
            sb.append("NFC Read data: ");
            sb.append("\n");
            sb.append("ID (Hex tech based id):");
            sb.append(cardInfoRecord.hexTechId);
            sb.append(";");
            sb.append("\n");
            sb.append("ID (Dec tech based id):");
            sb.append(cardInfoRecord.decTechId);
            sb.append(";");
            sb.append("\n");
            sb.append("Technologies: ");
            sb.append("\n");
            ArrayList technologies = cardInfoRecord.technologies;
            if (technologies != null && !technologies.isEmpty()) {
                for (final Object technology : cardInfoRecord.technologies) {
                    final String str = (String) technology;
                    sb.append("   - ");
                    sb.append(str);
                    sb.append(";");
                    sb.append("\n");
                }
            }
            s = sb.toString();
            final LinkNfcTagDialog nfcReadDialog = this.nfcReadDialog;
            if (nfcReadDialog != null) {
                final String id = cardInfoRecord.hexTechId;
                final String text = nfcReadDialog.pinEdit.getText().toString();
                // A tag is accepted only after a 4-digit PIN is typed and an employee code id is
                // set. Otherwise a toast is shown and the tag is ignored; for example, PIN "123"
                // or "12a4" is refused.
                if (!text.isEmpty() && text.matches("^([0-9]){4}$") && nfcReadDialog.empCodeId != null) {
                    // An empty id clears the tag field with one icon. An id not shaped as 4 to 8
                    // lowercase hex pairs joined by dashes clears it with another. A matching id
                    // such as "04-a1-b2-c3" is filled in; "04-A1-B2-C3" is not.
                    if (id.isEmpty()) {
                        nfcReadDialog.confirmImage.setImageResource(2131165474);
                        nfcReadDialog.tagIdEdit.setText("");
                    }
                    else if (!id.matches("^(([a-f0-9]){2}(-){1}){3,7}(([a-f0-9]){2}){1}$")) {
                        nfcReadDialog.confirmImage.setImageResource(2131165473);
                        nfcReadDialog.tagIdEdit.setText("");
                    }
                    else {
                        nfcReadDialog.confirmImage.setImageResource(2131165472);
                        nfcReadDialog.tagIdEdit.setText(id);
                    }
                    // With the dialog attached to an activity, the button state is refreshed
                    // through UiTask 11 on that activity's UI thread. Otherwise the positive
                    // button is enabled here only when isFormValid holds.
                    if (nfcReadDialog.getActivity() != null) {
                        nfcReadDialog.getActivity().runOnUiThread(new UiTask(11, nfcReadDialog));
                    }
                    else if (nfcReadDialog.positiveButton != null) {
                        if (nfcReadDialog.isFormValid()) {
                            try {
                                nfcReadDialog.positiveButton.setEnabled(true);
                            }
                            finally {
                                nfcReadDialog.positiveButton.refreshDrawableState();
                            }
                        }
                        else {
                            try {
                                nfcReadDialog.positiveButton.setEnabled(false);
                            }
                            finally {
                                nfcReadDialog.positiveButton.refreshDrawableState();
                            }
                        }
                    }
                }
                else {
                    Toast.makeText(nfcReadDialog.context, 2131820633, Toast.LENGTH_LONG).show();
                }
            }
            else if (this.currentSection == 3) {
                final Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("AccessControl");
                if (fragment != null && fragment instanceof AccessControlFragment) {
                    AccessControlFragment accessControl = (AccessControlFragment) fragment;
                    this.runOnUiThread(new IndexedRunnable(accessControl, 3, cardInfoRecord));
                }
            }
        }
        Log.d("NFCRead", s);
    }

    /**
     * Forwards a multi-option choice to the AccessControl fragment when it implements the
     * listener. MainActivity, unknown tags and a missing fragment are only logged, so the choice
     * is dropped.
     */
    @Override
    public final void onOptionSelected(String fragmentTag, MultiOptionItem item, int position) {
        boolean fromActivity = fragmentTag.equals("MainActivity");
        Fragment fragment = null;
        if (!fromActivity) {
            if (!fragmentTag.equals("AccessControl")) {
                Log.e("BelraZo",
                        "El dialogo BelraZo ha sido llamado desde un fragment no identificado.");
            } else {
                fragment = this.getSupportFragmentManager().findFragmentByTag(fragmentTag);
            }
        }
        if (fragment != null) {
            if (fragment instanceof MultiOptionItemClickListener) {
                ((MultiOptionItemClickListener) fragment).onOptionSelected(fragmentTag, item, position);
                return;
            }
            Log.e("BelraZo",
                    "El dialogo BelraZo debe ser llamado desde unfragment que implemente BelraZo.OnBelraZoItemClickListener");
            return;
        }
        Log.e("BelraZo",
                "El dialogo BelraZo se ha llamado desde el activityMainActivity, pero no tiene implementaci\u00f3n Callback que haga uso de la respuesta");
    }

    // Asks for the overlay permission when kiosk management needs it, otherwise goes on to the requested section
    public final void checkPermissionsAndGoTo(int afterDataGoTo) {
        // The target waits in afterDataGoTo for onDataSynchFinished. The section shown here is -50
        // while asking for the permission, -22 when logged in, or 1 (login) otherwise.
        this.afterDataGoTo = afterDataGoTo;
        boolean kioskManagement = this.config.prefs.isKioskManagementEnabled();
        int section = 1;
        // overlayDrawPermission defaults to true, so the permission is asked for until it is
        // refused. Kiosk is switched off meanwhile and its state kept in kioskWasActive.
        if (kioskManagement && ((SharedPreferences) this.config.prefs.sharedPreferences).getBoolean("overlayDrawPermission", true)
                && !AppUtils.hasPermission(this.getBaseContext(), "android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
            this.kioskWasActive = this.config.isKioskMode();
            this.config.setKioskMode(false);
            this.runOnUiThread(new MainActivityTask(this, 1));
            section = -50;
        } else {
            // Without kiosk management, a missing permission is stored as refused. The prompt
            // above then stays skipped even if kiosk management is turned on later.
            if (!this.config.prefs.isKioskManagementEnabled()
                    && !AppUtils.hasPermission(this.getBaseContext(), "android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
                AppPreferences prefs = this.config.prefs;
                ((SharedPreferences.Editor) prefs.editor).putBoolean("overlayDrawPermission", false);
                ((SharedPreferences.Editor) prefs.editor).apply();
            }
            this.runOnUiThread(new MainActivityTask(this, 2));
            if (this.config.isLogged()) {
                this.showSection(-22);
                section = -99;
            }
        }
        if (section != -99) {
            this.showSection(section);
        }
    }

    @Override
    public final void onDialogResult(String fragmentTag, int dialogId, ButtonType buttonType, Bundle extras) {
        Fragment fragment;
        switch (fragmentTag) {
            case "LoginFragment":
            case "CompanySelector":
            case "AccessControl":
                fragment = this.getSupportFragmentManager().findFragmentByTag(fragmentTag);
                break;
            case "CameraFragment":
                fragment = this.getSupportFragmentManager().findFragmentByTag("AccessControl");
                break;
            case "MainActivity":
                fragment = null;
                break;
            default:
                throw new RuntimeException("El dialogo FragmentAlertDialog ha sido llamado desde un fragment no identificado.");
        }
        if (fragment != null) {
            if (!(fragment instanceof AlertDialogClickListener)) {
                throw new RuntimeException("El dialogo FragmentAlertDialog debe ser llamado desde unfragment que implemente FragmentAlertDialog.OnFragmentAlertDialogClickListener");
            }
            ((AlertDialogClickListener) fragment).onDialogResult(fragmentTag, dialogId, buttonType, extras);
        } else {
            Handler handler = new Handler();
            // Id 8: ordinal 0 opens the NFC settings, 1 does nothing, and 2 stores askForNFC=false
            // through a freshly loaded AppPreferences so it is not asked again.
            if (dialogId != 1) {
                if (dialogId != 2) {
                    if (dialogId != 3) {
                        if (dialogId != 8) {
                            throw new RuntimeException("FragmentAlertDialog llamado con un DIALOG_ID desconocido (" + dialogId
                                    + ")");
                        }
                        int ordinal = buttonType.ordinal();
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    throw new RuntimeException("Tipo de bot\u00f3n del FragmentAlertDialog no esperado: "
                                            + buttonType + " para mensajeID: DIALOGO_ID_MSG_ENABLE_NFC");
                                }
                                AppPreferences prefs = new AppPreferences(this);
                                prefs.load();
                                ((SharedPreferences.Editor) prefs.editor).putBoolean("askForNFC", false);
                                ((SharedPreferences.Editor) prefs.editor).apply();
                            }
                        } else {
                            Context context = this.activityContext;
                            Toast.makeText(context, 2131820579, Toast.LENGTH_LONG).show();
                            context.startActivity(new Intent("android.settings.NFC_SETTINGS"));
                        }
                    } else {
                        // Id 3: ordinal 0 opens the system overlay permission screen with request
                        // 2956, answered in onActivityResult. Ordinal 1 stores the refusal and
                        // reruns checkPermissionsAndGoTo, which now skips the prompt.
                        int ordinal = buttonType.ordinal();
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                throw new RuntimeException("Tipo de bot\u00f3n del FragmentAlertDialog no esperado: "
                                        + buttonType + " para mensajeID: DIALOGO_ID_MSG_OVERLAY_DRAW_PERMISSION");
                            }
                            AppPreferences prefs = this.config.prefs;
                            ((SharedPreferences.Editor) prefs.editor).putBoolean("overlayDrawPermission", false);
                            ((SharedPreferences.Editor) prefs.editor).apply();
                            this.checkPermissionsAndGoTo(1);
                        } else {
                            this.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                    Uri.parse("package:" + this.getPackageName())), 2956);
                        }
                    }
                } else {
                    // Id 2: the target section comes from extras, defaulting to -50. Ordinal 0
                    // opens date settings and switches in mode 1; ordinal 1 marks serverTime as
                    // synced and switches in mode 2. serverTime must not be null here.
                    int goTo = extras.getInt("afterDataGoTo", -50);
                    int ordinal = buttonType.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            throw new RuntimeException("Tipo de bot\u00f3n del FragmentAlertDialog no esperado: " + buttonType
                                    + " para mensajeID: DIALOGO_ID_MSG_CLOCK_NOT_SYNCH");
                        }
                        this.serverTime.wasSynced = true;
                        handler.post(new FragmentSwitchTask(this, goTo, 2));
                    } else {
                        this.activityContext.startActivity(new Intent("android.settings.DATE_SETTINGS"));
                        handler.post(new FragmentSwitchTask(this, goTo, 1));
                    }
                }
            }
        }
        Log.d("FragmentDialog", "Fragment: " + fragmentTag + " Dialog: " + dialogId + " Response: " + buttonType.toString());
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        final List asList = Arrays.asList(4, 187, 27, 26, 25, 24);
        final ArrayList list = new ArrayList<>(asList);
        final List asList2 = Arrays.asList(187, 27, 26, 25, 24);
        final ArrayList list2 = new ArrayList<>(asList2);
        // In kiosk mode the hardware keys are swallowed
        if (this.config.prefs.isKioskManagementEnabled() && this.config.isKioskMode()
                && (((AppContext) this.getApplicationContext()).dialogShowing
                ? list2.contains(Integer.valueOf(keyEvent.getKeyCode()))
                : list.contains(Integer.valueOf(keyEvent.getKeyCode())))) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void onDialogResult(final AlertDialog dialog, final boolean accepted) {
        final Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("AccessControl");
        if (fragment != null) {
            if (fragment instanceof app.dialogs.OnCustomFragmentAlertDialogClickListener) {
                ((app.dialogs.OnCustomFragmentAlertDialogClickListener) fragment).onDialogResult(dialog, accepted);
                return;
            }
            Log.e("ValidationResultDialog",
                    "El dialogo ValidationResultDialog debe ser llamado desde unfragment que implemente ValidationResultDialog.OnValidationResultDialogClickListener");
            return;
        }
        Log.e("ValidationResultDialog",
                "El dialogo ValidationResultDialog se ha llamado desde el activityMainActivity, pero no tiene implementaci\u00f3n Callback que haga uso de la respuesta");
    }

    /**
     * Renew-password results go only to LoginFragment. The tag MainActivity, a missing
     * LoginFragment or one without the listener throws.
     */
    @Override
    public final void onDialogButtonClick(AlertDialog dialog, String user, EditText oldPassEdit, EditText newPassEdit,
            EditText repeatPassEdit, String fragmentTag, int dialogId, ButtonType buttonType, Bundle extras) {
        Fragment fragment;
        if (!fragmentTag.equals("LoginFragment")) {
            if (!fragmentTag.equals("MainActivity")) {
                throw new RuntimeException("El dialogo RenewPassFragmentAlertDialog ha sido llamado desde un fragment no identificado.");
            }
            fragment = null;
        } else {
            fragment = this.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        }
        if (fragment == null) {
            throw new RuntimeException("El dialogo RenewPassFragmentAlertDialog debe ser llamado desde unfragment que implemente RenewPassFragmentAlertDialog.OnRenewPassFragmentAlertDialogClickListener");
        }
        if (!(fragment instanceof RenewPassDialogListener)) {
            throw new RuntimeException("El dialogo RenewPassFragmentAlertDialog debe ser llamado desde unfragment que implemente RenewPassFragmentAlertDialog.OnRenewPassFragmentAlertDialogClickListener");
        }
        ((RenewPassDialogListener) fragment).onDialogButtonClick(dialog, user, oldPassEdit, newPassEdit,
                repeatPassEdit, fragmentTag, dialogId, buttonType, extras);
        Log.d("RenewPassFragmentDialog", "Fragment: " + fragmentTag + " Dialog: " + dialogId + " Response: " + buttonType.toString());
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        ArrayList listeners = this.fragmentListeners;
        int index = 0;
        if (requestCode == 2956) {
            int size = listeners.size();
            int i = 0;
            while (i < size) {
                Object listener = listeners.get(i);
                i++;
                ((Fragment) listener).onRequestPermissionsResult(requestCode,
                        new String[]{"android.settings.action.MANAGE_OVERLAY_PERMISSION"}, new int[]{resultCode});
            }
            ProgressDialog dialog = ProgressDialog.show(this.activityContext, "",
                    this.getString(R.string.message_body_progress_dialog_wait_for_permission), true, false);
            new PermissionCountdown(this, dialog, 2).start();
        } else if (requestCode == 2959) {
            int size = listeners.size();
            while (index < size) {
                Object listener = listeners.get(index);
                index++;
                ((Fragment) listener).onActivityResult(requestCode, resultCode, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onBackPressed() {
        boolean kioskManagement = this.config.prefs.isKioskManagementEnabled();
        boolean drawerOpen = false;
        if (kioskManagement && this.config.isKioskMode() && !((AppContext) this.getApplicationContext()).dialogShowing) {
            Toast.makeText(this.activityContext, 2131820656, Toast.LENGTH_SHORT).show();
            return;
        }
        // Looks up the same view id that onCreate stores in drawerLayout.
        final DrawerLayout drawerLayout = (DrawerLayout) this.findViewById(2131231030);
        if (drawerLayout.isDrawerOpen(8388611)) {
            drawerLayout.closeDrawer(8388611);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131427356);
        final Toolbar toolbar_ = (Toolbar) this.findViewById(2131231433);
        this.toolbar = toolbar_;
        // Installs the toolbar as the support action bar
        this.setSupportActionBar(toolbar_);
        Date cutoffDate = null;
        final DrawerLayout drawerLayout_ = this.drawerLayout = (DrawerLayout) this.findViewById(2131231030);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout_, this.toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        (this.navigationView = (NavigationView) this.findViewById(2131231238)).setNavigationItemSelectedListener(this);
        this.mainContainer = this.findViewById(2131231139);
        (this.menuButton = (ImageView) this.findViewById(2131231126)).setOnClickListener(new NavClickListener(this, 0));
        this.navPanel = this.findViewById(2131230952);
        // activityContext and config must be set before anything reads config, starting with the
        // permission test below.
        this.activityContext = this;
        this.config = new FixedStationConfig(this, 0);
        this.leftPanel = (LinearLayout) this.findViewById(2131231055);
        this.rightPanel = (LinearLayout) this.findViewById(2131231054);
        // Side panels are hidden while the overlay permission is still to be asked, the same test
        // checkPermissionsAndGoTo uses.
        if (this.config.prefs.isKioskManagementEnabled()
                && ((SharedPreferences) this.config.prefs.sharedPreferences).getBoolean("overlayDrawPermission", true)
                && !AppUtils.hasPermission(this.getBaseContext(), "android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
            this.leftPanel.setVisibility(View.GONE);
            this.rightPanel.setVisibility(View.GONE);
        }
        ((LinearLayout) this.findViewById(2131231046)).setOnClickListener(new NavClickListener(this, 1));
        ((LinearLayout) this.findViewById(2131231049)).setOnClickListener(new NavClickListener(this, 2));
        // When logged in, three logged-in entries are shown; the other two keep the menu's default
        // visibility.
        if (this.config.isLogged()) {
            this.setMenuItemVisible(2131231236, false);
            this.setMenuItemVisible(2131231237, true);
            this.setMenuItemVisible(2131231235, true);
        }
        else {
            this.setMenuItemVisible(2131231236, true);
            this.setMenuItemVisible(2131231237, false);
            this.setMenuItemVisible(2131231235, false);
            this.setMenuItemVisible(2131231233, false);
            this.setMenuItemVisible(2131231234, false);
        }
        // A restore brings back section, target, user, synced lists, server time, UI options and
        // language from onSaveInstanceState. It rebuilds config's hierarchy from the user's
        // companies and reapplies the window flags. The startup task below is not started again.
        if (savedInstanceState != null) {
            this.currentSection = savedInstanceState.getInt("curr_section");
            this.afterDataGoTo = savedInstanceState.getInt("afterDataGoTo");
            UserSession user = (UserSession) savedInstanceState.getParcelable("usuario_logeado");
            this.loggedUser = user;
            if (user != null) {
                this.config.reloadHierarchy(user.companies);
            }
            else {
                this.config.reloadHierarchy(null);
            }
            this.employees = (IncidenceGroups) savedInstanceState.getParcelable("empleados");
            this.incidences = (IncidenceGroups) savedInstanceState.getParcelable("incidencias");
            this.empCodes = (EmpCodeMap) savedInstanceState.getParcelable("empcodes");
            this.serverTime = (ServerTime) savedInstanceState.getParcelable("serverTime");
            this.changeUiOptions = savedInstanceState.getBoolean("changeUIOptions");
            this.toolbarHidden = savedInstanceState.getBoolean("toolbarHiden");
            this.appLang = (LocaleItem) savedInstanceState.getParcelable("app_lang");
            this.applyKioskWindowFlags(this.changeUiOptions, this.toolbarHidden, this.config.isKioskMode());
            return;
        }
        // On a fresh start, a logged-out station targets login (1). A logged-in station that is
        // fully configured targets access control (3). One configured without a physical location
        // targets 3 only before a fixed cutoff date, and any other station targets station
        // configuration (2).
        this.afterDataGoTo = 1;
        if (this.config.isLogged()) {
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date today = new Date();
            final String format = dateFormat.format(today);
            try {
                // Today is formatted and parsed back to drop the time of day, so before() compares
                // whole days.
                today = dateFormat.parse(format);
                cutoffDate = dateFormat.parse("2021-01-31");
            }
            catch (ParseException ex) {}
            if (!this.config.isFullyConfigured() && (!this.config.isConfiguredWithoutPhysLoc() || !today.before(cutoffDate))) {
                this.afterDataGoTo = 2;
            }
            else {
                this.afterDataGoTo = 3;
            }
            // appLang comes from the device's first locale. It falls back to Spanish (Spain) when
            // fromLocale returns null.
            if ((this.appLang = LocaleItem.fromLocale(Build.VERSION.SDK_INT >= 24
                    ? LocaleHelper.getFirstLocale(this.activityContext.getResources().getConfiguration().getLocales())
                    : this.activityContext.getResources().getConfiguration().locale)) == null) {
                this.appLang = LocaleItem.fromLocale(new Locale("es", "ES"));
            }
        }
        else {
            this.afterDataGoTo = 1;
        }
        // Task 14 runs on a new background thread, not on the UI thread.
        new Thread(new MainActivityTask(this, 14)).start();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        boolean nfcEnabled = this.isNfcReadEnabled();
        int i = 0;
        if (nfcEnabled) {
            final String action = intent.getAction();
            NdefMessage[] messages;
            // Other intent actions leave messages null, which still reaches
            // NfcUtils.findCardRecord below.
            if (!"android.nfc.action.TAG_DISCOVERED".equals(action)
                    && !"android.nfc.action.TECH_DISCOVERED".equals(action)
                    && !"android.nfc.action.NDEF_DISCOVERED".equals(action)) {
                messages = null;
            } else {
                // NDEF messages in the intent are used when present. Otherwise a CardInfoRecord
                // built from the Tag becomes one message, using the intent's tag id bytes.
                final Parcelable[] parcelableArrayExtra = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
                if (parcelableArrayExtra != null) {
                    messages = new NdefMessage[parcelableArrayExtra.length];
                    for (; i < parcelableArrayExtra.length; i++) {
                        messages[i] = (NdefMessage) parcelableArrayExtra[i];
                    }
                } else {
                    final byte[] byteArrayExtra = intent.getByteArrayExtra("android.nfc.extra.ID");
                    final Tag tag = (Tag) intent.getParcelableExtra("android.nfc.extra.TAG");
                    messages = new NdefMessage[]{new CardInfoRecord(tag).toNdefMessage(byteArrayExtra)};
                }
            }
            // The app's own record (read from a phone or a written tag) goes on as the reader's does
            for (int m = 0; messages != null && m < messages.length; m++) {
                for (Object record : ApduCommands.parseRecords(messages[m].getRecords())) {
                    if (record instanceof TagRecordInfo) {
                        this.onNfcTagRead((TagRecordInfo) record, "");
                        return;
                    }
                }
            }
            // With no app record in any message, the card record found in the messages goes to the
            // raw-card overload.
            this.onNfcTagRead(NfcUtils.findCardRecord(messages));
            return;
        }
        Toast.makeText(this.activityContext, R.string.text_informacion_tarjeta_nfc_no_leida, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onPause() {
        if (this.hasNfcAdapter()) {
            Timer timer = this.nfcTimer;
            if (timer != null) {
                timer.cancel();
                this.nfcTimer = null;
            }
            this.nfcAdapter.disableReaderMode(this);
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ArrayList listeners = this.fragmentListeners;
        int size = listeners.size();
        int i = 0;
        while (i < size) {
            Object listener = listeners.get(i);
            i++;
            ((Fragment) listener).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onResume() {
        AppPreferences prefs = this.config.prefs;
        ((SharedPreferences.Editor) prefs.editor).putBoolean("isAppExiting", false);
        ((SharedPreferences.Editor) prefs.editor).apply();
        final Context applicationContext = this.getApplicationContext();
        if (applicationContext != null) {
            if (this.config.prefs.isKioskManagementEnabled()) {
                final AppContext appContext = (AppContext) applicationContext;
                final IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
                ScreenOffReceiver receiver = appContext.screenOffReceiver;
                // An existing receiver is unregistered first, so it is never registered twice. If
                // it was not registered, the IllegalArgumentException is ignored.
                if (receiver != null) {
                    try {
                        appContext.unregisterReceiver(receiver);
                    }
                    catch (final IllegalArgumentException ex) {}
                }
                else {
                    appContext.screenOffReceiver = new ScreenOffReceiver();
                }
                appContext.registerReceiver(appContext.screenOffReceiver, intentFilter);
            }
            else {
                Log.d("PGTime.MainActivity", "NOT using kiosk Management in onResume");
            }
        }
        if (this.config.prefs.isKioskManagementEnabled()) {
            if (AppUtils.hasPermission(this.activityContext, "android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
                final Context baseContext = this.getBaseContext();
                // The probe window is one pixel wide with full height, gravity 3 (left), not
                // focusable and not touch modal. handleSystemUiVisibility compares its height with
                // the real screen height to tell whether the bars are hidden.
                final LinearLayout linearLayout = new LinearLayout(baseContext);
                final ViewManager viewManager = (WindowManager) baseContext.getApplicationContext().getSystemService("window");
                final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT < 26) {
                    layoutParams.type = 2010;
                }
                else {
                    layoutParams.type = 2038;
                }
                layoutParams.gravity = 3;
                layoutParams.format = -2;
                layoutParams.flags = 40;
                layoutParams.width = 1;
                layoutParams.height = -1;
                // A resume without a stop before it still has the last overlay attached.
                if (this.kioskOverlayLayout != null) {
                    viewManager.removeView(this.kioskOverlayLayout);
                }
                viewManager.addView(linearLayout, layoutParams);
                this.kioskOverlayLayout = linearLayout;
                this.layoutListener = new LayoutListener(1, this);
                final ViewTreeObserver viewTreeObserver = linearLayout.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(this.layoutListener);
                }
            }
            // The listener is kept in a field so onStop can detach it.
            this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this.uiVisibilityListener = new SystemUiVisibilityListener(this));
        }
        else {
            Log.d("PGTime.MainActivity", "NOT using kiosk Management in onResume");
        }
        this.applyKioskWindowFlags(this.changeUiOptions, this.toolbarHidden, this.config.isKioskMode());
        // Looked up on every resume. It is null on devices without NFC, and no task is armed then.
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (this.hasNfcAdapter()) {
            this.scheduleNfcTask(100);
        }
        else {
            Log.d("NFC", "Dispositivo sin nfc");
        }
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        bundle.putInt("curr_section", this.currentSection);
        bundle.putInt("afterDataGoTo", this.afterDataGoTo);
        bundle.putParcelable("usuario_logeado", this.loggedUser);
        bundle.putParcelable("empleados", this.employees);
        bundle.putParcelable("incidencias", this.incidences);
        bundle.putParcelable("empcodes", this.empCodes);
        bundle.putParcelable("serverTime", this.serverTime);
        bundle.putBoolean("changeUIOptions", this.changeUiOptions);
        bundle.putBoolean("toolbarHiden", this.toolbarHidden);
        bundle.putParcelable("app_lang", this.appLang);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onStart() {
        super.onStart();
        final AppContext appContext = (AppContext) this.getApplicationContext();
        (this.preferences = new AppPreferences(appContext)).load();
        final int count = appContext.counter + 1;
        appContext.counter = count;
        Log.d("MainActivity", "Activity onStart num: " + count);
        if (count == 1) {
            Log.d("MainActivity", "Activity comes from Background");
            AppPreferences prefs = this.preferences;
            ((SharedPreferences.Editor) prefs.editor).putBoolean("isAppInBackground", false);
            ((SharedPreferences.Editor) prefs.editor).apply();
            this.getBaseContext();
        }
    }

    @Override
    public final void onStop() {
        // The layout listener is removed while the probe view is still attached, before the view
        // is taken out of the window manager below.
        if (this.layoutListener != null) {
            View overlay = this.kioskOverlayLayout;
            if (overlay != null) {
                overlay.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            }
        }
        this.layoutListener = null;
        if (this.uiVisibilityListener != null) {
            this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            this.uiVisibilityListener = null;
        }
        if (this.kioskOverlayLayout != null) {
            ((WindowManager) this.activityContext.getApplicationContext().getSystemService("window")).removeViewImmediate(this.kioskOverlayLayout);
            this.kioskOverlayLayout = null;
        }
        if (!this.config.prefs.isKioskManagementEnabled() || !this.config.isKioskMode()) {
            AppPreferences prefs = this.config.prefs;
            ((SharedPreferences.Editor) prefs.editor).putBoolean("isAppExiting", true);
            ((SharedPreferences.Editor) prefs.editor).apply();
        }
        this.handleActivityStopped();
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("MainActivity", "isShowingAppDialog: " + ((AppContext) this.getApplicationContext()).dialogShowing);
        if (hasFocus) {
            this.applyKioskWindowFlags(this.changeUiOptions, this.toolbarHidden, this.config.isKioskMode());
            return;
        }
        boolean kioskManagement = this.config.prefs.isKioskManagementEnabled();
        int recent = 1;
        if (kioskManagement) {
            final long time = new Date().getTime();
            final long lastFocus = this.lastFocusTime;
            long elapsed;
            if (lastFocus != 0L) {
                elapsed = time - lastFocus;
            }
            else {
                elapsed = -1L;
            }
            // An elapsed time of -1 (no lastFocusTime), any negative value, or 5000 ms or more
            // counts as not recent. For example, 3200 ms is recent and skips the broadcast, while
            // 7000 ms sends it.
            int lostRecently = elapsed <= -1L || elapsed >= 5000L ? 0 : recent;
            if (this.config.isKioskMode() && !((AppContext) this.getApplicationContext()).dialogShowing && lostRecently == 0) {
                this.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            }
            return;
        }
        Log.d("PGTime.MainActivity", "NOT using kiosk Management in onWindowFocusChanged");
    }
}
