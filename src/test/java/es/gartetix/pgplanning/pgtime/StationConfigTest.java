package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.config.CompanySelectorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StationConfigTest extends AppTestSupport {

    @Test
    public void probe() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null, 5000));
        Fragment login = a.getSupportFragmentManager().findFragmentByTag("LoginFragment");
        ((EditText) login.getView().findViewById(R.id.email)).setText("admin@norte.example");
        ((EditText) login.getView().findViewById(R.id.password)).setText("Admin2024");
        login.getView().findViewById(R.id.ok_btn).performClick();
        boolean ok = waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("CompanySelector") != null, 10000);
        System.out.println("SECTION " + a.currentSection + " frags " + a.getSupportFragmentManager().getFragments());
        assertTrue(ok);
    }
}
