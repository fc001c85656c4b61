package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import app.accesscontrol.AccessControlFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

/** J8 clock in/out by NFC tag or phone, J9 link an NFC tag to an employee. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NfcTest extends AppTestSupport {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void configuredStation() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("PGTimePrefs", Context.MODE_PRIVATE).edit()
                .putString("token", "station-oficinas-token").putBoolean("isLogged", true).putInt("idUser", 1)
                .putInt("idEmpresa", 1).putInt("idArea", 10).putString("idFile", "102").putString("idPhysLoc", "1")
                .putInt("idCountryTZ", 34).putString("idTimeZone", "Europe/Madrid")
                .putString("fechaFinFichaje", "2099-12-31").putString("modoOP", "IN_OUT").commit();
    }

    private AccessControlFragment accessScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        assertTrue("access screen", waitFor(() -> activity.currentSection == 3
                && activity.getSupportFragmentManager().findFragmentByTag("AccessControl") != null, 15000));
        return (AccessControlFragment) activity.getSupportFragmentManager().findFragmentByTag("AccessControl");
    }

    @Test
    public void explore() {
        AccessControlFragment screen = accessScreen();
        System.out.println("NFC enabled " + activity.isNfcReadEnabled() + " requests " + server.requests());
        Tag tag = Tag.createMockTag(new byte[]{4, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4, (byte) 0xe5, (byte) 0xf6},
                new int[]{1}, new Bundle[]{new Bundle()}, 0L);
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        controller.newIntent(intent);
        waitFor(() -> !server.punches().isEmpty(), 5000);
        System.out.println("punches " + server.punches() + " msg " + screen.messageText.getText() + " status " + screen.statusText.getText());
    }
}
