/*
 * Simulates NFC reads on a configured station and checks what reaches the server and the access
 * screen. The @Before method enables the NFC hardware, the system feature and the adapter before
 * starting the app, then keeps the controller, the activity and the AccessControlFragment. holdTag
 * delivers a raw tag with ACTION_TAG_DISCOVERED, and holdRecord delivers an NDEF message with
 * ACTION_NDEF_DISCOVERED; both go through controller.newIntent. Tests cover linking a tag through
 * the options dialog, an unknown tag, a phone record, a consolidated plan whose tag is first
 * resolved to a file, an incidence countdown, and a record written for another station.
 * startConsolidatedStation restarts the activity on a second station added to the server data.
 */
package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import app.accesscontrol.AccessControlFragment;
import app.dialog.LinkNfcTagDialog;
import belrazo.BelraZo;
import belrazo.MultiOptionActions;
import belrazo.MultiOptionItem;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

/** J8 clock in/out by NFC tag or phone, J9 link an NFC tag to an employee. */
@RunWith(RobolectricTestRunner.class)
public class NfcTest extends AppTestSupport {
    /**
     * Reassigned by startConsolidatedStation, so holdTag and holdRecord always reach the current
     * activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Bound to the first activity only; startConsolidatedStation does not update it.
     */
    private MainActivity activity;
    private AccessControlFragment screen;

    @Before
    public void stationWithNfc() {
        // All three settings are made before the activity is created, so it finds NFC present and
        // enabled from the start.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        controller = startConfiguredApp();
        activity = controller.get();
        // Found by the fragment tag AccessControl rather than by container id.
        screen = (AccessControlFragment) activity.getSupportFragmentManager().findFragmentByTag("AccessControl");
    }

    /** A tag (NFC-A, no NDEF message) held to the reader, delivered as Android delivers it. */
    private void holdTag(byte... id) {
        // One tech entry with an empty extras bundle, and no NDEF message attached.
        Tag tag = Tag.createMockTag(id, new int[]{1}, new Bundle[]{new Bundle()}, 0L);
        // newIntent hands the intent to the running activity; the id travels both inside the Tag
        // and as EXTRA_ID.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, id));
    }

    private long nfcRequests() {
        // Counts every request whose function name contains NFC, whatever the outcome.
        return server.requests().stream().filter(r -> r.optString("function").contains("NFC")).count();
    }

    @Test
    public void tagLinkedThroughTheDialogClocksThatEmployeeIn() {
        screen.incidenceButton.performClick();
        assertTrue(waitFor(() -> screen.optionsDialog instanceof BelraZo && ((BelraZo) screen.optionsDialog).listView != null, 3000));
        BelraZo options = (BelraZo) screen.optionsDialog;
        // Finds the list position of the item whose action name is EMP_LINK_NFC_TAG; if several
        // match the last one wins, and -1 remains if none does.
        int nfcItem = -1;
        for (int i = 0; i < options.items.size(); i++) {
            Object item = options.items.get(i);
            if (item instanceof MultiOptionItem && "EMP_LINK_NFC_TAG".equals(MultiOptionActions.name(((MultiOptionItem) item).actionId))) {
                nfcItem = i;
            }
        }
        ListView list = options.listView;
        // The click uses the child view at that position as the list has laid it out.
        list.performItemClick(list.getChildAt(nfcItem), nfcItem, nfcItem);
        assertTrue("link dialog", waitFor(() -> activity.nfcReadDialog != null && activity.nfcReadDialog.positiveButton != null, 3000));
        LinkNfcTagDialog link = activity.nfcReadDialog;
        link.pinEdit.setText("5678");
        // Accept stays disabled while only a PIN is entered; reading a tag enables it.
        assertTrue(!link.positiveButton.isEnabled());
        holdTag((byte) 0x11, (byte) 0x22, (byte) 0x33, (byte) 0x44);
        assertTrue("tag read into the dialog", waitFor(() -> link.positiveButton.isEnabled(), 3000));
        // Bytes 11 22 33 44 are shown reversed and hyphen-separated, as 44-33-22-11.
        assertEquals("44-33-22-11", link.tagIdEdit.getText().toString());
        link.positiveButton.performClick();
        // Linking stores exactly one tag at the server and closes the dialog, which clears
        // activity.nfcReadDialog.
        assertTrue("linked", waitFor(() -> server.linkedTags().size() == 1 && activity.nfcReadDialog == null, 8000));
        // The link goes to employee 2, with the same tag text the dialog showed.
        assertEquals(2, server.linkedTags().get(0).optInt("emp"));
        assertEquals("44-33-22-11", server.linkedTags().get(0).optString("tag_nfc"));

        // The same tag held again now clocks employee 2 in through pfijo_acceso_userNFC, with
        // inOrOut 0.
        holdTag((byte) 0x11, (byte) 0x22, (byte) 0x33, (byte) 0x44);
        assertTrue("punch", waitFor(() -> server.punches().size() == 1, 8000));
        JSONObject punch = server.punches().get(0);
        assertEquals(2, punch.optInt("emp"));
        assertEquals("pfijo_acceso_userNFC", punch.optString("function"));
        assertEquals(0, punch.optInt("inOrOut"));
    }

