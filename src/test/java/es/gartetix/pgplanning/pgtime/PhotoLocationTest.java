/*
 * Drives the access screen of MainActivity under Robolectric through punches that carry a device
 * position or a camera photo, and checks what the test server records. Each test first edits the
 * server's data and the local preferences, then calls startStation, which waits until the access
 * fragment has a view and keeps it in main and access. Position tests feed a fix through the
 * shadow LocationManager. The photo test opens the shadow camera itself, gives the fragment its
 * device and session, and posts a JPEG from jpegImage to the camera's background handler.
 * Permission tests find showing dialogs with locationPrompt or permissionDialog and press their
 * buttons.
 */
package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.accesscontrol.AccessControlFragment;
import app.async.ImageSaveTask;
import app.camera.CameraFragment;
import app.camera.ImageSnapshot;
import app.camera.SessionStateCallback;

/** J10 / J11: the photo and the position sent with a punch. */
@RunWith(RobolectricTestRunner.class)
public class PhotoLocationTest extends AppTestSupport {

    /**
     * Set by startStation and read by every test after it returns, so a test must start a station
     * before touching either field.
     */
    private MainActivity main;
    private AccessControlFragment access;
    /** The photo switch of the general configuration. */
    private boolean photoSwitch = true;

    /** A station of the server configured on the given plan, started as the program starts. */
    private void startStation(String token, String plan, String physLoc) throws Exception {
        // Registers the station on the server with the same company, area, plan, location, country
        // and time zone that configureStation writes locally, so the app's sync finds a matching
        // station under this token.
        server.data().getJSONArray("stations").put(new JSONObject().put("token", token).put("idDevice", "dev-" + plan)
                .put("userId", 1).put("config", new JSONObject().put("empresaID", 1).put("areaID", 11).put("fileID", plan)
                .put("physicalLocationID", physLoc).put("idCountry", 34).put("idTimeZone", "Europe/Madrid")
                .put("modoOP", "IN_OUT").put("fechaFinFichajes", "2099-12-31")));
        configureStation(RuntimeEnvironment.getApplication(), token, 1, 1, 11, plan, physLoc, 34, "Europe/Madrid", "2099-12-31");
        // Written before the activity is built, so the app reads the switch as it starts;
        // photoSwitchOffLeavesThePlansPhotoOut sets the field to false before calling here.
        RuntimeEnvironment.getApplication().getSharedPreferences("PGTimePrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("afCapturePhoto", photoSwitch).commit();
        ShadowSettings.setCanDrawOverlays(true);
        // Frames stay paused so the access screen's running animations do not keep the main looper
        // busy while waitFor polls.
        ShadowChoreographer.setPaused(true);
        STARTED.add(Robolectric.buildActivity(MainActivity.class).setup());
        // The controller just added is the last one in STARTED, so its activity is the one this
        // test drives.
        main = STARTED.get(STARTED.size() - 1).get();
        // Polls for up to 15 s until the current section is the access fragment and has a view;
        // the cast and the key buttons read later need both.
        assertTrue("the station reaches the access screen", waitFor(() -> StartTest.section(main) instanceof AccessControlFragment
                && StartTest.section(main).getView() != null, 15000));
        access = (AccessControlFragment) StartTest.section(main);
    }

    /** The photo plan (104) with a physical location: the sync keeps a station only on a location of
     *  its plan (the 2021-01-31 cut-off for stations without one has passed). */
    private void startPhotoStation() throws Exception {
        // The plan list of the second area of the first company; only the entry with id 104 gets
        // physical location 4, and if no entry has that id nothing is added.
        org.json.JSONArray plans = server.data().getJSONArray("companies").getJSONObject(0).getJSONArray("areas").getJSONObject(1).getJSONArray("files");
        for (int i = 0; i < plans.length(); i++) {
            if ("104".equals(plans.getJSONObject(i).getString("id"))) {
                plans.getJSONObject(i).getJSONArray("physicalLocations").put(new JSONObject().put("id", "4").put("code", "O2").put("name", "Acceso de obra"));
            }
        }
        // The location id passed here must match the one added above, or the sync would not keep
        // the station.
        startStation("station-foto-token", "104", "4");
    }

    /**
     * Maps each character to its key by subtracting '0', so '7' gives index 7 and clicks
     * key7Button; a non-digit character indexes outside the array and throws.
     */
    private void typePin(String pin) {
        android.widget.Button[] keys = {access.key0Button, access.key1Button, access.key2Button, access.key3Button,
                access.key4Button, access.key5Button, access.key6Button, access.key7Button, access.key8Button, access.key9Button};
        for (char c : pin.toCharArray()) {
            keys[c - '0'].performClick();
        }
    }

    /**
     * GPS permission and provider are set before the station starts, so the access screen creates
     * its tracker; a punch without a fix is held with a toast, and one after the fix carries the
     * coordinates and accuracy.
     */
    @Test
    public void punchOnPositionPlanWaitsForAFixThenSendsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startStation("station-obra-token", "103", "3");
        assertNotNull("the position is tracked", access.locationTracker);
        assertEquals(View.VISIBLE, access.locationLayout.getVisibility());
        assertEquals(app.getString(R.string.location_obtaining), access.locationText.getText().toString());
        // Without a fix the punch waits with its message.
        typePin("1234");
        access.inOutButton.performClick();
        // The condition never holds, so this waits out the full 500 ms before the toast and the
        // empty punch list are checked.
        waitFor(() -> false, 500);
        assertEquals(app.getString(R.string.access__gate_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.punches().size());
        // The device reports a position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.41678);
        fix.setLongitude(-3.70379);
        fix.setAccuracy(8.5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // The shadow delivers the fix to the registered listeners, which sets the tracker's
        // hasFix.
        shadowOf(lm).simulateLocation(fix);
        assertTrue("the fix arrives", waitFor(() -> access.locationTracker.hasFix, 5000));
        // The expected text is built from the same format with float arguments, so rounding to
        // float matches what the screen shows.
        assertEquals(app.getString(R.string.location_format, 40.41678f, -3.70379f), access.locationText.getText().toString());
        // The PIN is not typed again, yet the punch below carries 1234, so the held punch leaves
        // the typed PIN in place.
        access.inOutButton.performClick();
        assertTrue("the punch reaches the server", waitFor(() -> server.punches().size() == 1, 20000));
        JSONObject punch = server.punches().get(0);
        assertEquals("1234", punch.getString("password"));
        // Coordinates and accuracy travel as strings; they are parsed and compared within 1e-4.
        assertEquals(40.41678, Double.parseDouble(punch.getString("latitud")), 1e-4);
        assertEquals(-3.70379, Double.parseDouble(punch.getString("longitud")), 1e-4);
        assertEquals(8.5, Double.parseDouble(punch.getString("accuracy")), 1e-4);
    }

    /**
     * With both providers off the app shows a prompt; its positive button opens settings for a
     * result, and returning with GPS on must replace the tracker object.
     */
    @Test
    public void locationSettingsOpenedFromThePromptRestartTrackingOnReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        startStation("station-obra-token", "103", "3");
        // Kept only to compare identity after the settings return.
        Object first = access.locationTracker;
        assertTrue(waitFor(() -> locationPrompt() != null, 3000));
        android.app.AlertDialog prompt = locationPrompt();
        assertEquals(app.getString(R.string.location_disabled_msg), shadowOf(prompt).getMessage().toString());
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 2000));
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // The request code the app must use so that its result handler recognises the return from
        // settings.
        assertEquals(2959, settings.requestCode);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // No wait follows this call, so the new tracker must be in place once the result has been
        // delivered.
        shadowOf(main).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
        assertTrue("back from the settings the position is tracked anew", access.locationTracker != first);
    }

    /** The prompt that both location providers are off, once it shows. */
    private static android.app.AlertDialog locationPrompt() {
        // Returns the first AlertDialog that is showing, or null, so waitFor can poll it until the
        // prompt appears.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && d.isShowing()) return (android.app.AlertDialog) d;
        }
        return null;
    }

    /** A JPEG as the camera's ImageReader hands it over (one plane holding the compressed bytes). */
    static Image jpegImage(int width, int height) throws Exception {
        // A single red pixel is enough to make a valid JPEG; ImageIO encodes the image and the
        // bytes are wrapped unchanged.
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        ByteBuffer bytes = ByteBuffer.wrap(out.toByteArray());
        Image.Plane plane = new Image.Plane() {
            // Both strides are 0 because the plane holds compressed JPEG bytes, not rows of
            // pixels.
            @Override public int getRowStride() { return 0; }
            @Override public int getPixelStride() { return 0; }
            @Override public ByteBuffer getBuffer() { return bytes; }
        };
        return new Image() {
            @Override public int getFormat() { return android.graphics.ImageFormat.JPEG; }
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            // A new array is returned on each call, but it always holds the same plane and buffer.
            @Override public Plane[] getPlanes() { return new Plane[] {plane}; }
            // Does nothing, so the task receiving the image can close it freely.
            @Override public void close() { }
        };
    }

    /**
     * With camera permission granted and camera "0" present, the photo plan adds a camera
     * fragment; the punch is held until a picture arrives, then sent as a JPEG turned by the
     * stored rotation.
     */
    @Test
    public void punchOnPhotoPlanSendsTheCamerasJpeg() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Stored before start; read back below through the app's own preferences, which yields 90.
        app.getSharedPreferences("PGTimePrefs", Context.MODE_PRIVATE).edit().putInt("rotationDegrees", 90).commit();
        startPhotoStation();
        CameraFragment camera = access.cameraFragment;
        assertNotNull("the plan asks for a photo", camera);
        // The camera fragment must be the one hosted in the container with this id, not a detached
        // instance.
        assertSame(camera, main.getSupportFragmentManager().findFragmentById(0x7f080066));
        // The fragment reports to the access fragment, which is how a saved picture reaches the
        // punch.
        assertSame(access, camera.listener);
        // The device's part of the preview: the camera opens and its session is configured (the app
        // asks for the session with a null handler, which Robolectric's camera cannot serve).
        Handler handler = new Handler(Looper.getMainLooper());
        ArrayList<CameraDevice> opened = new ArrayList<>();
        cm.openCamera("0", new CameraDevice.StateCallback() {
            @Override public void onOpened(CameraDevice device) { opened.add(device); }
            @Override public void onDisconnected(CameraDevice device) { }
            @Override public void onError(CameraDevice device, int error) { }
        }, handler);
        assertTrue(waitFor(() -> !opened.isEmpty(), 5000));
        // The test fills the fields the fragment's own open would set, since its session request
        // with a null handler cannot be served here.
        camera.cameraDevice = opened.get(0);
        camera.previewRequestBuilder = camera.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        // SessionStateCallback wraps the fragment and sets captureSession once configured, which
        // the next wait checks; no output surfaces are needed for that.
        camera.cameraDevice.createCaptureSession(new ArrayList<>(), new SessionStateCallback(camera), handler);
        assertTrue("the preview runs", waitFor(() -> camera.captureSession != null, 5000));
        // The punch waits for its picture.
        typePin("5678");
        access.inOutButton.performClick();
        // Waits out 1.5 s; no punch may be sent while the picture is missing.
        waitFor(() -> false, 1500);
        assertEquals(0, server.punches().size());
        // The camera delivers a JPEG: the app turns it by the configured rotation and sends it.
        int rotation = ((android.content.SharedPreferences) access.config.prefs.sharedPreferences).getInt("rotationDegrees", 0);
        // The task runs on the camera's background handler, as a real capture would, with the
        // front-facing flag, the rotation and the fragment's listener.
        camera.backgroundHandler.post(new ImageSaveTask(jpegImage(40, 20), camera.facingFront, rotation, new ImageSnapshot(), camera.listener));
        assertTrue("the punch reaches the server", waitFor(() -> server.punches().size() == 1, 20000));
        JSONObject punch = server.punches().get(0);
        assertEquals("5678", punch.getString("password"));
        String photo = punch.getString("photo");
        // The photo is sent as a data URI; the prefix is checked, then stripped before Base64
        // decoding.
        assertTrue(photo, photo.startsWith("data:image/jpeg;base64,"));
        byte[] jpeg = Base64.decode(photo.substring("data:image/jpeg;base64,".length()), Base64.DEFAULT);
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertNotNull("a JPEG is sent", sent);
        // A 40×20 picture turned by 90 degrees arrives 20 wide and 40 high.
        assertEquals(20, sent.getWidth());
        assertEquals(40, sent.getHeight());
    }

    /**
     * With the switch off the photo plan gets no camera fragment and the punch goes straight out;
     * optString gives an empty string when no photo is present at all.
     */
    @Test
    public void photoSwitchOffLeavesThePlansPhotoOut() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        photoSwitch = false;
        startPhotoStation();
        assertEquals(null, access.cameraFragment);
        typePin("5678");
        access.inOutButton.performClick();
        assertTrue("the punch is sent without waiting for a picture", waitFor(() -> server.punches().size() == 1, 10000));
        assertTrue(server.punches().get(0).optString("photo").isEmpty());
    }

    /**
     * Without camera permission the explanation dialog 4 shows and no camera fragment exists; once
     * the permission is granted, the access fragment's countdown builds the camera.
     */
    @Test
    public void cameraPermissionIsAskedAndCountedDownIntoTheCamera() throws Exception {
        startPhotoStation();
        assertTrue("the permission dialog shows", waitFor(() -> permissionDialog() != null, 5000));
        assertEquals(null, access.cameraFragment);
        ((androidx.appcompat.app.AlertDialog) permissionDialog().getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false, 300);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull("the camera permission is asked", asked);
        assertEquals("android.permission.CAMERA", asked.requestedPermissions[0]);
        // Granted on the shadow before the result is delivered, so any later permission check
        // agrees with the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // 0 is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        assertTrue("the countdown sets up the camera", waitFor(() -> access.cameraFragment != null, 5000));
        waitFor(() -> false, 300);
        // The later 300 ms wait lets the fragment transaction complete before its container is
        // checked.
        assertSame(access.cameraFragment, main.getSupportFragmentManager().findFragmentById(0x7f080066));
    }

    /**
     * Dialog 6 explains the location permission; denying it with -1 (PERMISSION_DENIED) shows a
     * denial message whose neutral button brings dialog 6 back, and no camera dialog shows on this
     * plan.
     */
    @Test
    public void deniedLocationPermissionAsksForItAgain() throws Exception {
        startStation("station-obra-token", "103", "3");
        assertTrue("the location permission dialog shows", waitFor(() -> permissionDialog(d -> d.dialogId == 6) != null, 5000));
        ((androidx.appcompat.app.AlertDialog) permissionDialog(d -> d.dialogId == 6).getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false, 300);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals("android.permission.ACCESS_FINE_LOCATION", asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
        String denied = main.getString(R.string.permission_location_denied);
        assertTrue("the denial shows", waitFor(() -> permissionDialog(d -> denied.equals(d.message)) != null, 5000));
        ((androidx.appcompat.app.AlertDialog) permissionDialog(d -> denied.equals(d.message)).getDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue("the location is asked for again", waitFor(() -> permissionDialog(d -> d.dialogId == 6) != null, 5000));
        assertEquals(null, permissionDialog());
    }

    /** The explain-permission dialog for the camera (dialog 4), once it shows. */
    private app.dialog.AlertDialogFragment permissionDialog() {
        return permissionDialog(d -> d.dialogId == 4);
    }

    /** The permission dialog that shows and matches. */
    private app.dialog.AlertDialogFragment permissionDialog(java.util.function.Predicate<app.dialog.AlertDialogFragment> which) {
        // Tests the predicate before reading the dialog, and returns the first AlertDialogFragment
        // that matches and is showing, or null.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.dialog.AlertDialogFragment && which.test((app.dialog.AlertDialogFragment) f)
                    && ((app.dialog.AlertDialogFragment) f).getDialog() != null
                    && ((app.dialog.AlertDialogFragment) f).getDialog().isShowing()) {
                return (app.dialog.AlertDialogFragment) f;
            }
        }
        return null;
    }
}
