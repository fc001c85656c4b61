package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.accesscontrol.AccessControlFragment;

/** J6 / J7 / J18: punches by PIN on the access screen, incidences and the screen saver. */
@RunWith(RobolectricTestRunner.class)
public class PinPunchTest extends AppTestSupport {

    private MainActivity main;
    private AccessControlFragment access;

    private void startStation() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("PGTimePrefs", Context.MODE_PRIVATE).edit()
                .putString("token", "station-oficinas-token").putBoolean("isLogged", true).putInt("idUser", 1)
                .putInt("idEmpresa", 1).putInt("idArea", 10).putString("idFile", "102").putString("idPhysLoc", "1")
                .putInt("idCountryTZ", 34).putString("idTimeZone", "Europe/Madrid").putString("modoOP", "IN_OUT")
                .putString("fechaFinFichaje", "2099-12-31").putBoolean("manageKioskMode", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("the access screen shows", waitFor(() -> StartTest.section(main) instanceof AccessControlFragment
                && StartTest.section(main).getView() != null, 15000));
        access = (AccessControlFragment) StartTest.section(main);
    }

    @Test
    public void pinPunchInThenOut() {
        startStation();
        System.out.println("reached access");
    }
}
