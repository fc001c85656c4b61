/*
 * Runs a fixed attendance station screen: a person enters a PIN on the on-screen keypad or
 * presents an NFC or HCE tag, an optional camera photo is taken, and the access is posted to the
 * server. Input reaches startAccess, which either calls validateCode at once or parks the access
 * in pendingMode, pendingNfcTag and pendingHceTag until onImageSaved takes it up with the photo.
 * validateCode starts a ValidationTask thread that calls validateCodeOnline, whose
 * AccessCodeCallback instances handle each stage of the request. validationSemaphore and
 * continueListener are shared across these steps, and four Timers drive reset, incidence, resume
 * and screen saver work. onAttach must run before onCreate and onCreateView, because both use
 * activityContext and config.
 */
package app.accesscontrol;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.access.AccessValidation;
import app.camera.CameraFragment;
import app.camera.CameraListener;
import app.dialog.AlertDialogClickListener;
import app.dialog.ButtonType;
import app.dialog.LinkNfcTagDialog;
import app.dialog.LocationDialogClickListener;
import app.dialogs.CustomAlertDialogFragment;
import app.dialogs.OnCustomFragmentAlertDialogClickListener;
import app.location.ApduCommands;
import app.location.AppUtils;
import app.location.LocationTracker;
import app.location.LocationUpdateListener;
import app.location.Position;
import app.model.Area;
import app.model.EmpCodeMap;
import app.model.FileInfo;
import app.model.FixedStationConfig;
import app.model.Incidence;
import app.model.IncidenceGroups;
import app.model.LocaleItem;
import app.model.OperationMode;
import app.model.ServerTime;
import app.model.TimeZoneItem;
import app.model.UserSession;
import app.nfc2.TagRecordInfo;
import app.support.CancelClickListener;
import app.support.MainActivityTask;
import callbacks.AnswerListener;
import callbacks.SharedCallback;
import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.views.AccessControl.ScreenSaver.PGTime_screensaverAnimationView;
import es.gartetix.pgplanning.pgtime.views.SpinnerPlus;
import belrazo.BelraZo;
import belrazo.MultiOptionActions;
import belrazo.MultiOptionItem;
import belrazo.MultiOptionItemClickListener;
import app.network.ApiRequest;
import listeners.ClickListener;
import util.StringUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import es.gartetix.pgplanning.pgtime.R;

