/*
 * Runs the login screen: it checks the typed email and password, hashes the password two ways and
 * posts both hashes with a device name and id to the server's login endpoint. Clicks on the OK
 * button and the password field's editor action go through listener objects holding this fragment.
 * When a dialog result reports an expired login, it opens a renew-password dialog. That dialog's
 * button clicks come back to onDialogButtonClick, which posts the change request. The host
 * activity must implement OnFragmentInteractionListener, and the context stored in onAttach is
 * used by every request.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Timer;

import app.dialog.AlertDialogClickListener;
import app.dialog.ButtonType;
import app.dialog.RenewPassDialog;
import app.dialog.RenewPassDialogListener;
import app.location.ApduCommands;
import app.location.AppUtils;
import listeners.ClickListener;
import callbacks.AnswerListener;
import callbacks.RenewPassAnswerListener;
import app.network.ApiRequest;
import androidx.appcompat.app.AlertDialog;
import es.gartetix.pgplanning.pgtime.R;

public class LoginFragment extends androidx.fragment.app.Fragment implements AlertDialogClickListener, RenewPassDialogListener {

	public OnFragmentInteractionListener listener;
	public Context context;
	public EditText m_emailText;
	public EditText m_passwordText;
	public InputMethodManager inputMgr;
	public String encryptedPassword;
	public ImageView m_logo;
	public Timer timer;
	public String m_email;
	public ProgressDialog progressDialog = null;

	public LoginFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Forcing the keyboard open here works because onCreate runs after onAttach, so
		// getActivity is already set.
		inputMgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		Button okBtn = (Button) rootView.findViewById(R.id.ok_btn);
		m_emailText = (EditText) rootView.findViewById(R.id.email);
		m_passwordText = (EditText) rootView.findViewById(R.id.password);
		
		m_logo = (ImageView) rootView.findViewById(R.id.logo_img);
		
		okBtn.setOnClickListener(new ClickListener(2, this));

		m_passwordText.setOnEditorActionListener(new EditorActionListener(0, this));
		
		return rootView;
	}

	/**
	 * Static so listener objects holding the fragment can call it. It stores the typed email in
	 * m_email before any check, so m_email holds the text even when the checks stop the login.
	 */
	public static void attemptLogin(LoginFragment loginFragment) {
		loginFragment.m_email = loginFragment.m_emailText.getText().toString();
		String password = loginFragment.m_passwordText.getText().toString();

		// The checks run in this order so that two empty fields give one combined message instead
		// of only the email message; for example, email "a@b" with an empty password reaches the
		// third check.
		if (loginFragment.m_email.isEmpty() && password.isEmpty()) {
			Toast.makeText(loginFragment.getActivity(), R.string.complete_enviar, Toast.LENGTH_LONG).show();
			return;
		}
		if (loginFragment.m_email.isEmpty()) {
			Toast.makeText(loginFragment.getActivity(), R.string.complete_user, Toast.LENGTH_LONG).show();
			return;
		}
		if (password.isEmpty()) {
			Toast.makeText(loginFragment.getActivity(), R.string.complete_pass, Toast.LENGTH_LONG).show();
			return;
		}
		
		loginFragment.inputMgr.hideSoftInputFromWindow(loginFragment.getActivity().getCurrentFocus().getWindowToken(), 0);
		
		try {
			// Each hash reads the field again and prefixes "PGP"; the first hash is also kept in
			// encryptedPassword, and both go to sendLogin. If the algorithm is missing, the error
			// is logged and no request is sent.
			loginFragment.encryptedPassword = AppUtils.hashPassword( "PGP"  + loginFragment.m_passwordText.getText().toString());
			String encryptedPassword2 = AppUtils.hashPasswordAlt( "PGP"  + loginFragment.m_passwordText.getText().toString());
			loginFragment.sendLogin(loginFragment.m_email, loginFragment.encryptedPassword, encryptedPassword2);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e("MD5Code", e.getMessage());
		}
	}
	
	@Override
	public void onAttach(Context c) {
		super.onAttach(c);

		// Kept for the device-id lookup, resource strings and request execution in sendLogin and
		// onDialogButtonClick.
		context = c;
		
		// Throwing here means listener is set for the whole time between onAttach and onDetach.
		if (c instanceof OnFragmentInteractionListener) {
			listener = (OnFragmentInteractionListener) c;
		} else {
			throw new RuntimeException(c.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public void onPause() {
		// Timer.cancel drops any task that has not run yet, so the delayed task cannot fire while
		// paused; the field is cleared so onResume starts fresh.
		if (timer != null)
			timer.cancel();
		timer = null;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any earlier timer is cancelled first so one resume never leaves two delayed tasks; the
		// new DelayedTask runs once, after 100 ms, on the timer's own thread.
		if (timer != null)
			timer.cancel();
		timer = null;
		// restart the timer with a short delay
		timer = new Timer();
		timer.schedule(new DelayedTask(1, this), 100L);
	}

	public final void sendLogin(final String email, final String password, final String password2) {
		final String dname;
		// The name is built once and cached in the shared static ApduCommands.deviceName, so later
		// logins reuse it. If the model starts with the manufacturer (case-sensitive), only the
		// model is capitalized; for example, manufacturer "acme" and model "acme X1" give
		// capitalize("acme X1"). One manufacturer, matched ignoring case, gets a fixed upper-case
		// prefix. Any other gives the capitalized manufacturer, a space and the model.
		if (ApduCommands.deviceName == null) {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			if (model.startsWith(manufacturer)) {
				ApduCommands.deviceName = ApduCommands.capitalize(model);
			} else if (manufacturer.equalsIgnoreCase("HTC")) {
				// make sure "HTC" is fully capitalized.
				ApduCommands.deviceName = "HTC " + model;
			} else {
				ApduCommands.deviceName = ApduCommands.capitalize(manufacturer) + " " + model;
			}
		}
		dname = ApduCommands.deviceName;
		try {
			String deviceid = ApduCommands.getDeviceId(context, false);
			boolean firstRegistration = ApduCommands.firstRegistration;
			String url = "https://app.example/androidPost_v5.php?function=checkLogin";

			HashMap<String, String> parameters = new HashMap<>();
			parameters.put("emailUser", email);
			parameters.put("passUser", password);
			parameters.put("passUser2", password2);
			parameters.put("idDevice", deviceid);
			// Sent as the text "true" or "false".
			parameters.put("firstRegistration", Boolean.valueOf(firstRegistration).toString());
			parameters.put("device_name", dname);

			// The answer listener receives the fragment, the email and both hashes. The start and
			// finish progress listeners are assigned before execute, so they are in place when the
			// request begins.
			ApiRequest loginRequest = ApduCommands.postRequest(url, parameters,
					new AnswerListener(this, email, password, password2, 3), new ProgressListener(this, 4));
			loginRequest.startListener = new ProgressListener(this, 2);
			loginRequest.finishListener = new ProgressListener(this, 3);

			loginRequest.execute(context);
		}
		catch (IOException e) {
			// Only an indeterminate progress dialog is dismissed and its reference cleared; the
			// server-connection error dialog with a single OK button is then shown.
			ProgressDialog pd = progressDialog;
			if (pd != null && pd.isIndeterminate()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			AppUtils.showDialog(1 , null, getParentFragmentManager(), "LoginFragment", context.getResources().getString(R.string.error_conexion_servidor), context.getResources().getString(R.string.check_data_conect), null, context.getResources().getString(R.string.ok), null);
		}
	}

	@Override
	public void onDialogResult(String tag, int mensajeID, ButtonType boton, Bundle mensajeParametros) {
		// Only message id 7 is handled; results for any other id are ignored.
		switch (mensajeID) {
		case 7:
			// login expired: offer to renew the password
			switch (boton.ordinal()) {
			case 0:
				String emailUser="" , oldPass="", oldPass2 = "";
				// A missing bundle or key leaves the email and old hashes as empty strings, and
				// the dialog is still shown.
				if (mensajeParametros != null) {
					emailUser = mensajeParametros.getString("usermail", "");
					oldPass = mensajeParametros.getString("usercred", "");
					oldPass2 = mensajeParametros.getString("usercred2", "");
				}
				
			    String positive = getString(R.string.label_accept);
			    String negative = getString(R.string.label_cancel);
			    
				String msgid = "dialogo";
				Bundle extras = null;
				RenewPassDialog alertDialogFragment = new RenewPassDialog();
		        Bundle params = new Bundle();
		        params.putString("fragment_tag", "LoginFragment");
		        // onDialogButtonClick checks for this id on the negative button and throws for any
		        // other, so the two values must match.
		        params.putInt("DIALOG_ID", 109);
		        
		        params.putString("titulo", "");
		        params.putString("user_email", emailUser);
		        params.putString("old_pass", oldPass);
		        params.putString("old_pass2", oldPass2);
				if (positive!= null)
		        	params.putString("positive_button", positive);
				else 
					params.putString("positive_button", "");
				if (negative != null) 
					params.putString("negative_button", negative);
				else
					params.putString("negative_button", "");
				params.putString("neutral_button", "");
				// Stored as the text "false", not as a boolean.
				params.putString("cancelable", new Boolean(false).toString());
				params.putBundle("extras", extras);
				alertDialogFragment.setArguments(params); 
		        alertDialogFragment.show(getParentFragmentManager(), msgid);
				break;
			case 1:
				break;
			default:
				throw new RuntimeException("Tipo de botón del FragmentAlertDialog no esperado: "+boton+" para mensajeID: DIALOGO_ID_MSG_LOGIN_EXPIRED");
			}
			break; 
		}
	}

	@Override
	public void onDialogButtonClick(final AlertDialog alertaDialogo,
            final String email, final EditText oldPass, final EditText newPassText, final EditText newPass2Text, 
            final String dialog_param_extras, final int dialog_id,  final ButtonType boton, Bundle mensajeParametros) {
		
		final Handler handler = new Handler();
		
		// Ordinal 1 dismisses only the dialog with id 109 and throws for other ids; 0 sends the
		// change request; 3 dismisses; any other value throws.
		switch (boton.ordinal()) {
		case 1:
			if (dialog_id == 109) {
				alertaDialogo.dismiss();
			}
			else throw new RuntimeException("RenewPassFragmentAlertDialog llamado desde un DIALOG_ID desconocido con boton negativo ("+dialog_id+")");
			break;
		case 0:
			String encriptar2;
			String encriptar = "";
			// The old password gets the same "PGP" prefix and the same two hash functions as at
			// login. hashPassword goes to oldPassword and hashPasswordAlt to oldPassword2,
			// matching passUser and passUser2. If hashing fails, the request is still sent with
			// the empty hashes.
			String tmpOldPass = oldPass.getText().toString();
			String newPassword = newPassText.getText().toString();
			String newPassword2 = newPass2Text.getText().toString();
			encriptar2="";
			try {
				encriptar2 = AppUtils.hashPassword( "PGP"  + tmpOldPass);
				encriptar = AppUtils.hashPasswordAlt( "PGP"  + tmpOldPass);
			} catch (NoSuchAlgorithmException e1) {
				// the hashes stay empty
			}
			final String encryptedOldPass1 = encriptar2;
			final String encryptedOldPass2 = encriptar;
			
			String url = "https://app.example/androidPost_v5.php?function=changeAdminPassword";
			HashMap<String,String> parameters = new HashMap<>();
			parameters.put("emailUser", email);
			parameters.put("oldPassword", encryptedOldPass1);
			parameters.put("oldPassword2", encryptedOldPass2);
			parameters.put("plainNewPassword", newPassword);
			parameters.put("plainNewPassword2", newPassword2);
				
			// The dialog is not dismissed here; it is passed to the answer listener together with
			// the fragment.
			ApiRequest loginRequestTemp = ApduCommands.postRequest(url , parameters,
					new RenewPassAnswerListener(this, alertaDialogo, 9, false), new ProgressListener(this, 5));
			loginRequestTemp.startListener = new ProgressListener(this, 0);
			loginRequestTemp.finishListener = new ProgressListener(this, 1);
			loginRequestTemp.execute(context);
			break;
		case 3:
			alertaDialogo.dismiss();
			break;
		default:
			throw new RuntimeException("Tipo de botón del RenewPassFragmentAlertDialog no esperado: "+boton+" para mensajeID: ("+dialog_id+")");
		}
	}
}