    @Test
    public void unknownTagIsDenied() {
        // An unlinked tag still produces exactly one NFC request, but no punch is stored.
        holdTag((byte) 0xde, (byte) 0xad, (byte) 0x00, (byte) 0x01);
        assertTrue("asked the server", waitFor(() -> nfcRequests() == 1, 8000));
        assertTrue("denied", waitFor(() -> "Acceso denegado".equals(screen.messageText.getText().toString()), 5000));
        assertTrue(server.punches().isEmpty());
        assertDenied();
    }

    /** The app's own record (TagRecordInfo: a phone's HCE answer or a written tag), delivered as an NDEF message. */
    private void holdRecord(String text) {
        // A zero byte precedes the text in the payload, and the record uses TNF_UNKNOWN with an
        // empty type and id.
        byte[] payload = ("\0" + text).getBytes(StandardCharsets.UTF_8);
        NdefMessage message = new NdefMessage(new NdefRecord(NdefRecord.TNF_UNKNOWN, new byte[0], new byte[0], payload));
        // A tag object is attached next to the array of NDEF messages.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{1}, new Bundle[]{new Bundle()}, 0L);
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message}));
    }

    @Test
    public void phoneWithTheAppsRecordClocksItsEmployeeIn() {
        // The record's key:value pairs are separated by semicolons. They name file 102, the
        // station's own plan, and employee 1, who is clocked in through the HCE function.
        holdRecord("CompID:1;AreaID:10;FileID:102;EmplID:1;CRC:ana-hce-crc;");
        assertTrue("punch", waitFor(() -> server.punches().size() == 1, 8000));
        JSONObject punch = server.punches().get(0);
        assertEquals("pfijo_acceso_userNFC_HCE", punch.optString("function"));
        assertEquals(1, punch.optInt("emp"));
        assertTrue("name shown", waitFor(() -> screen.nameText.getText().toString().contains("Ana"), 5000));
    }

    /** The app started again on a station of the consolidated plan 202 (files 202 and 203). */
    private AccessControlFragment startConsolidatedStation() throws Exception {
        // The first activity is destroyed before the server data and the stored configuration
        // change, so the next one starts from the new values.
        controller.pause().stop().destroy();
        // Adds a server-side station for plan 202 with its own token and configuration;
        // configureStation then writes the same values into the app.
        server.data().getJSONArray("stations").put(new JSONObject().put("token", "station-consol-token")
                .put("idDevice", "consol-device").put("userId", 1).put("config", new JSONObject().put("empresaID", 2)
                .put("areaID", 20).put("fileID", "202").put("physicalLocationID", "4").put("idCountry", 34)
                .put("idTimeZone", "Europe/Madrid").put("modoOP", "IN_OUT").put("fechaFinFichajes", "2099-12-31")));
        configureStation(RuntimeEnvironment.getApplication(), "station-consol-token", 1, 2, 20, "202", "4", 34, "Europe/Madrid", "2099-12-31");
        // The new controller replaces the field, while activity and screen still refer to the
        // destroyed first activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("access screen", waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("AccessControl") != null
                && controller.get().getSupportFragmentManager().findFragmentByTag("AccessControl").getView() != null, 15000));
        return (AccessControlFragment) controller.get().getSupportFragmentManager().findFragmentByTag("AccessControl");
    }

    @Test
    public void tagOnAConsolidatedPlanAsksForItsPlanThenPunchesInThatFile() throws Exception {
        startConsolidatedStation();
        holdTag((byte) 0xbe, (byte) 0xba, (byte) 0xfe, (byte) 0xca);
        assertTrue("punch", waitFor(() -> server.punches().size() == 1, 8000));
        // On a consolidated plan, the tag first triggers the plan lookup and then the punch
        // request, in that order and with no other NFC request.
        assertEquals("[pfijo_get_plan_NFCTAG, pfijo_acceso_userNFC]", server.requests().stream().map(r -> r.optString("function"))
                .filter(f -> f.contains("NFC")).collect(java.util.stream.Collectors.toList()).toString());
        assertEquals(5, server.punches().get(0).optInt("emp"));
        // The punch lands in file 203, not in 202, the file the station is configured with.
        assertEquals(203, server.punches().get(0).optInt("file"));
        controller.pause().stop().destroy();
    }

    @Test
    public void incidenceCountdownOfATagsPlanRunsOutIntoThePunch() throws Exception {
        // file 203 gets a second incidence, so Eva's tag asks for one with a countdown
        server.data().getJSONArray("incidences").put(new JSONObject().put("file", 203).put("id", 7)
                .put("name", "Almac\u00e9n").put("selectableAS", 1));
        AccessControlFragment consol = startConsolidatedStation();
        // A copy-on-write list is used because the watcher records from whichever thread edits the
        // text, while the test thread reads the list.
        java.util.List<Thread> writers = new java.util.concurrent.CopyOnWriteArrayList<>();
        consol.incidenceInfoText.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Every change of the countdown text records the thread that made it.
            @Override public void afterTextChanged(android.text.Editable s) { writers.add(Thread.currentThread()); }
        });
        holdTag((byte) 0xbe, (byte) 0xba, (byte) 0xfe, (byte) 0xca);
        assertTrue("the countdown shows", waitFor(() -> consol.incidenceLayout.getVisibility() == View.VISIBLE, 8000));
        // While the countdown is showing, nothing has been punched yet.
        assertEquals(0, server.punches().size());
        assertTrue("it runs out into the punch", waitFor(() -> server.punches().size() == 1, 8000));
        assertEquals(203, server.punches().get(0).optInt("file"));
        // More than one text change shows that the seconds left were refreshed rather than set
        // once.
        assertTrue("the seconds left are shown", writers.size() > 1);
        // Every write must have come from the main looper's thread.
        assertTrue("only the UI thread writes them", writers.stream().allMatch(t -> t == android.os.Looper.getMainLooper().getThread()));
        controller.pause().stop().destroy();
    }

    @Test
    public void tagWrittenForAnotherStationIsDeniedWithoutAServerCall() {
        // The record names company 2, area 20 and file 202, which do not match this station. The
        // read is denied locally, so no NFC request reaches the server.
        holdRecord("CompID:2;AreaID:20;FileID:202;EmplID:4;CRC:pablo;");
        assertTrue("denied", waitFor(() -> "Acceso denegado".equals(screen.messageText.getText().toString()), 5000));
        assertEquals(0, nfcRequests());
        assertDenied();
    }

    /**
     * Both lines of the access screen are checked: the message text and the status text.
     */
    private void assertDenied() {
        assertEquals("Acceso denegado", screen.messageText.getText().toString());
        assertEquals("Fichaje no registrado", screen.statusText.getText().toString());
    }
}
