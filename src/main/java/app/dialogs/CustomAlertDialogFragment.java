/*
 * Builds the popup shown after an access validation, which the user cannot cancel. onAttach stores
 * the host context and listener, and onCreate reads the validation, encoded photo, employee and
 * incidence from the arguments. onCreateDialog then inflates the custom layout and fills it along
 * one of five paths: unrecognised card, access refused, picture not captured, employee mismatch or
 * accepted punch. Each path also picks an auto-close delay, after which a Timer runs a
 * DelayedTask. The app-wide dialogShowing flag on AppContext is raised when the dialog is built
 * and lowered on cancel or dismiss, and DialogShowListener rewires the positive button once the
 * dialog is shown.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.access.AccessResponse;
import app.access.AccessValidation;
import app.location.AppUtils;
import app.model.Incidence;
import app.model.Employee;
import app.support.CancelClickListener;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class CustomAlertDialogFragment extends DialogFragment {

	/**
	 * Host activity, set in onAttach; onCancel reports to it.
	 */
	public OnCustomFragmentAlertDialogClickListener listener;
	
	/**
	 * Shared by every instance; timeWithSecondsFormat parses the validation time and timeFormat
	 * reformats it, e.g. 08:05:30 becomes 08:05.
	 */
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Formats the device's current date for the date line, not any date carried by the validation.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	public static final SimpleDateFormat timeWithSecondsFormat = new SimpleDateFormat("HH:mm:ss");

	public TextView titleText;
	public TextView timeText;
	public TextView subtitleText;
	public TextView hintText;
	public TextView tvFecha;
	public ImageView imageView; //The employee picture

	/**
	 * Kept in a field so that a later onCreateDialog call can cancel the timer left by an earlier
	 * one.
	 */
	public Timer t_closeAutomatically;

	/**
	 * Set in onAttach and used by the builder, the labels and the colours, so onCreateDialog
	 * relies on onAttach having run first.
	 */
	public Context context;
	public AccessValidation validation;
	public String encodedImage;
	public Employee empleado;
	public Incidence incidencia;

	/**
	 * Empty constructor so the framework can re-create the fragment; data travels through the
	 * arguments Bundle instead.
	 */
	public CustomAlertDialogFragment() {
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// Read the arguments
		if (getArguments() != null) {
			// A missing key leaves its field null; with no arguments at all, validation stays null
			// and the unrecognised-card view is shown.
			validation = getArguments().getParcelable("validationObj");
			encodedImage = getArguments().getString("encodedImage");
			empleado = getArguments().getParcelable("empleado");
			incidencia = getArguments().getParcelable("incidencia");

		}
	}

	@Override
	  public final Dialog onCreateDialog(Bundle savedInstanceState) {
		
	       AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
	       
	       //Force title template to empty, erase default app template, so our own values are used
	       builder.setTitle("");
	       
	       //Not cancelable, the dialog is only closed using one of the provided buttons
	       builder.setCancelable(false);

	       // DialogFragment applies its own cancelable flag to the dialog it wraps, so this call,
	       // not the builder's, is what stops back presses and outside touches from closing it.
	       setCancelable(false);
	       
	       
	       LayoutInflater i = getActivity().getLayoutInflater();

	       // Java's definite-assignment check holds because each of the five branches sets it:
	       // 2000 ms for an accepted punch and 4000 ms for every denial.
	       int closeAutomaticallyDelay;

	       View customView = i.inflate(R.layout.custom_alert_layout, null);
	       builder.setView(customView);
	       
	       imageView = (ImageView) customView.findViewById(R.id.imageView);
	       RelativeLayout mainView = (RelativeLayout) customView.findViewById(R.id.rl_mainLayout);
	       titleText = (TextView) customView.findViewById(R.id.tv_dialogText);
	       LinearLayout subtitleLayout = (LinearLayout) customView.findViewById(R.id.ll_subtitleLayout);
	       subtitleText = (TextView) customView.findViewById(R.id.tv_subtitleText);
	       hintText = (TextView) customView.findViewById(R.id.tv_hint);
	       tvFecha = (TextView) customView.findViewById(R.id.tv_fechaHora);
	       timeText = (TextView) customView.findViewById(R.id.tv_hora);

	       //Set fonts
	       titleText.setTypeface(AppUtils.getTypeface(context));
	       timeText.setTypeface(AppUtils.getTypeface(context));
	       
	       
	       //Initial data loading
			this.imageView.setVisibility(View.INVISIBLE); //Hide by default
			// Clears every field first so each branch fills only what it needs; the image stays
			// hidden unless a branch shows it.
			this.hintText.setText("");
			this.subtitleText.setText("");
			this.tvFecha.setText("");
			this.titleText.setText("");
	       
	       if (validation != null) {
				
				if (validation.isAccessGranted()) {
					
					// A null fileId is treated as a denial even though access was granted, and it
					// gets its own hint about the missing picture.
					if (validation.fileId != null) {
						
						// Granted access is still refused when no employee was passed, or when the
						// validated employee id differs from the passed employee's id.
						if (empleado == null || validation.employeeId != empleado.id) {
							this.imageView.setVisibility(View.VISIBLE);
							this.imageView.setImageResource(R.drawable.wrong_emp);
							this.hintText.setText(R.string.wrong_emp);
							this.subtitleText.setText(AccessResponse.ACCESO_DENEGADO.getLabel(context));
							this.titleText.setText(R.string.error_popup_denied_title);
							this.titleText.setTextColor(getResources().getColor(R.color.RedText));
							
							closeAutomaticallyDelay = 4000;
						}
						else {
							
							//Load image
							if (!encodedImage.isEmpty()) {
								byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
								Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
								imageView.setImageBitmap(decodedByte);
							}
							else if (empleado.photoUrl != null) {
								imageView.setImageResource(R.drawable.ic_person_green);
							}
							else {
								imageView.setImageResource(R.drawable.ic_person_green);
							}
							
							//Set incidence name (0: no incidence)
							String incidenceName = "";
							// Zero means no incidence; the name is appended with a leading space
							// only when the ids match, e.g. incidence 5 with incidencia.id 5
							// appends a space and that incidence's name.
							if (validation.incidence != 0) {
								if (incidencia != null && validation.incidence == incidencia.id) {
									incidenceName = " " + incidencia.name;
								}
							}

							this.imageView.setVisibility(View.VISIBLE);
							this.hintText.setText(empleado.name);
							// A non-empty greeting replaces the punch label, and the incidence
							// suffix is added in either case.
							this.subtitleText.setText(((validation.greetingMsg != null && !validation.greetingMsg.isEmpty()) ? validation.greetingMsg : validation.punch.getLabel(context)) + incidenceName);
							// The title string is picked by punch ordinal: 0 selects the first
							// resource, 1 the second, and any other ordinal the third.
							int ordinal = validation.punch.ordinal();
							this.titleText.setText(ordinal != 0 ? ordinal != 1 ? context.getString(2131820867) : context.getString(2131820868) : context.getString(2131820866));
							this.titleText.setTextColor(validation.getColor2(context));
							
							//Time and date
							
							//Time
							String timeString = "";
							// On a parse failure the trace is printed and timeString stays empty,
							// so the time slot of the date line is blank.
							try {
								Date dt = timeWithSecondsFormat.parse(validation.time);
								timeString = timeFormat.format(dt);
							} catch (ParseException e) {
								e.printStackTrace();
							} //Format to 24H format
							
							//Date
							Date date = new Date();
							String currentDate = dateFormat.format(date);
							
							// The format's first placeholder gets the time and the second gets
							// today's date.
							this.tvFecha.setText(getResources().getString(R.string.current_time_format, timeString, currentDate));
							
							closeAutomaticallyDelay = 2000;
						}
						
						
					}
					else { //Employee picture not captured

						this.imageView.setVisibility(View.VISIBLE);
						this.imageView.setImageResource(R.drawable.wrong_emp);
						this.hintText.setText(R.string.emp_image_not_captured);
						this.subtitleText.setText(AccessResponse.ACCESO_DENEGADO.getLabel(context));
						this.titleText.setText(R.string.error_popup_denied_title);
						this.titleText.setTextColor(getResources().getColor(R.color.RedText));
						
						closeAutomaticallyDelay = 4000;
					}
						
				}
				else { //Access not granted
					// Refused access shows the validation's error label as the hint and its
					// response label as the subtitle.
					this.imageView.setVisibility(View.VISIBLE);
					this.imageView.setImageResource(R.drawable.wrong_emp);
					
					this.hintText.setText(validation.error.getLabel(context));
					this.subtitleText.setText(validation.response.getLabel(context));
					this.titleText.setText(R.string.error_popup_denied_title);
					this.titleText.setTextColor(getResources().getColor(R.color.RedText));
					
					closeAutomaticallyDelay = 4000;
				}
				
			}
			else {
				// A missing validation object is shown as an unrecognised card.
				this.imageView.setVisibility(View.VISIBLE);
				this.imageView.setImageResource(R.drawable.wrong_emp);
				this.hintText.setText("");
				this.subtitleText.setText(R.string.unrecognized_card_with_subtitle);
				this.titleText.setText(R.string.error_popup_denied_title);
				this.titleText.setTextColor(getResources().getColor(R.color.RedText));
				
				closeAutomaticallyDelay = 4000;
			}
			
			//If timer running for any reason cancels it
			if (t_closeAutomatically != null)
				t_closeAutomatically.cancel();
			
			// Timer.cancel only discards tasks that have not run yet, so cancelling first keeps
			// two auto-close tasks from firing for the same fragment.
			t_closeAutomatically = null;
			t_closeAutomatically = new Timer();
			// The task is built with code 2 and this fragment, and it runs on the Timer's own
			// background thread once the delay has passed.
			t_closeAutomatically.schedule(new DelayedTask(2, this), closeAutomaticallyDelay);

	       // The listener given here is replaced once the dialog is shown, when DialogShowListener
	       // sets a new OnClickListener on this button.
	       builder.setPositiveButton(R.string.cancel, new CancelClickListener(3));

		   // getActivity() may be null, or its application may not be an AppContext, so the
		   // context from onAttach is tried next and a second failure is ignored.
		   try {
			   ((AppContext)getActivity().getApplicationContext()).dialogShowing = true;
		   } catch (Exception e) {
			   try {
				   ((AppContext)context.getApplicationContext()).dialogShowing = true;
			   } catch (Exception ex) {
			   }
		   }

		   Dialog dialog = builder.create();
	       
            // Kind 0 makes DialogShowListener wire the positive button after showing, when the
            // dialog's buttons exist.
            dialog.setOnShowListener(new DialogShowListener(this, 0));

	       
	       return dialog;
	
	  }

	
	
	   /*
		 * Saves the context and links the hosting activity as listener
		 */
		@Override
		public final void onAttach(Context activity) {
			super.onAttach(activity);
			
			context = activity;
			
			// A host without the callback interface fails here at attach time rather than later at
			// the first cancel.
			if (activity instanceof OnCustomFragmentAlertDialogClickListener) {
				listener = (OnCustomFragmentAlertDialogClickListener) activity;
			}
			else {
				throw new RuntimeException(activity.toString()  + " must implement OnCustomFragmentAlertDialogClickListener");
			}
		}
		

	   
	   
	   @Override
	public final void onCancel(DialogInterface dialog) {
	    	
		   // Lowers the flag with the same two-step fallback used in onCreateDialog, then reports
		   // a cancel with no dialog reference.
		   try {
			   ((AppContext)getActivity().getApplicationContext()).dialogShowing = false;
		   } catch (Exception e) {
			   try {
				   ((AppContext)context.getApplicationContext()).dialogShowing = false;
			   } catch (Exception ex) {
			   }
		   }
		   listener.onDialogResult(null, true);
		}
		
		@Override
		public final void onDismiss(DialogInterface dialog) {
			// A cancelled dialog is also dismissed, so the flag can be lowered twice, which leaves
			// it false either way.
			super.onDismiss(dialog);

			try {
				((AppContext)getActivity().getApplicationContext()).dialogShowing = false;
			} catch (Exception e) {
				try {
					((AppContext)context.getApplicationContext()).dialogShowing = false;
				} catch (Exception ex) {
				}
			}
		}

}
