/*
 * Starts MainActivity on an unconfigured station and drives its login section. It covers a good
 * login that reaches the company selector, the toasts for empty fields, a server refusal submitted
 * from the keyboard, and renewal of an expired password through two dialogs. openLogin is the
 * shared entry: it waits for LoginFragment and its timer to clear, then pauses and resumes to
 * check that the timer runs again without showing any dialog, and it records the dialog count in
 * shown. type and loginWithButton fill the fields as a user would, and
 * assertReachesCompanySelector checks the selector and its list of companies.
 */
package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.config.CompanySelectorFragment;
import app.dialog.RenewPassDialog;
import app.dialogs.LoginFragment;
import app.model.Company;

/** J2 login and J3 renewal of an expired admin password, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * Set by openLogin; every helper reads it.
     */
    private MainActivity main;
    /**
     * The number of dialogs shown when openLogin returns; later checks compare against it to prove
     * no new dialog appeared.
     */
    private int shown;

    private LoginFragment openLogin() {
        // The overlay permission was granted when the app first asked for it (StartTest covers the asking).
        ShadowSettings.setCanDrawOverlays(true);
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        assertTrue("the login section shows", waitFor(() -> section() instanceof LoginFragment, 5000));
        LoginFragment login = (LoginFragment) section();
        // The fragment clears its timer once the timer has run; waiting for that, plus a 400 ms
        // pause, makes sure its work is done before dialogs are counted.
        assertTrue(waitFor(() -> login.timer == null, 3000));
        waitFor(() -> false, 400);
        // Back to the app with the screen laid out: the escape-from-error timer (DelayedTask 1,
        // TaskRunnable 18) runs again, finds the login shown and leaves it be.
        shown = ShadowDialog.getShownDialogs().size();
        // Pausing and resuming sets a new timer, which is asserted non-null right away and then
        // waited out like the first.
        controller.pause().resume();
        assertNotNull(login.timer);
        assertTrue(waitFor(() -> login.timer == null, 3000));
        waitFor(() -> false, 400);
        // An unchanged count proves the resumed timer showed nothing over the login.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        return login;
    }

    private Fragment section() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void type(LoginFragment login, String email, String password) {
        for (EditText field : new EditText[] {login.m_emailText, login.m_passwordText}) {
            // Each field gets real focus and is also recorded as the activity's focused view
            // before its text is set, so code that reads the focused view sees this field.
            field.requestFocus();
            shadowOf(main).setCurrentFocus(field); // Robolectric's activity keeps its own focus record
            // The email field receives the email and the other field the password.
            field.setText(field == login.m_emailText ? email : password);
        }
    }

    private void loginWithButton(LoginFragment login, String email, String password) {
        type(login, email, password);
        login.getView().findViewById(R.id.ok_btn).performClick();
    }

    private static String messageOf(Dialog dialog) {
        // Reads the AlertDialog's message through its standard android.R.id.message TextView.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void assertReachesCompanySelector(String... companyNames) {
        assertTrue("station configuration shows", waitFor(() -> section() instanceof CompanySelectorFragment, 5000));
        // The currentSection value 2 is what the activity sets while the company selector shows.
        assertEquals(2, main.currentSection);
        SpinnerAdapter companies = ((CompanySelectorFragment) section()).companySpinner.getAdapter();
        // Index 0 is a placeholder row, so the adapter holds one more row than the names, and name
        // i sits at position i + 1. Two names mean three rows.
        assertEquals(companyNames.length + 1, companies.getCount()); // first the "choose a company" row
        for (int i = 0; i < companyNames.length; i++) {
            assertEquals(companyNames[i], ((Company) companies.getItem(i + 1)).name);
        }
    }

    @Test
    public void goodLoginReachesStationConfigurationWithTheUsersCompanies() throws Exception {
        LoginFragment login = openLogin();
        loginWithButton(login, "admin@norte.example", "Admin2024");
        ProgressDialog progress = login.progressDialog;
        // The progress dialog is already showing right after the click, before the server answers.
        assertTrue("the progress dialog shows", progress != null && progress.isShowing());
        assertReachesCompanySelector("Norte", "Sur");
        // Once the selector shows, the fragment has dismissed the dialog and cleared its reference
        // to it.
        assertNull("the progress dialog is gone", login.progressDialog);
        assertFalse(progress.isShowing());
        assertEquals("admin@norte.example", main.loggedUser.email);
        // The logged user's token must be known to the server as a station entry.
        assertNotNull(server.station(main.loggedUser.loginToken));
    }

    @Test
    public void emptyFieldsAskForThemAndAWrongPasswordIsRefusedByEnter() throws Exception {
        LoginFragment login = openLogin();
        EditText password = login.getView().findViewById(R.id.password);
        // Fields are checked before anything is sent. Both empty, only the email empty and only
        // the password empty each give their own toast.
        loginWithButton(login, "", "");
        assertEquals(main.getString(R.string.complete_enviar), ShadowToast.getTextOfLatestToast());
        loginWithButton(login, "", "Admin2024");
        assertEquals(main.getString(R.string.complete_user), ShadowToast.getTextOfLatestToast());
        loginWithButton(login, "admin@norte.example", "");
        assertEquals(main.getString(R.string.complete_pass), ShadowToast.getTextOfLatestToast());
        // An unchanged dialog count shows that no progress or server dialog appeared for the
        // empty-field attempts.
        assertEquals("nothing is sent", shown, ShadowDialog.getShownDialogs().size());

        type(login, "admin@norte.example", "Admin2025");
        // The keyboard's done action on the password field submits the form just like the button.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("the refusal shows", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.login_wrong_credentials_msg), messageOf(refusal));
        // A refusal leaves no progress dialog behind.
        assertNull(login.progressDialog);
        ((AlertDialog) refusal).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false, 300);
        assertFalse(refusal.isShowing());
        // The same fragment instance with section 1 means the login was not replaced and no user
        // was set.
        assertTrue("still on login", section() == login && main.currentSection == 1);
        assertNull(main.loggedUser);
    }

    @Test
    public void expiredPasswordIsRenewedThroughTheDialogsAndTheNewOneLogsIn() {
        LoginFragment login = openLogin();
        loginWithButton(login, "caducado@norte.example", "Caduca2020");
        // The expired account first gets a prompt whose message is password_expired_msg; its
        // positive button opens RenewPassDialog.
        assertTrue("dialog 7 offers the renewal", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && main.getString(R.string.password_expired_msg).equals(messageOf(ShadowDialog.getLatestDialog())), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the renewal form shows", waitFor(() -> renewal() != null && renewal().getDialog() != null, 3000));
        RenewPassDialog form = renewal();
        // The accept button's enabled state reflects the form's validation and is updated as each
        // field changes.
        Button accept = ((AlertDialog) form.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        form.oldPassEdit.setText("Caduca2020");
        form.newPassEdit.setText("caduca2026");
        form.confirmPassEdit.setText("caduca2026");
        // The new password and its confirmation match, but they have no uppercase letter.
        assertFalse("a new password without an uppercase letter is refused", accept.isEnabled());
        form.oldPassEdit.setText("Caduca2021");
        form.newPassEdit.setText("Caduca2026");
        form.confirmPassEdit.setText("Caduca2026");
        // The new pair is now valid, but the old password differs from the current one.
        assertFalse("a wrong old password is refused", accept.isEnabled());
        form.oldPassEdit.setText("Caduca2020");
        // Correcting only the old password enables accept, so all the checks now pass together.
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertTrue("the server stores the new password",
                waitFor(() -> "Caduca2026".equals(server.renewedPasswords().get("caducado@norte.example")), 5000));
        assertTrue("the form closes and the change is told", waitFor(() -> renewal() == null
                && main.getString(R.string.renewal_pass_changed).equals(messageOf(ShadowDialog.getLatestDialog())), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // The renewed password now logs in, and this account lists a single company.
        loginWithButton(login, "caducado@norte.example", "Caduca2026");
        assertReachesCompanySelector("Norte");
    }

    /**
     * Searches every fragment of the manager, since the form is a dialog fragment and not in
     * content_frame; returns null when it is not attached.
     */
    private RenewPassDialog renewal() {
        return (RenewPassDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RenewPassDialog).findFirst().orElse(null);
    }
}
