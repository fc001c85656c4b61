/*
 * Fills the fragment's access-control result screen from one AccessValidation, then schedules its
 * reset. It tells apart four outcomes: no result, a denied result, a granted result without a file
 * id, and a granted result whose employee is looked up in the file's group. Only the last, when
 * the employee is found, shows name, photo, greeting, punch type and time. Sounds play only when
 * resetStatus is true and the configuration enables access sounds. It must run on the UI thread,
 * since it touches views and opens dialogs; a UiFixTask then gets the same data on a separate
 * thread.
 */
package app.accesscontrol;

import app.access.AccessError;
import app.access.AccessValidation;
import app.location.UiFixTask;
import app.model.Employee;
import app.model.Incidence;
import app.support.CancelClickListener;
import es.gartetix.pgplanning.pgtime.R;
import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public final class ResultLayoutTask implements Runnable {
    public final AccessControlFragment owner;
    public final AccessValidation result;
    /**
     * Gates every sound below; with false the screen is updated without sound.
     */
    public final boolean resetStatus;

    public ResultLayoutTask(AccessControlFragment context, AccessValidation result, boolean resetStatus) {
        this.owner = context;
        this.result= result;
        this.resetStatus = resetStatus;
    }

    @Override
    public final void run() {
        AccessControlFragment context = owner;
        Incidence i = null;
        Employee employee = null;
        // The 4000 ms value is kept for the null and denied cases; every granted branch lowers it
        // to 2000 ms before scheduleReset.
        int delay = 4000;	// Tiempo que se muestra la pantalla de resultado
        if (result != null) {
            if (result.isAccessGranted()) {
                // A granted result with no file id cannot be matched to an employee and falls
                // through to the unknown-employee dialog.
                Integer fileId = result.fileId;
                if (fileId != null) {
                    // Se busca el resultado entre los trabajadores del fichero
                    int userId = result.employeeId;
                    // Linear search of the file's group by employee id; the first entry with the
                    // same id wins. A missing or empty group leaves employee null.
                    if (context.employees.groups.get(fileId) != null) {
                        ArrayList list = context.employees.getGroup(fileId);
                        if (list != null && !list.isEmpty()) {
                            int size = list.size();
                            for (int index = 0; index < size; index++) {
                                Employee candidate = (Employee) list.get(index);
                                if (candidate.id == userId) {
                                    employee = candidate;
                                    break;
                                }
                            }
                        }
                    }
                    if(employee!=null) {
                        // Mostrar los datos
                        if(resetStatus && context.config != null &&
                                context.config.file != null &&
                                context.config.file.accessSound)
                            context.playSound(context.acceptSoundId);
                        // A non-empty photoBase64 on the fragment takes priority. A decode that
                        // throws falls back to the generic identified icon, which the other two
                        // branches also use whether or not the employee has a photo URL.
                        if(context.photoBase64!=null && !context.photoBase64.isEmpty()) {
                            try {
                                byte[] decodedString = Base64.decode(context.photoBase64, Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                context.resultImage.setImageBitmap(bitmap);
                            } catch (Exception ex) {
                                context.resultImage.setImageResource(R.drawable.ic_identificados);
                            }
                        }
                        else if(employee.photoUrl!=null) {
                            // Poner una imagen simbólica
                            context.resultImage.setImageResource(R.drawable.ic_identificados);
                        } else {
                            // Poner una imagen simbólica
                            context.resultImage.setImageResource(R.drawable.ic_identificados);
                        }
                        String incidenceMsg = "";
                        int incId = result.incidence;
                        // An incidence id of 0 means none. Otherwise the incidence name is
                        // appended after a space, e.g. greeting "Welcome" and incidence "Medical"
                        // give "Welcome Medical".
                        if(incId!=0) {
                            i = Incidence.findById(result.fileId, incId, context.incidences);
                            incidenceMsg = " " + i.name;
                        }
                        context.resultImage.setVisibility(View.VISIBLE);
                        context.nameText.setText(employee.name);
                        // A null or empty greeting falls back to the punch type's label, so the
                        // incidence suffix appears in both cases.
                        context.messageText.setText((result.greetingMsg==null || result.greetingMsg.isEmpty()) ?
                                result.punch.getLabel(context.activityContext) + incidenceMsg: result.greetingMsg + incidenceMsg);

                        Context networkContext = context.activityContext;
                        // The punch type's position in its enum picks the status text: 0 gives the
                        // enter action, 1 the exit action, and any other the unknown-punch text.
                        // Reordering that enum changes what is shown.
                        int idx = result.punch.ordinal();
                        String actionStatus = (idx == 0 ? networkContext.getString(R.string.enterprise_time_clock_confirm_enter_action) :
                                            (idx == 1 ? networkContext.getString(R.string.enterprise_time_clock_confirm_exit_action) :
                                            networkContext.getString(R.string.enterprise_time_clock_unknown_punch_action)));
                        context.statusText.setText(actionStatus);
                        // The status colour comes from the result's getColor2 rather than a fixed
                        // colour.
                        context.statusText.setTextColor(result.getColor2(context.activityContext));

                        // Mostrar la hora
                        String timeString = "";
                        try {
                            // The reply's time string is reparsed into the short format. If
                            // parsing fails, the time part stays empty and the punch is still
                            // shown.
                            Date timeObject = AccessControlFragment.TIME_FORMAT.parse(result.time);
                            timeString = AccessControlFragment.SHORT_TIME_FORMAT.format(timeObject);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The date comes from the device clock at display time, not from the
                        // result.
                        String dateString = AccessControlFragment.DATE_FORMAT.format(new Date());
                        String info = context.getResources().getString(R.string.barcode_punch_done_format_str, timeString, dateString);
                        context.dateText.setText(info);
                        context.resultLayout.setVisibility(View.VISIBLE);
                        context.resultDetailsLayout.setVisibility(View.VISIBLE);
                    } else {
                        // File found but no matching employee in the local group: the error sound
                        // plays and the not-synchronized dialog opens. The result layouts are not
                        // made visible here.
                        if(resetStatus && context.config != null && context.config.file != null &&
                                context.config.file.accessSound) context.playSound(context.errorSoundId);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());
                        builder.setTitle(R.string.employee_not_synced_title);
                        builder.setMessage(R.string.barcode_warning_dialog_not_synchronized_employee);
                        CancelClickListener cancelClickListener = new CancelClickListener(6);
                        builder.setPositiveButton(R.string.dialog_ok, cancelClickListener);
                        builder.create().show();
                    }
                    // Set for both the found and not-found employee cases.
                    delay = 2000;	// Tiempo que se muestra la pantalla de resultado
                } else {
                    // Granted without a file id: the error sound plays and the unknown-employee
                    // dialog opens, again with the shorter delay.
                    if(resetStatus && context.config != null &&
                            context.config.file != null &&
                            context.config.file.accessSound) context.playSound(context.errorSoundId);
                    // No se identifica el personal
                    AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());
                    builder.setTitle(R.string.employee_unknown_title);
                    builder.setMessage(R.string.barcode_warning_dialog_unknown_employee);
                    CancelClickListener cancelClickListener = new CancelClickListener(7);
                    builder.setPositiveButton(R.string.dialog_ok, cancelClickListener);
                    builder.create().show();
                    delay = 2000;
                }
            } else {
                // Denied: an unknown NFC code plays the reject sound, and every other error plays
                // the generic error sound. The error label becomes the name line and the result's
                // response label becomes the message line. Both are read without null checks, so a
                // denied result must carry both.
                AccessError error = result.error;
                if (resetStatus && context.config != null && context.config.file != null &&
                        context.config.file.accessSound) {
                    context.playSound((error == AccessError.NFC_CODE_UNKNOWN) ? context.rejectSoundId : context.errorSoundId);
                }
                context.resultImage.setVisibility(View.VISIBLE);
                context.resultImage.setImageResource(R.drawable.ic_sin_identificar);
                context.nameText.setText(error.getLabel(context.activityContext));
                context.messageText.setText(result.response.getLabel(context.activityContext));
                context.statusText.setText(R.string.barcode_punch_done_format_empty);
                context.statusText.setTextColor(context.getResources().getColor(R.color.link_color));
                context.resultLayout.setVisibility(View.VISIBLE);
                context.resultDetailsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // No result at all, as when the reply could not be parsed: empty name, the
            // unknown-response text and the error sound.
            if (resetStatus && context.config != null && context.config.file != null &&
                    context.config.file.accessSound) context.playSound(context.errorSoundId);
            context.resultImage.setVisibility(View.VISIBLE);
            context.resultImage.setImageResource(R.drawable.ic_sin_identificar);
            context.nameText.setText("");
            context.messageText.setText(R.string.enterprise_time_clock_response_unknown_description);

            context.statusText.setText(R.string.barcode_punch_done_format_empty);
            context.statusText.setTextColor(context.getResources().getColor(R.color.link_color));

            context.resultLayout.setVisibility(View.VISIBLE);
            context.resultDetailsLayout.setVisibility(View.VISIBLE);
        }

        // Every path schedules the reset, with 2000 or 4000 ms as chosen above.
        context.scheduleReset(delay, false);

        String visibilidad = (context.resultLayout.getVisibility() == View.VISIBLE) ? "visible" : "invisible";
        Log.d("LayoutResultado", "El result_layout es " + visibilidad);
        String dbg_str = (context.resultDetailsLayout.getVisibility() == View.VISIBLE) ? "visible" : "invisible";
        Log.d("LayoutResultado", "El result_data_layout es " + dbg_str);
        // The photo string is read from the fragment now and handed to the thread, together with
        // the employee and incidence found above; either of those may be null.
        UiFixTask task = new UiFixTask(context, result, context.photoBase64, employee, i);
        Thread thread = new Thread(task);
        thread.start();
    }
}