public class AccessControlFragment
  extends Fragment
  implements AlertDialogClickListener, MultiOptionItemClickListener, CameraListener, OnCustomFragmentAlertDialogClickListener
{
  /**
   * These shared formatters take no locale or time zone, so they format with the device defaults.
   */
  public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
  public static final SimpleDateFormat SHORT_TIME_FORMAT = new SimpleDateFormat("HH:mm");
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
  public ConstraintLayout confirmationLayout;
  public Button confirmButton;
  public Button cancelButton;
  public ImageView menuImage;
  public FrameLayout cameraContainer;
  public ImageView modeImage;
  public ConstraintLayout resultLayout;
  public ImageView resultImage;
  public RelativeLayout resultDetailsLayout;
  public TextView dateText;
  public TextView nameText;
  public TextView statusText;
  public TextView messageText;
  public ProgressBar progressBar;
  public TextView promptText;
  public String resultMessage;
  public ConstraintLayout incidenceLayout;
  public TextView incidenceInfoText;
  public SpinnerPlus incidenceSpinner;
  public RelativeLayout locationLayout;
  public TextView locationTitleText;
  public OnSyncDataFragmentInteractionListener listener;
  public TextView locationText;
  public Context activityContext;
  public CameraFragment cameraFragment;
  public SoundPool soundPool;
  public LocationTracker locationTracker;
  public ConstraintLayout screenSaverLayout;
  public int keySoundId;
  public PGTime_screensaverAnimationView screenSaverView;
  public int acceptSoundId;
  public LinearLayout nfcHintLayout;
  public int rejectSoundId;
  public IncidenceGroups employees;
  public int entrySoundId;
  public IncidenceGroups incidences;
  public int exitSoundId;
  public EmpCodeMap empCodes;
  public int warningSoundId;
  public UserSession user;
  public int errorSoundId;
  public int captureSoundId;
  public FixedStationConfig config;
  public EditText pinInput;
  public ServerTime serverTime;
  public TextView pinDisplay;
  public LocaleItem appLanguage;
  public ConstraintLayout keypadLayout;
  /**
   * Incidence chosen in the spinner for a PIN access; tag accesses use tagIncidence instead, and
   * resetIncidenceSelection clears this to null.
   */
  public Incidence selectedIncidence;
  public Button key0Button;
  public Incidence tagIncidence;
  public Button key1Button;
  /**
   * File chosen for the next access; null means none, and validateCodeOnline then sends the first
   * configured file id.
   */
  public Integer selectedFile;
  public Button key2Button;
  /**
   * Each Timer below is cancelled and replaced, never reused, so at most one task per timer is
   * pending at a time.
   */
  public Timer resetTimer;
  public Button key3Button;
  public Timer incidenceTimer;
  public Button key4Button;
  /**
   * Scheduled 100 ms after each onResume and cancelled in onPause, so its task does not run once
   * the screen has paused.
   */
  public Timer resumeTimer;
  public Button key5Button;
  public int attemptCount;
  public Button key6Button;
  public Timer screenSaverTimer;
  public Button key7Button;
  public Button key8Button;
  public Button key9Button;
  public Button clearButton;
  public Button eraseButton;
  public BelraZo optionsDialog;
  public Button inOutButton;
  public Button exitButton;
  public Button entryButton;
  public Button incidenceButton;
  public TextClock clock;
  /**
   * playSound stays silent while this is false.
   */
  public boolean soundsLoaded = false;
  /**
   * One permit with fair ordering, so queued validations are let through one at a time in request
   * order.
   */
  public final Semaphore validationSemaphore = new Semaphore(1, true);
  /**
   * Parked access waiting for the camera: startAccess fills these three when a photo is required,
   * and onImageSaved reads and clears them.
   */
  public OperationMode pendingMode = null;
  public String pendingNfcTag = null;
  public String pendingHceTag = null;
  /**
   * The photo of the current access as Base64 JPEG, set when the camera hands it over. It is sent
   * with the access and shown on the result screen.
   */
  public String photoBase64 = null;
  /**
   * Action to run once an incidence is chosen; continueAfterIncidence runs it at most once, and
   * releaseSemaphore drops it.
   */
  public ClickListener continueListener = null;
  public CustomAlertDialogFragment alertDialog = null;
  /**
   * Attached to pinDisplay; a separate handler in mode 0 is attached to the screen saver layout.
   */
  public final OnTouchHandler pinTouchHandler = new OnTouchHandler(1, this);

  /**
   * Clears the busy state without a refresh, then resumes the access that was waiting for an
   * incidence. The listener is cleared after it runs, so a second call finds nothing to run and
   * takes the fallback path.
   */
  public static void continueAfterIncidence(AccessControlFragment fragment, View view)
  {
    fragment.setBusy(false, false);
    ClickListener continueListener = fragment.continueListener;
    if (continueListener != null)
    {
      continueListener.onClick(view);
      fragment.continueListener = null;
      return;
    }
    // Fallback when nothing is waiting: shows a message, gives back the validation permit and
    // returns the result area to a finished state with no validation.
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
    builder.setMessage(2131820857);
    builder.setPositiveButton(2131820840, new CancelClickListener(5));
    builder.create().show();
    Log.d("askForInc", "El evento para continuar ya no est\u00e1 definid (es null).");
    fragment.releaseSemaphore();
    fragment.showValidationResult(null, true);
  }

  /**
   * Asks the server for the plan linked to an NFC tag. Only the token and the NFC tag are posted,
   * but the AnswerListener also carries the mode and the HCE tag, so the answer can carry on the
   * same access. Error, start and finish use their own callback modes.
   */
  public static void getPlanFromNfcTagOnline(AccessControlFragment fragment, OperationMode mode, String nfcTag, String hceTag)
  {
    // Locking on the fragment keeps this and validateCodeOnline from building requests at the same
    // time; the lock covers only building and starting the request, not what execute does after it
    // returns.
    synchronized (fragment)
    {
      Log.d("getPlanFromNFCTagOnline", "Metodo llamado a las: " + new Date());
      HashMap map = new HashMap<>();
      map.put("token", fragment.user.loginToken);
      map.put("tag_nfc", nfcTag);
      ApiRequest request = ApduCommands.postRequest("https://api.attendance.example/androidPost_v5.php?function=pfijo_get_plan_NFCTAG", map,
          new AnswerListener(fragment, mode, nfcTag, hceTag, 4), new AccessCodeCallback(fragment, 5));
      request.startListener = new AccessCodeCallback(fragment, 4);
      request.finishListener = new SharedCallback(22);
      request.execute(fragment.activityContext);
    }
  }

  /**
   * Builds and posts one access. codeType picks the field and endpoint: 2 sends the code as an NFC
   * tag, 3 as an HCE tag, and any other value as a password. For example, codeType 1, code "1234",
   * no incidence and no photo posts password=1234, incidencia=0, the mode code and the file id.
   */
  public static void validateCodeOnline(int codeType, Incidence incidence, OperationMode mode, AccessControlFragment fragment, Integer fileId, String code, String photo)
  {
    synchronized (fragment)
    {
      Log.d("validarCodigoOnline", "Metodo llamado a las: " + new Date());
      String url = "https://api.attendance.example/androidPost_v5.php?function=pfijo_acceso_user";
      HashMap map = new HashMap<>();
      map.put("token", fragment.user.loginToken);
      if (codeType == 2)
      {
        map.put("tag_nfc", code);
        url = "https://api.attendance.example/androidPost_v5.php?function=pfijo_acceso_userNFC";
      }
      else if (codeType == 3)
      {
        map.put("tag_HCE_nfc", code);
        url = "https://api.attendance.example/androidPost_v5.php?function=pfijo_acceso_userNFC_HCE";
      }
      else
      {
        map.put("password", code);
      }
      // The timestamp field carries a fixed marker text, not the device clock.
      map.put("fecha_hora", "SERVER_TIME");
      // photo must not be null; callers pass "" for no photo, and onImageSaved turns a null
      // picture into "" before it gets here.
      if (!photo.isEmpty())
      {
        map.put("photo", "data:image/jpeg;base64,".concat(photo));
      }
      if (incidence != null)
      {
        // A chosen incidence sends its id; no incidence sends "0".
        map.put("incidencia", "" + incidence.id);
      }
      else
      {
        map.put("incidencia", "0");
      }
      map.put("tipoAcceso", mode.code);
      // With fileId null and fileIds [12, 15], "12" is sent, so at least one configured file id is
      // needed when no file was chosen.
      map.put("file", "" + (fileId == null ? (Integer) fragment.config.file.fileIds.get(0) : fileId));
      LocaleItem appLanguage = fragment.appLanguage;
      if (appLanguage != null)
      {
        map.put("lang", appLanguage.languageCode);
      }
      // Coordinates are sent only when the plan uses location and the tracker has a fix; a missing
      // Position in that case still sends each field as "0.0".
      if (fragment.config.file.useLocation && fragment.locationTracker.hasFix)
      {
        StringBuilder latitudeBuilder = new StringBuilder();
        Position latitudePosition = fragment.locationTracker.location;
        map.put("latitud", latitudeBuilder.append(latitudePosition != null ? latitudePosition.latitude : 0.0F).append("").toString());
        StringBuilder longitudeBuilder = new StringBuilder();
        Position longitudePosition = fragment.locationTracker.location;
        map.put("longitud", longitudeBuilder.append(longitudePosition != null ? longitudePosition.longitude : 0.0F).append("").toString());
        StringBuilder accuracyBuilder = new StringBuilder();
        Position accuracyPosition = fragment.locationTracker.location;
        map.put("accuracy", accuracyBuilder.append(accuracyPosition != null ? accuracyPosition.accuracy : 0.0F).append("").toString());
      }
      TimeZoneItem timeZone = fragment.config.timeZone;
      // A missing time zone or one with an empty name leaves the field out.
      if (timeZone != null && !timeZone.name.equals(""))
      {
        map.put("timeZone", fragment.config.timeZone.name);
      }
      FixedStationConfig stationConfig = fragment.config;
      // The physical location id is reread from preferences and stored back into config before it
      // is sent.
      map.put("physicalLocation", stationConfig.physLocId = stationConfig.prefs.getPhysLocId());
      // A separate AccessCodeCallback mode is used for success, the second handler, error and
      // finish, so each outcome reaches its own branch.
      ApiRequest request = ApduCommands.postRequest(url, map, new AccessCodeCallback(fragment, 0), new AccessCodeCallback(fragment, 3));
      request.startListener = new AccessCodeCallback(fragment, 1);
      request.finishListener = new AccessCodeCallback(fragment, 2);
      request.execute(fragment.activityContext);
    }
  }

  /**
   * Reads the session, employees, incidences, codes, station config, server time and language from
   * the arguments. With no arguments, every one of these fields stays null.
   */
  @Override
  public final void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    Bundle arguments = getArguments();
    if (arguments != null)
    {
      user = (UserSession) arguments.getParcelable("usuario");
      employees = (IncidenceGroups) arguments.getParcelable("empleados");
      incidences = (IncidenceGroups) arguments.getParcelable("incidencias");
      empCodes = (EmpCodeMap) arguments.getParcelable("empCodes");
      this.config = (FixedStationConfig) arguments.getParcelable("fixedStationConfig");
      serverTime = (ServerTime) arguments.getParcelable("serverTime");
      appLanguage = (LocaleItem) arguments.getParcelable("appLang");
      // Every configured file gets at least a default incidence
      if (this.config.file != null && incidences.groups.size() == 0)
      {
        // Runs only when no incidence groups arrived at all; any file whose group is empty gets
        // one default entry built from a string resource.
        ArrayList fileIds = this.config.file.fileIds;
        int size = fileIds.size();
        int index = 0;
        while (index < size)
        {
          Object item = fileIds.get(index);
          index++;
          Integer fileId = (Integer) item;
          if (incidences.getGroup(fileId).isEmpty())
          {
            ArrayList group = incidences.getGroup(fileId);
            int intValue = fileId;
            // activityContext is set in onAttach, which runs before onCreate.
            Context context = activityContext;
            group.add(new Incidence(intValue, 0, context.getString(2131820629)));
          }
        }
      }
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState)
  {
    // Inflates the screen, looks up every view, wires the listeners and sets the starting state:
    // camera or mode icon, location row hidden, result and incidence areas hidden, buttons
    // disabled.
    View view = inflater.inflate(2131427379, group, false);
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) activityContext).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
    // Smallest-width check in dp: 1280x800 px at density 2 is 640x400 dp, and 400 < 600 locks the
    // device to landscape; at density 1.33 the same screen is about 962x601 dp, and the
    // orientation is left alone.
    int widthPixels = metrics.widthPixels;
    int heightPixels = metrics.heightPixels;
    float density = metrics.density;
    // Devices narrower than 600dp are locked to landscape
    if (!(Math.min(widthPixels / density, heightPixels / density) >= 600.0F))
    {
      getActivity().setRequestedOrientation(0);
    }
    // Hardware volume keys control the system stream, which is the stream playSound reads its
    // level from.
    getActivity().setVolumeControlStream(1);
    AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
    attributesBuilder.setContentType(4);
    attributesBuilder.setUsage(13);
    attributesBuilder.setFlags(1);
    AudioAttributes attributes = attributesBuilder.build();
    SoundPool.Builder poolBuilder = new SoundPool.Builder();
    // Up to ten sounds can play at once; each load returns the id that playSound later takes.
    poolBuilder.setMaxStreams(10);
    poolBuilder.setAudioAttributes(attributes);
    // A view created again releases the pool of the one before.
    if (soundPool != null)
    {
      soundPool.release();
    }
    (soundPool = poolBuilder.build()).setOnLoadCompleteListener(new SoundLoadListener(this));
    keySoundId = soundPool.load(activityContext, 2131755009, 1);
    acceptSoundId = soundPool.load(activityContext, 2131755008, 1);
    rejectSoundId = soundPool.load(activityContext, 2131755015, 1);
    entrySoundId = soundPool.load(activityContext, 2131755011, 1);
    exitSoundId = soundPool.load(activityContext, 2131755013, 1);
    warningSoundId = soundPool.load(activityContext, 2131755010, 1);
    errorSoundId = soundPool.load(activityContext, 2131755012, 1);
    captureSoundId = soundPool.load(activityContext, R.raw.sound_capture, 1);
    (pinInput = (EditText) view.findViewById(R.id.access_pin)).setOnClickListener(new ClickHandler2(0));
    (pinDisplay = (TextView) view.findViewById(2131230801)).setOnTouchListener(pinTouchHandler);
    pinInput.addTextChangedListener(new TextChangeWatcher(0, this));
    keypadLayout = (ConstraintLayout) view.findViewById(2131230792);
    key0Button = (Button) view.findViewById(2131230737);
    key1Button = (Button) view.findViewById(2131230738);
    key2Button = (Button) view.findViewById(2131230739);
    key3Button = (Button) view.findViewById(2131230740);
    key4Button = (Button) view.findViewById(2131230741);
    key5Button = (Button) view.findViewById(2131230742);
    key6Button = (Button) view.findViewById(2131230743);
    key7Button = (Button) view.findViewById(2131230744);
    key8Button = (Button) view.findViewById(2131230745);
    key9Button = (Button) view.findViewById(2131230746);
    clearButton = (Button) view.findViewById(2131230747);
    eraseButton = (Button) view.findViewById(2131230748);
    inOutButton = (Button) view.findViewById(2131230751);
    entryButton = (Button) view.findViewById(2131230749);
    exitButton = (Button) view.findViewById(2131230752);
    incidenceButton = (Button) view.findViewById(2131230750);
    clock = (TextClock) view.findViewById(2131230753);
    clearButton.setTypeface(AppUtils.getTypeface(activityContext));
    eraseButton.setTypeface(AppUtils.getTypeface(activityContext));
    inOutButton.setTypeface(AppUtils.getTypeface(activityContext));
    entryButton.setTypeface(AppUtils.getTypeface(activityContext));
    exitButton.setTypeface(AppUtils.getTypeface(activityContext));
    incidenceButton.setTypeface(AppUtils.getTypeface(activityContext));
    pinDisplay.setTypeface(AppUtils.getTypeface(activityContext));
    menuImage = (ImageView) view.findViewById(2131231167);
    cameraContainer = (FrameLayout) view.findViewById(2131230822);
    modeImage = (ImageView) view.findViewById(2131230788);
    screenSaverLayout = (ConstraintLayout) view.findViewById(2131230808);
    screenSaverView = (PGTime_screensaverAnimationView) view.findViewById(2131230807);
    nfcHintLayout = (LinearLayout) view.findViewById(2131231140);
    modeImage.setVisibility(4);
    // The photo switch of the general configuration can leave out the photo that the plan asks for
    this.config.file.takePhoto &= this.config.prefs.sharedPreferences.getBoolean("afCapturePhoto", true);
    if (this.config.file.takePhoto)
    {
      // Without camera permission, AccessControlTask mode 7 runs on the UI thread; onDialogResult
      // posts the same task again for dialog 5.
      if (!AppUtils.hasPermission(activityContext, "android.permission.CAMERA"))
      {
        getActivity().runOnUiThread(new AccessControlTask(this, 7));
      }
      else
      {
        setupCameraFragment(true);
      }
    }
    else
    {
      // Without photos, the camera area is hidden and the mode icon shows NFC reading or the plain
      // keypad state.
      cameraContainer.setVisibility(4);
      modeImage.setVisibility(0);
      if (((MainActivity) activityContext).isNfcReadEnabled())
      {
        modeImage.setImageResource(2131165557);
      }
      else
      {
        modeImage.setImageResource(2131165576);
      }
    }
    menuImage.setOnClickListener(new ActionClickListener(this, 0));
    locationLayout = (RelativeLayout) view.findViewById(2131230795);
    locationTitleText = (TextView) view.findViewById(2131230796);
    locationText = (TextView) view.findViewById(2131230797);
    locationTitleText.setTypeface(AppUtils.getTypeface(activityContext));
    locationLayout.setVisibility(8);
    if (this.config.file.useLocation)
    {
      // Without location permission, task mode 10 runs; dialog 9 posts the same task again, and
      // with permission the tracker starts at once.
      if (!AppUtils.hasPermission(activityContext, "android.permission.ACCESS_FINE_LOCATION"))
      {
        getActivity().runOnUiThread(new AccessControlTask(this, 10));
      }
      else
      {
        startLocationTracking();
      }
    }
    resultImage = (ImageView) view.findViewById(2131230789);
    resultLayout = (ConstraintLayout) view.findViewById(2131230805);
    resultDetailsLayout = (RelativeLayout) view.findViewById(2131230803);
    dateText = (TextView) view.findViewById(2131230799);
    nameText = (TextView) view.findViewById(2131230806);
    statusText = (TextView) view.findViewById(2131230798);
    (messageText = (TextView) view.findViewById(2131230787)).setTypeface(AppUtils.getTypeface(activityContext));
    (progressBar = (ProgressBar) view.findViewById(2131230802)).setVisibility(4);
    promptText = (TextView) view.findViewById(2131230821);
    resultLayout.setVisibility(8);
    resultDetailsLayout.setVisibility(8);
    resultImage.setVisibility(4);
    incidenceLayout = (ConstraintLayout) view.findViewById(2131230814);
    incidenceInfoText = (TextView) view.findViewById(2131230820);
    confirmationLayout = (ConstraintLayout) view.findViewById(2131230794);
    confirmButton = (Button) view.findViewById(2131230812);
    cancelButton = (Button) view.findViewById(2131230811);
    incidenceLayout.setVisibility(8);
    confirmationLayout.setVisibility(8);
    incidenceSpinner = (SpinnerPlus) view.findViewById(2131230809);
    // null file id: on a consolidated plan with several files, getIncidencesForEmployee returns
    // null, so the spinner starts disabled with only the placeholder.
    fillIncidenceSpinner(null);
    incidenceSpinner.setOnItemSelectedEvenIfUnchangedListener(new ItemSelectedListener(0, this));
    incidenceSpinner.setSpinnerEventsListener(new AccessCodeCallback(this, 6));
    ((TextView) view.findViewById(2131230810)).setTypeface(AppUtils.getTypeface(activityContext));
    // The second argument picks the action; the ten digit keys share action 7 and differ by the
    // digit passed as the third argument.
    key0Button.setOnClickListener(new ClickHandler(this, 7, 0));
    key1Button.setOnClickListener(new ClickHandler(this, 7, 1));
    key2Button.setOnClickListener(new ClickHandler(this, 7, 2));
    key3Button.setOnClickListener(new ClickHandler(this, 7, 3));
    key4Button.setOnClickListener(new ClickHandler(this, 7, 4));
    key5Button.setOnClickListener(new ClickHandler(this, 7, 5));
    key6Button.setOnClickListener(new ClickHandler(this, 7, 6));
    key7Button.setOnClickListener(new ClickHandler(this, 7, 7));
    key8Button.setOnClickListener(new ClickHandler(this, 7, 8));
    key9Button.setOnClickListener(new ClickHandler(this, 7, 9));
    clearButton.setOnClickListener(new ClickHandler(this, 1, 0));
    eraseButton.setOnClickListener(new ClickHandler(this, 3, 0));
    inOutButton.setOnClickListener(new ClickHandler(this, 4, 0));
    entryButton.setOnClickListener(new ClickHandler(this, 5, 0));
    exitButton.setOnClickListener(new ClickHandler(this, 6, 0));
    incidenceButton.setOnClickListener(new ClickHandler(this, 8, 0));
    cancelButton.setOnClickListener(new ActionClickListener(this, 1));
    confirmButton.setOnClickListener(new ActionClickListener(this, 2));
    dateText.setText("");
    nameText.setText("");
    statusText.setText("");
    messageText.setText("");
    promptText.setText(getString(2131820563));
    FixedStationConfig stationConfig = this.config;
    // The operation mode is reread from preferences, with "IN_OUT" as the default, and stored in
    // config; the buttons start disabled until a valid input enables them.
    updateAccessButtons(stationConfig.operationMode = OperationMode.fromCode(stationConfig.prefs.sharedPreferences.getString("modoOP", "IN_OUT")), false, this.config.isIdAllowed(selectedFile));
    // The in/out and clear buttons are disabled again, since nothing has been typed yet.
    inOutButton.setEnabled(false);
    clearButton.setEnabled(false);
    // Masks the typed PIN on screen.
    pinInput.setTransformationMethod(new MaskingTransformationMethod());
    screenSaverLayout.setOnTouchListener(new OnTouchHandler(0, this));
    if (((MainActivity) activityContext).isNfcReadEnabled())
    {
      nfcHintLayout.setVisibility(0);
      Animation animation = AnimationUtils.loadAnimation(activityContext, R.anim.pulse);
      // The pulse plays forward and back forever while NFC reading is on.
      animation.setRepeatMode(2);
      animation.setRepeatCount(-1);
      nfcHintLayout.startAnimation(animation);
      return view;
    }
    nfcHintLayout.setVisibility(8);
    return view;
  }

  /**
   * Cancels the screen saver timer, starts a background activity task, and unregisters from the
   * activity list that onAttach added this fragment to. The activity is read from listener before
   * listener is set to null.
   */
  @Override
  public final void onDetach()
  {
    super.onDetach();
    cancelScreenSaverTimer();
    MainActivity activity = (MainActivity) listener;
    new Thread(new MainActivityTask(activity, 10)).start();
    activity.fragmentListeners.remove(this);
    listener = null;
  }

  @Override
  public final void onPause()
  {
    // Stops the pending resume task, freezes the screen saver animation at its current time, and
    // stops location updates; onResume undoes the last two.
    Timer resumeTimer = this.resumeTimer;
    if (resumeTimer != null)
    {
      resumeTimer.cancel();
    }
    this.resumeTimer = null;
    if (screenSaverLayout.isShown())
    {
      PGTime_screensaverAnimationView view = screenSaverView;
      Animator animator = view.animator;
      if (animator != null && animator.isRunning())
      {
        // The play time is saved before pausing, so onResume can seek back to the same frame.
        view.pausedPlayTime = view.animator.getCurrentPlayTime();
        view.animator.pause();
      }
    }
    LocationTracker tracker = locationTracker;
    if (tracker != null)
    {
      tracker.locationManager.removeUpdates(tracker.listener);
    }
    super.onPause();
  }

  /**
   * A single granted result (0) shows a progress dialog and starts a PermissionCountdown, mode 0
   * for the camera and mode 1 for location. A denial shows dialog 5 or 9, and onDialogResult
   * answers those by asking again.
   */
  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode == 2957)
    {
      if (grantResults.length == 1 && grantResults[0] == 0)
      {
        ProgressDialog dialog = ProgressDialog.show(activityContext, "", getString(2131821046), true, false);
        new PermissionCountdown(this, dialog, 0).start();
        return;
      }
      AppUtils.showDialog(5, null, getParentFragmentManager(), "CameraFragment", getString(R.string.permission_denied_title), getString(R.string.permission_camera_denied), null, getString(R.string.button_ok), null);
      return;
    }
    if (requestCode == 2958)
    {
      if (grantResults.length == 1 && grantResults[0] == 0)
      {
        ProgressDialog dialog = ProgressDialog.show(activityContext, "", getString(2131821046), true, false);
        new PermissionCountdown(this, dialog, 1).start();
        return;
      }
      AppUtils.showDialog(9, null, getParentFragmentManager(), "AccessControl", getString(R.string.permission_denied_title), getString(R.string.permission_location_denied), null, getString(R.string.button_ok), null);
    }
  }

  /**
   * An unconfigured station is reported to the activity, as is a plan whose ticket end has passed;
   * both checks run on every resume.
   */
  @Override
  public final void onResume()
  {
    super.onResume();
    if (!config.isFullyConfigured())
    {
      MainActivity activity = (MainActivity) listener;
      Log.d("MainActivity", "AccessControl no configurado");
      activity.onAccessControlNotConfigured();
    }
    if (config.isTicketEndExceeded())
    {
      ((MainActivity) listener).checkPlanExpired();
    }
    if (screenSaverLayout.isShown())
    {
      PGTime_screensaverAnimationView view = screenSaverView;
      Animator animator = view.animator;
      if (animator != null && animator.isPaused())
      {
        // start() plays from the beginning, so the saved play time is set afterwards to continue
        // from the paused frame, with the frame clock reset to now.
        view.lastFrameNanos = System.nanoTime();
        view.animator.start();
        view.animator.setCurrentPlayTime(view.pausedPlayTime);
      }
    }
    LocationTracker tracker = locationTracker;
    if (tracker != null)
    {
      // The listener is removed before startLocationUpdates so it is never registered twice.
      tracker.locationManager.removeUpdates(tracker.listener);
      locationTracker.startLocationUpdates();
    }
    // The activity task runs only when the device has an NFC adapter that is turned off and the
    // current file signs with NFC.
    if (((MainActivity) activityContext).hasNfcAdapter())
    {
      MainActivity activity = (MainActivity) activityContext;
      if (!activity.hasNfcAdapter() || !activity.nfcAdapter.isEnabled())
      {
        MainActivity nfcActivity = (MainActivity) activityContext;
        Log.d("NFC", "NFC no habilitado en dispositivo");
        FixedStationConfig stationConfig = nfcActivity.config;
        if (stationConfig != null)
        {
          FileInfo file = stationConfig.file;
          if (file != null && file.signingWithNFC)
          {
            nfcActivity.runOnUiThread(new MainActivityTask(nfcActivity, 0));
          }
        }
      }
    }
    Timer resumeTimer = this.resumeTimer;
    if (resumeTimer != null)
    {
      resumeTimer.cancel();
    }
    this.resumeTimer = null;
    (this.resumeTimer = new Timer()).schedule(new ScreenTimerTask(this, 1), 100L);
  }

  /**
   * Ends a validation: drops any waiting incidence action, returns the permit and posts task mode
   * 3 to the UI thread. Each call adds a permit, so it must follow a matching acquire, or two
   * validations could run at once afterwards.
   */
  public final void releaseSemaphore()
  {
    continueListener = null;
    validationSemaphore.release();
    Log.d("resultadoPlanFromNFCTag", "Semaforo liberado");
    getActivity().runOnUiThread(new AccessControlTask(this, 3));
  }

  /**
   * With resetText, the incidence info line is set back to its default text before the timer
   * stops.
   */
  public final void cancelIncidenceTimer(boolean resetText)
  {
    if (resetText)
    {
      incidenceInfoText.setText(getString(2131820814));
    }
    Timer incidenceTimer = this.incidenceTimer;
    if (incidenceTimer != null)
    {
      incidenceTimer.cancel();
      this.incidenceTimer = null;
    }
  }

  /**
   * Maps the picked option to an action through StringUtil.ordinal. Values 2 and 5 do nothing, 3
   * and 4 switch kiosk mode on and off, 7 and 8 exit the app, 9 marks data as synced and moves to
   * screen 3, and 10 opens the tag linking dialog. Any other value throws.
   */
  @Override
  public final void onOptionSelected(String tag, MultiOptionItem item, int position)
  {
    Log.d("BelraZoClick", item.toString());
    int actionId = item.actionId;
    switch (StringUtil.ordinal(actionId))
    {
      case 2:
      case 5:
        break;
      case 3:
        ((MainActivity) listener).requestKioskModeChange(true);
        break;
      case 4:
        ((MainActivity) listener).requestKioskModeChange(false);
        return;
      case 7:
        ((MainActivity) listener).exitApp(true);
        return;
      case 8:
        // The screen saver timer is cancelled before leaving, so it cannot fire on a closed
        // screen.
        cancelScreenSaverTimer();
        ((MainActivity) listener).exitApp(false);
        return;
      case 9:
      {
        cancelScreenSaverTimer();
        MainActivity activity = (MainActivity) listener;
        activity.dataSynched = true;
        activity.checkPermissionsAndGoTo(3);
        return;
      }
      case 10:
      {
        MainActivity activity = (MainActivity) listener;
        String positiveText = activity.getString(2131820639);
        String negativeText = activity.getString(2131820635);
        DialogFragment currentDialog = activity.nfcReadDialog;
        // Any open dialog is dismissed first so only one dialog is tracked in nfcReadDialog.
        if (currentDialog != null)
        {
          currentDialog.dismissAllowingStateLoss();
          activity.nfcReadDialog = null;
        }
        EmpCodeMap codes = activity.empCodes;
        // The activity keeps the link dialog in nfcReadDialog. Null button texts become "", and
        // missing employee codes become an empty map, so the dialog always gets a list.
        LinkNfcTagDialog dialog = new LinkNfcTagDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fragment_tag", "MainActivity");
        bundle.putInt("DIALOG_ID", 110);
        bundle.putString("titulo", "");
        if (positiveText != null)
        {
          bundle.putString("positive_button", positiveText);
        }
        else
        {
          bundle.putString("positive_button", "");
        }
        if (negativeText != null)
        {
          bundle.putString("negative_button", negativeText);
        }
        else
        {
          bundle.putString("negative_button", "");
        }
        bundle.putString("neutral_button", "");
        if (codes == null)
        {
          codes = new EmpCodeMap();
          codes.codes = new HashMap<>();
        }
        bundle.putParcelable("empcodes_list", codes);
        bundle.putString("cancelable", new Boolean(false).toString());
        bundle.putBundle("extras", null);
        dialog.setArguments(bundle);
        activity.nfcReadDialog = dialog;
        FragmentManager manager = activity.getSupportFragmentManager();
        activity.nfcReadDialog.show(manager, "dialogo");
        return;
      }
      default:
        throw new RuntimeException("Accion del MultOptionDialog desconocida: "
            .concat(MultiOptionActions.name(actionId)));
    }
  }

  /**
   * Posts the busy (task 4) or idle (task 5) display to the UI thread; with refresh, task 6
   * follows the idle task.
   */
  public final void setBusy(boolean busy, boolean refresh)
  {
    // A network answer can arrive after the fragment has left its activity.
    if (getActivity() == null)
    {
      return;
    }
    if (busy)
    {
      getActivity().runOnUiThread(new AccessControlTask(this, 4));
      return;
    }
    getActivity().runOnUiThread(new AccessControlTask(this, 5));
    if (refresh && getActivity() != null)
    {
      getActivity().runOnUiThread(new AccessControlTask(this, 6));
    }
  }

  /**
   * Builds the spinner list in a fixed order: placeholder (id -1), default (id 0), then labelled
   * sections for selectable 3, 5 or 7, for 32 and for 1. Other selectable values are dropped, and
   * a later id -1 or id 0 replaces an earlier one. For example, [default, A sel 1, B sel 5, C sel
   * 32, D sel 2] becomes default, label, B, label, C, label, A.
   */
  public final void fillIncidenceSpinner(Integer fileId)
  {
    ArrayList list = getIncidencesForEmployee(fileId);
    boolean enabled;
    if (list != null)
    {
      enabled = true;
    }
    else
    {
      list = new ArrayList<>();
      String text = activityContext.getString(2131820628);
      list.add(new Incidence(-1, -1, text));
      enabled = false;
    }
    Context context = activityContext;
    IncidentSpinnerAdapter adapter = new IncidentSpinnerAdapter();
    adapter.context = context;
    adapter.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    adapter.items = new ArrayList<>();
    ArrayList typeOneList = new ArrayList<>();
    ArrayList typeThirtyTwoList = new ArrayList<>();
    ArrayList oddTypeList = new ArrayList<>();
    int size = list.size();
    Incidence placeholder = null;
    Incidence defaultIncidence = null;
    int index = 0;
    // Sorts incidences into groups by their selectable type
    while (index < size)
    {
      Object item = list.get(index);
      index++;
      Incidence incidence = (Incidence) item;
      int id = incidence.id;
      if (id == -1)
      {
        placeholder = incidence;
        continue;
      }
      if (id == 0)
      {
        defaultIncidence = incidence;
        continue;
      }
      int selectable = incidence.selectable;
      if (selectable != 1)
      {
        if (selectable != 3 && selectable != 5 && selectable != 7)
        {
          if (selectable != 32)
          {
            continue;
          }
          typeThirtyTwoList.add(incidence);
          continue;
        }
        oddTypeList.add(incidence);
        continue;
      }
      typeOneList.add(incidence);
    }
    if (placeholder != null)
    {
      adapter.items.add(placeholder);
    }
    if (defaultIncidence != null)
    {
      adapter.items.add(defaultIncidence);
    }
    if (!oddTypeList.isEmpty())
    {
      ArrayList items = adapter.items;
      String label = context.getResources().getString(2131821039);
      items.add(new LabelItem(label));
      adapter.items.addAll(oddTypeList);
    }
    if (!typeThirtyTwoList.isEmpty())
    {
      ArrayList items = adapter.items;
      String label = context.getResources().getString(2131821037);
      items.add(new LabelItem(label));
      adapter.items.addAll(typeThirtyTwoList);
    }
    if (!typeOneList.isEmpty())
    {
      ArrayList items = adapter.items;
      String label = context.getResources().getString(2131821038);
      items.add(new LabelItem(label));
      adapter.items.addAll(typeOneList);
    }
    incidenceSpinner.setAdapter(adapter);
    // The first entry is always selected after a refill.
    incidenceSpinner.setSelection(0);
    incidenceSpinner.setEnabled(enabled);
  }

  @Override
  public final void onDialogResult(String tag, int dialogId, ButtonType buttonType, Bundle extras)
  {
    // Dialog 4 handles camera permission, 6 handles location and 5 re-posts the camera prompt. Any
    // other id but 9, which re-posts the location prompt, is ignored.
    if (dialogId != 4)
    {
      if (dialogId == 5)
      {
        getActivity().runOnUiThread(new AccessControlTask(this, 7));
        return;
      }
      if (dialogId == 9)
      {
        getActivity().runOnUiThread(new AccessControlTask(this, 10));
        return;
      }
      if (dialogId == 6)
      {
        int ordinal = buttonType.ordinal();
        if (ordinal == 0)
        {
          requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 2958);
          return;
        }
        if (ordinal != 1)
        {
          throw new RuntimeException("Tipo de bot\u00f3n del FragmentAlertDialog no esperado: " + buttonType
              + " para mensajeID: DIALOGO_ID_MSG_CAMERA_PERMISSION");
        }
        Activity activity = getActivity();
        if (activity != null)
        {
          activity.finish();
          return;
        }
      }
    }
    else
    {
      // Dialog 4: button 0 asks for camera permission, and button 1 closes the activity; dialog 6
      // does the same for location with request code 2958. Any other button throws.
      int ordinal = buttonType.ordinal();
      if (ordinal == 0)
      {
        requestPermissions(new String[]{"android.permission.CAMERA"}, 2957);
        return;
      }
      if (ordinal != 1)
      {
        throw new RuntimeException("Tipo de bot\u00f3n del FragmentAlertDialog no esperado: " + buttonType
            + " para mensajeID: DIALOGO_ID_MSG_CAMERA_PERMISSION");
      }
      Activity activity = getActivity();
      if (activity != null)
      {
        activity.finish();
      }
    }
  }

  /**
   * A tag matches when its company equals the stored company ("idEmpresa", default -99). A
   * consolidated plan must include the tag's file, and that file must belong to the tag's area;
   * otherwise the tag's area must equal "idArea" and its file must equal the loaded file id. For
   * example, company 7, area 3, file 12 matches a plain plan stored with 7, 3 and "12".
   */
  public final boolean isTagForThisStation(TagRecordInfo tag)
  {
    int companyId = tag.compId;
    FixedStationConfig stationConfig = this.config;
    if (companyId == (stationConfig.companyId = stationConfig.prefs.sharedPreferences.getInt("idEmpresa", -99)))
    {
      FixedStationConfig currentConfig = this.config;
      FileInfo file = currentConfig.file;
      if (file.consolPlan)
      {
        int fileId = tag.fileId;
        // A tag file of -99 is checked as null.
        if (!file.includesFile(fileId != -99 ? new Integer(fileId) : null))
        {
          return false;
        }
        Area area = Area.findById(tag.areaId, this.config.company.areas);
        if (area == null || FileInfo.findById("" + tag.fileId, area.files) == null)
        {
          return false;
        }
      }
      else if (tag.areaId != (currentConfig.areaId = currentConfig.prefs.sharedPreferences.getInt("idArea", -99))
          || !("" + tag.fileId).equals(this.config.loadFileId()))
      {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Restarts the app whichever button was pressed, cancelling the screen saver timer first so it
   * cannot fire during the restart.
   */
  @Override
  public final void onDialogResult(androidx.appcompat.app.AlertDialog dialog, boolean confirmed)
  {
    if (dialog != null)
    {
      dialog.dismiss();
    }
    cancelScreenSaverTimer();
    AppUtils.restartApp(activityContext);
    alertDialog = null;
  }

  /**
   * Shows and enables the access buttons for a mode. Buttons are enabled only when both enabled
   * and fileAllowed are true; clear follows enabled alone.
   */
  public final void updateAccessButtons(OperationMode mode, boolean enabled, boolean fileAllowed)
  {
    int ordinal = mode.ordinal();
    int inOutVisibility = 4;
    boolean inOutEnabled = true;
    int visible = 0;
    if (ordinal != 0 && ordinal != 1)
    {
      // Modes other than ordinals 0 and 1 follow the "botonESseparado" preference, which is reread
      // and written to config at each check. With true: entry and exit are visible and usable, and
      // in/out and the clock are hidden. With false: in/out and the clock are visible, and entry
      // and exit are hidden and disabled.
      FixedStationConfig stationConfig = this.config;
      int separateVisibility;
      if (stationConfig.buttonSeparate = stationConfig.prefs.sharedPreferences.getBoolean("botonESseparado", false))
      {
        separateVisibility = 0;
      }
      else
      {
        separateVisibility = 4;
      }
      FixedStationConfig secondConfig = this.config;
      if (!(secondConfig.buttonSeparate = secondConfig.prefs.sharedPreferences.getBoolean("botonESseparado", false)))
      {
        inOutVisibility = 0;
      }
      this.entryButton.setVisibility(separateVisibility);
      this.exitButton.setVisibility(separateVisibility);
      this.inOutButton.setVisibility(inOutVisibility);
      View entryView = this.entryButton;
      boolean entryEnabled;
      if (enabled && fileAllowed)
      {
        FixedStationConfig currentConfig = this.config;
        if (currentConfig.buttonSeparate = currentConfig.prefs.sharedPreferences.getBoolean("botonESseparado", false))
        {
          entryEnabled = true;
        }
        else
        {
          entryEnabled = false;
        }
      }
      else
      {
        entryEnabled = false;
      }
      entryView.setEnabled(entryEnabled);
      View exitView = this.exitButton;
      boolean exitEnabled;
      if (enabled && fileAllowed)
      {
        FixedStationConfig currentConfig = this.config;
        if (currentConfig.buttonSeparate = currentConfig.prefs.sharedPreferences.getBoolean("botonESseparado", false))
        {
          exitEnabled = true;
        }
        else
        {
          exitEnabled = false;
        }
      }
      else
      {
        exitEnabled = false;
      }
      exitView.setEnabled(exitEnabled);
      View inOutView = this.inOutButton;
      if (enabled && fileAllowed)
      {
        FixedStationConfig currentConfig = this.config;
        if (currentConfig.buttonSeparate = currentConfig.prefs.sharedPreferences.getBoolean("botonESseparado", false))
        {
          inOutEnabled = false;
        }
      }
      else
      {
        inOutEnabled = false;
      }
      inOutView.setEnabled(inOutEnabled);
      clock.setVisibility(inOutVisibility);
    }
    else
    {
      // For ENTRADAS_SALIDAS, only the in/out button is shown. Any other mode here shows entry and
      // exit, enabling entry only for ENTRADAS and exit only for SALIDAS.
      int separate;
      if (mode != OperationMode.ENTRADAS_SALIDAS)
      {
        separate = 1;
      }
      else
      {
        separate = 0;
      }
      this.entryButton.setEnabled(enabled && fileAllowed && separate != 0 && mode == OperationMode.ENTRADAS);
      this.exitButton.setEnabled(enabled && fileAllowed && separate != 0 && mode == OperationMode.SALIDAS);
      this.entryButton.setVisibility(separate != 0 ? 0 : 4);
      this.exitButton.setVisibility(separate != 0 ? 0 : 4);
      this.inOutButton.setEnabled(!enabled || !fileAllowed || separate != 0 ? false : inOutEnabled);
      this.inOutButton.setVisibility(separate != 0 ? 4 : visible);
      clock.setVisibility(4);
    }
    clearButton.setEnabled(enabled);
  }

  /**
   * Starts one access. HCE takes precedence over NFC, which takes precedence over the PIN. The key
   * sound is skipped when a photo with camera sound is configured.
   */
  public final void startAccess(OperationMode mode, String nfcTag, String hceTag)
  {
    FileInfo file = config.file;
    if (file.keyboardSound && (!file.takePhoto || !file.cameraSound))
    {
      playSound(keySoundId);
    }
    if (config.file.takePhoto)
    {
      // The access waits here for the camera; the PIN is not cleared on this path, because
      // onImageSaved reads it once the photo is ready.
      this.pendingNfcTag = nfcTag;
      this.pendingHceTag = hceTag;
      this.pendingMode = mode;
      if (((MainActivity) activityContext).isNfcReadEnabled())
      {
        CameraFragment camera = cameraFragment;
        if (camera != null)
        {
          // In NFC read mode the camera is idle, so it is started and shown; otherwise the running
          // preview locks focus.
          camera.startBackgroundThread();
        }
        modeImage.setVisibility(4);
        cameraContainer.setVisibility(0);
        return;
      }
      cameraFragment.lockFocus();
      return;
    }
    this.pendingMode = null;
    if (hceTag != null)
    {
      validateCode(mode, selectedFile, hceTag, tagIncidence, "", 3);
    }
    else if (nfcTag != null)
    {
      validateCode(mode, selectedFile, nfcTag, tagIncidence, "", 2);
    }
    else
    {
      // Only a PIN access cancels the reset timer, so it cannot clear the screen while this PIN is
      // being checked.
      cancelResetTimer();
      validateCode(mode, selectedFile, pinInput.getText().toString(), selectedIncidence, "", 1);
    }
    pinInput.setText("");
    resetIncidenceSelection(false, false);
  }

  /**
   * On a consolidated plan with more than one file, returns that file's group, or null when the
   * file is not part of the plan. Any other plan uses the first file's group whatever fileId is
   * passed.
   */
  public final ArrayList getIncidencesForEmployee(Integer fileId)
  {
    FileInfo file = this.config.file;
    if (file.consolPlan)
    {
      ArrayList fileIds = file.fileIds;
      if (fileIds != null && fileIds.size() > 1)
      {
        if (this.config.file.includesFile(fileId))
        {
          return incidences.getGroup(fileId);
        }
        return null;
      }
    }
    return incidences.getGroup(this.config.file.fileIds.get(0));
  }

  /**
   * Stops the camera when the screen saver is up, or in NFC read mode with nothing pending. In NFC
   * read mode with a pending access, task mode 9 runs on a new thread; outside NFC read mode
   * nothing happens.
   */
  public final void handleCameraPreview()
  {
    if (screenSaverLayout.isShown())
    {
      cameraFragment.stopCamera();
      return;
    }
    if (((MainActivity) activityContext).isNfcReadEnabled())
    {
      if (pendingNfcTag == null && pendingHceTag == null && pendingMode == null)
      {
        cameraFragment.stopCamera();
        return;
      }
      new Thread(new AccessControlTask(this, 9)).start();
    }
  }

  /**
   * Called on the camera thread once the picture of a pending access is encoded. The access that
   * startAccess left waiting carries on with the photo, as startAccess does without one.
   */
  @Override
  public final void onImageSaved(String photo)
  {
    OperationMode mode = this.pendingMode;
    // Nothing pending means the image belongs to no access, so it is dropped; this also ignores a
    // second image for an access already sent.
    if (mode == null)
    {
      return;
    }
    String nfcTag = this.pendingNfcTag;
    String hceTag = this.pendingHceTag;
    this.pendingMode = null;
    this.pendingNfcTag = null;
    this.pendingHceTag = null;
    // A null photo becomes "", so validateCodeOnline sends no photo field.
    photoBase64 = photo != null ? photo : "";
    if (hceTag != null)
    {
      validateCode(mode, selectedFile, hceTag, tagIncidence, photoBase64, 3);
    }
    else if (nfcTag != null)
    {
      validateCode(mode, selectedFile, nfcTag, tagIncidence, photoBase64, 2);
    }
    else
    {
      cancelResetTimer();
      validateCode(mode, selectedFile, pinInput.getText().toString(), selectedIncidence, photoBase64, 1);
    }
    // The PIN and the incidence choice are cleared on the UI thread.
    getActivity().runOnUiThread(new AccessControlTask(this, 8));
  }

  /**
   * With create false nothing happens. The new camera reports back to this fragment as both
   * presenter and listener and replaces whatever is in the camera container.
   */
  public final void setupCameraFragment(boolean create)
  {
    if (create)
    {
      CameraFragment camera = new CameraFragment();
      cameraFragment = camera;
      camera.presenter = this;
      camera.listener = this;
      FragmentManager manager = getParentFragmentManager();
      manager.beginTransaction().replace(R.id.access_camera_container, cameraFragment, null).commit();
    }
  }

  public final void playSound(int soundId)
  {
    // Volume is half of the current system stream level as a share of its maximum: at max 7 and
    // volume 3, 3 / 14 gives about 0.21 for both channels. The sound plays once at normal speed.
    AudioManager audioManager = (AudioManager) getActivity().getSystemService("audio");
    float maxVolume = audioManager.getStreamMaxVolume(1);
    float volume = audioManager.getStreamVolume(1);
    float level = (volume > maxVolume ? maxVolume : volume) / (maxVolume * 2.0F);
    if (soundsLoaded)
    {
      soundPool.play(soundId, level, level, 1, 0, 1.0F);
    }
  }

  /**
   * Replaces the tracker. The old one stops listening first, so two trackers never both receive
   * updates. The provider is picked from the criteria among all providers, enabled or not.
   */
  public final void startLocationTracking()
  {
    LocationTracker tracker = locationTracker;
    if (tracker != null)
    {
      tracker.locationManager.removeUpdates(tracker.listener);
    }
    Context context = activityContext;
    LocationTracker newTracker = new LocationTracker();
    newTracker.location = null;
    newTracker.hasFix = false;
    newTracker.context = context;
    newTracker.fragment = this;
    newTracker.locationManager = (LocationManager) context.getSystemService("location");
    Criteria criteria = new Criteria();
    criteria.setAccuracy(1);
    criteria.setHorizontalAccuracy(3);
    criteria.setVerticalAccuracy(1);
    criteria.setSpeedRequired(false);
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setCostAllowed(true);
    criteria.setPowerRequirement(1);
    String bestProvider = newTracker.locationManager.getBestProvider(criteria, false);
    newTracker.listener = new LocationUpdateListener(newTracker);
    try
    {
      // Feeding the last known location through the listener can give a fix before the first live
      // update; any exception leaves the tracker without one.
      Location lastKnownLocation = newTracker.locationManager.getLastKnownLocation(bestProvider);
      if (lastKnownLocation != null)
      {
        newTracker.listener.onLocationChanged(lastKnownLocation);
      }
    }
    catch (Exception e)
    {
      // No last known location available; updates will provide one
    }
    locationTracker = newTracker;
    // Removing before starting keeps the listener from being registered twice.
    newTracker.locationManager.removeUpdates(newTracker.listener);
    locationTracker.startLocationUpdates();
    LocationTracker currentTracker = locationTracker;
    // With neither GPS nor network enabled, a dialog that cannot be cancelled asks the user to
    // act; onActivityResult with 2959 starts tracking again.
    if (!currentTracker.locationManager.isProviderEnabled("gps") && !currentTracker.locationManager.isProviderEnabled("network"))
    {
      Context dialogContext = activityContext;
      AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
      builder.setMessage(2131820571).setCancelable(false).setPositiveButton(2131820573, new LocationDialogClickListener(2, this))
          .setNegativeButton(2131820572, new CancelClickListener(8));
      builder.create().show();
    }
  }

  /**
   * With multiple entries, the spinner is refilled for all files, and with resetButtons the
   * buttons go back to disabled for the stored mode. Otherwise only the first entry is selected.
   * Either way, the chosen incidence and file are cleared.
   */
  public final void resetIncidenceSelection(boolean resetButtons, boolean fileAllowed)
  {
    if (this.config.hasMultipleEntries())
    {
      fillIncidenceSpinner(null);
      if (resetButtons)
      {
        FixedStationConfig stationConfig = this.config;
        updateAccessButtons(stationConfig.operationMode = OperationMode.fromCode(stationConfig.prefs.sharedPreferences.getString("modoOP", "IN_OUT")), false, fileAllowed);
      }
    }
    else
    {
      incidenceSpinner.setSelection(0);
    }
    selectedIncidence = null;
    selectedFile = null;
  }

  public final void cancelScreenSaverTimer()
  {
    Timer screenSaverTimer = this.screenSaverTimer;
    if (screenSaverTimer != null)
    {
      screenSaverTimer.cancel();
      this.screenSaverTimer = null;
    }
  }

  /**
   * The delay comes from "screenSaverTime" in ms, default 30000; a stored 0 falls back to 10000
   * ms, and 60000 gives one minute. Any earlier timer is cancelled before the new one starts.
   */
  public final void restartScreenSaverTimer()
  {
    FixedStationConfig stationConfig = this.config;
    if ((stationConfig.screenSaverTime = stationConfig.prefs.sharedPreferences.getInt("screenSaverTime", 30000)) != 0)
    {
      FixedStationConfig currentConfig = this.config;
      int delay = currentConfig.screenSaverTime = currentConfig.prefs.sharedPreferences.getInt("screenSaverTime", 30000);
      cancelScreenSaverTimer();
      (screenSaverTimer = new Timer()).schedule(new ScreenTimerTask(this, 0), delay);
      return;
    }
    cancelScreenSaverTimer();
    (screenSaverTimer = new Timer()).schedule(new ScreenTimerTask(this, 0), 10000);
  }

  /**
   * Touches push the screen saver back only while its timer is pending; once it has fired or been
   * cancelled, activity does not arm it again.
   */
  public final void onUserActivity()
  {
    if (screenSaverTimer != null)
    {
      restartScreenSaverTimer();
    }
  }

  /**
   * Hiding restores the camera or mode icon, clears the PIN and the incidence choice, resets the
   * buttons and pauses the animation, then restarts the timer if asked. Showing stops the camera,
   * closes the spinner drop-down and the options dialog, shows the NFC hint when NFC reading is
   * on, resumes the animation and starts task mode 2 while attached.
   */
  public final void setScreenSaverVisible(boolean visible, boolean restartTimer)
  {
    if (!visible)
    {
      if (((MainActivity) activityContext).isNfcReadEnabled())
      {
        modeImage.setVisibility(0);
        cameraContainer.setVisibility(4);
        modeImage.setImageResource(2131165557);
      }
      else
      {
        modeImage.setImageResource(2131165576);
        if (config.file.takePhoto && cameraFragment != null)
        {
          modeImage.setVisibility(4);
          cameraContainer.setVisibility(0);
          cameraFragment.startBackgroundThread();
        }
        else
        {
          modeImage.setVisibility(0);
          cameraContainer.setVisibility(4);
        }
      }
      screenSaverLayout.setVisibility(8);
      pinInput.setText("");
      resetIncidenceSelection(true, false);
      PGTime_screensaverAnimationView view = screenSaverView;
      Animator animator = view.animator;
      if (animator != null && animator.isRunning())
      {
        view.pausedPlayTime = view.animator.getCurrentPlayTime();
        view.animator.pause();
      }
      if (restartTimer)
      {
        restartScreenSaverTimer();
        return;
      }
    }
    else
    {
      if (config.file.takePhoto)
      {
        CameraFragment camera = cameraFragment;
        if (camera != null)
        {
          camera.stopCamera();
        }
      }
      SpinnerPlus spinner = incidenceSpinner;
      if (spinner.pendingClick)
      {
        // Closes the open drop-down through Spinner's hidden onDetachedFromWindow
        try
        {
          Method declaredMethod = Spinner.class.getDeclaredMethod("onDetachedFromWindow", null);
          declaredMethod.setAccessible(true);
          declaredMethod.invoke(spinner, null);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      Fragment dialog = this.optionsDialog;
      if (dialog != null && dialog.isAdded())
      {
        try
        {
          // dismiss can throw IllegalStateException, for example after state is saved; the
          // reference is dropped either way.
          this.optionsDialog.dismiss();
        }
        catch (IllegalStateException e)
        {
        }
        this.optionsDialog = null;
      }
      cameraContainer.setVisibility(4);
      modeImage.setVisibility(0);
      if (((MainActivity) activityContext).isNfcReadEnabled())
      {
        nfcHintLayout.setVisibility(0);
        Animation animation = AnimationUtils.loadAnimation(activityContext, R.anim.pulse);
        animation.setRepeatMode(2);
        animation.setRepeatCount(-1);
        nfcHintLayout.startAnimation(animation);
        modeImage.setImageResource(2131165557);
      }
      else
      {
        nfcHintLayout.setVisibility(8);
        modeImage.setImageResource(2131165576);
      }
      screenSaverLayout.setVisibility(0);
      PGTime_screensaverAnimationView view = screenSaverView;
      Animator animator = view.animator;
      if (animator != null && animator.isPaused())
      {
        view.lastFrameNanos = System.nanoTime();
        view.animator.start();
        view.animator.setCurrentPlayTime(view.pausedPlayTime);
      }
      if (listener != null)
      {
        new Thread(new AccessControlTask(this, 2)).start();
      }
    }
  }

  /**
   * The request is sent only when the code is non-empty and the file check passes. The check fails
   * only when there are multiple entries, the file is not allowed, and the access is not an NFC
   * tag without a file. For example, an NFC tag with a null fileId still goes through, while a PIN
   * with the same values is rejected.
   */
  public final void validateCode(OperationMode mode, Integer fileId, String code, Incidence incidence, String photo, int codeType)
  {
    if (((MainActivity) activityContext).isNfcReadEnabled() && cameraFragment != null)
    {
      // In NFC read mode, task mode 0 runs on its own thread for the camera before the request
      // starts.
      new Thread(new AccessControlTask(this, 0)).start();
    }
    int canValidate = config.hasMultipleEntries() && !config.isIdAllowed(fileId) && (codeType != 2 || fileId != null) ? 0 : 1;
    if (!code.isEmpty() && canValidate == 1)
    {
      new Thread(new ValidationTask(codeType, incidence, mode, this, fileId, code, photo)).start();
      return;
    }
    boolean multipleEntries = config.hasMultipleEntries();
    Semaphore semaphore = this.validationSemaphore;
    if (multipleEntries && !config.isIdAllowed(fileId))
    {
      // Tag accesses (types 2 and 3) return the permit on rejection; a PIN access (type 1) does
      // not. The reset then runs at once, and task mode 1 shows the rejection on the UI thread.
      if (codeType != 1)
      {
        semaphore.release();
      }
      scheduleReset(0, true);
      Activity activity = getActivity();
      if (activity != null)
      {
        activity.runOnUiThread(new AccessControlTask(this, 1));
        return;
      }
    }
    else if (codeType != 1)
    {
      semaphore.release();
    }
  }

  public final void cancelResetTimer()
  {
    Timer resetTimer = this.resetTimer;
    if (resetTimer != null)
    {
      resetTimer.cancel();
      this.resetTimer = null;
    }
  }

  /**
   * immediate forces a delay of 0; otherwise the reset task (ScreenTimerTask mode 3) runs after
   * delay ms. Any reset already waiting is cancelled.
   */
  public final void scheduleReset(int delay, boolean immediate)
  {
    cancelResetTimer();
    (resetTimer = new Timer()).schedule(new ScreenTimerTask(this, 3), immediate ? 0 : delay);
  }

  /**
   * Puts the screen back to waiting for input: empty texts, default prompt, reset incidence and
   * buttons, hidden result, location row shown when used, and camera or mode icon as configured.
   */
  public final void clearResult()
  {
    resultMessage = "";
    resultImage.setImageResource(2131165576);
    try
    {
      resultImage.setVisibility(0);
    }
    catch (IllegalStateException e)
    {
    }
    dateText.setText("");
    nameText.setText("");
    statusText.setText("");
    messageText.setText("");
    promptText.setText(getString(2131820563));
    resetIncidenceSelection(true, false);
    resultLayout.setVisibility(8);
    resultDetailsLayout.setVisibility(8);
    if (config.file.useLocation)
    {
      locationLayout.setVisibility(0);
    }
    if (config.file.takePhoto)
    {
      if (((MainActivity) activityContext).isNfcReadEnabled())
      {
        cameraContainer.setVisibility(4);
        modeImage.setVisibility(0);
        modeImage.setImageResource(2131165557);
      }
      else
      {
        cameraContainer.setVisibility(0);
        modeImage.setVisibility(4);
      }
    }
    else
    {
      modeImage.setVisibility(0);
      if (((MainActivity) activityContext).isNfcReadEnabled())
      {
        modeImage.setImageResource(2131165557);
      }
      else
      {
        modeImage.setImageResource(2131165576);
      }
    }
    resultImage.setVisibility(4);
  }

  /**
   * Runs on any thread; the layout change is posted to the UI thread. A null validation is passed
   * by continueAfterIncidence.
   */
  public final void showValidationResult(AccessValidation validation, boolean finished)
  {
    getActivity().runOnUiThread(new ResultLayoutTask(this, validation, finished));
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only request 2959 restarts location tracking; other results are ignored.
    if (requestCode != 2959)
    {
      return;
    }
    startLocationTracking();
  }

  /**
   * The context must implement OnSyncDataFragmentInteractionListener, or this throws, and it is
   * also cast to MainActivity. It is kept as activityContext for onCreate and onCreateView, and a
   * background activity task is started.
   */
  @Override
  public final void onAttach(Context context)
  {
    super.onAttach(context);
    activityContext = context;
    if (!(context instanceof OnSyncDataFragmentInteractionListener))
    {
      throw new RuntimeException(context.toString()
          + " must implement OnCompanySelectorFragmentInteractionListener");
    }
    MainActivity activity = (MainActivity) (listener = (OnSyncDataFragmentInteractionListener) context);
    new Thread(new MainActivityTask(activity, 9)).start();
    // The activity hands its permission and settings results on to this screen
    activity.fragmentListeners.add(this);
  }
}
