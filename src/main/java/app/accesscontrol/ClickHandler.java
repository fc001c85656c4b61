/*
 * Handles keypad and action-button clicks on the access-control screen. The mode picks the
 * button's job, and value holds the digit for digit keys. Each case edits the PIN, starts an
 * access or opens the options dialog, and sets three flags: check asks whether the code just
 * became complete, querySelection marks the click as user activity, and enter means an access
 * started. After the switch, the PIN is matched against the employee codes when several entries
 * are configured. The operation mode is then reloaded and the access buttons are refreshed, and
 * the flags decide whether idle timers are refreshed or the screen-saver timer is cancelled.
 */
package app.accesscontrol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.location.AppUtils;
import app.model.FixedStationConfig;
import app.model.OperationMode;
import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;
import belrazo.BelraZo;
import belrazo.MultiOptionItem;
import belrazo.SeparatorItem;
import util.StringUtil;

import java.util.ArrayList;

public final class ClickHandler implements View.OnClickListener {
    public final AccessControlFragment screen;
    public final int mode;
    public final int value;

    public ClickHandler(AccessControlFragment accessFragment, int mode, int value) {
        this.screen = accessFragment;
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        boolean enter;
        boolean check;
        boolean querySelection;
        AccessControlFragment accessFragment = this.screen;
        // PIN length before this click; it is compared with the length after the switch to see the
        // code reaching or leaving four digits.
        int length = accessFragment.pinInput.getText().length();
        switch(StringUtil.ordinal(this.mode)) {
            case 0:
                if(accessFragment.config.file.keyboardSound) accessFragment.playSound(accessFragment.keySoundId);
                int itemId = accessFragment.pinInput.getText().length();
                // Removes the last character and leaves an empty field unchanged; the earlier
                // match is dropped because the code changed.
                if(itemId>0) accessFragment.pinInput.getText().delete(itemId-1, itemId);
                accessFragment.selectedFile = null;
                check = true;
                querySelection = true;
                enter = false;
                break;
            case 1:
                if(accessFragment.config.file.keyboardSound) accessFragment.playSound(accessFragment.keySoundId);
                accessFragment.pinInput.setText("");
                // Cases 1 and 2 behave the same: they clear the PIN and reset the incidence
                // selection, passing whether the current selection is allowed.
                accessFragment.resetIncidenceSelection(true, accessFragment.config.isIdAllowed(accessFragment.selectedFile));
                check = false;
                querySelection = true;
                enter = false;
                break;
            case 2:
                if(accessFragment.config.file.keyboardSound) accessFragment.playSound(accessFragment.keySoundId);
                accessFragment.pinInput.setText("");
                accessFragment.resetIncidenceSelection(true, accessFragment.config.isIdAllowed(accessFragment.selectedFile));
                check = false;
                querySelection = true;
                enter = false;
                break;
            case 3:
                // Starts an in/out access only when location is not required or the tracker has a
                // fix; otherwise it shows the gate-closed toast. Cases 4 and 5 apply the same rule
                // for entries and exits but show no toast.
                if(!accessFragment.config.file.useLocation || accessFragment.locationTracker.hasFix) {
                    accessFragment.startAccess(OperationMode.ENTRADAS_SALIDAS, null, null);
                    enter = true;
                    check = false;
                    querySelection = false;
                    break;
                }
                Toast.makeText(accessFragment.activityContext, R.string.access__gate_closed, Toast.LENGTH_LONG).show();
                check = false;
                querySelection = true;
                enter = false;
                break;
            case 4:
                if(!accessFragment.config.file.useLocation || accessFragment.locationTracker.hasFix) {
                    accessFragment.startAccess(OperationMode.ENTRADAS, null, null);
                    enter = true;
                    check = false;
                    querySelection = false;
                    break;
                }
                enter = false;
                check = false;
                querySelection = true;
                break;
            case 5:
                if(!accessFragment.config.file.useLocation || accessFragment.locationTracker.hasFix) {
                    accessFragment.startAccess(OperationMode.SALIDAS, null, null);
                    enter = true;
                    check = false;
                    querySelection = false;
                    break;
                }
                enter = false;
                check = false;
                querySelection = true;
                break;
            case 6:
                if(accessFragment.config.file.keyboardSound) accessFragment.playSound(accessFragment.keySoundId);
                // Appends the digit this key was built with.
                accessFragment.pinInput.getText().append(""+this.value);
                check = true;
                querySelection = true;
                enter = false;
                break;
            case 7:
                if(accessFragment.config.file.keyboardSound) accessFragment.playSound(accessFragment.keySoundId);
                ArrayList items = new ArrayList();
                items.add(new SeparatorItem(accessFragment.activityContext.getString(R.string.dialog__title)));
                // Kiosk mode offers the plan and schedule options with ids 5 and 8, and other
                // modes offer the member options with ids 4 and 9. In both cases the plan entry
                // needs kiosk management enabled, and option 11 appears only when NFC reading is
                // enabled.
                if(accessFragment.config.isKioskMode()) {
                    if(accessFragment.config.prefs.isKioskManagementEnabled()) items.add(new MultiOptionItem(accessFragment.activityContext, 5, R.drawable.ic_plan, R.string.dialog__plan, R.string.dialog__plan_msg));
                    items.add(new MultiOptionItem(accessFragment.activityContext, 8, R.drawable.ic_reports, R.string.dialog__schedule, R.string.dialog__schedule_msg));
                }
                else {
                    if(accessFragment.config.prefs.isKioskManagementEnabled()) items.add(new MultiOptionItem(accessFragment.activityContext, 4, R.drawable.ic_my_plan, R.string.dialog__plan_member, R.string.dialog__plan_member_msg));
                    items.add(new MultiOptionItem(accessFragment.activityContext, 9, R.drawable.ic_reports, R.string.dialog__schedule, R.string.dialog__schedule_my_msg));
                }
                items.add(new SeparatorItem(accessFragment.activityContext.getString(R.string.dialog__admin)));
                items.add(new MultiOptionItem(accessFragment.activityContext, 10, R.drawable.ic_broadcast, R.string.dialog__broadcast, R.string.dialog__broadcast_msg));
                if(((MainActivity)accessFragment.activityContext).isNfcReadEnabled()) items.add(new MultiOptionItem(accessFragment.activityContext, 11, R.drawable.ic_nfc, R.string.dialog__nfc_write, R.string.dialog__nfc_msg));
                BelraZo belraZo = new BelraZo();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("items", items);
                bundle.putString("fragment_tag", "AccessControl");
                belraZo.setArguments(bundle);
                accessFragment.optionsDialog = belraZo;
                belraZo.show(accessFragment.getParentFragmentManager(), "dialogo");
                querySelection = true;
                enter = false;
                check = false;
                break;
            default:
                enter = false;
                check = false;
                querySelection = false;
                break;
        }
        int af = accessFragment.pinInput.getText().length();
        // A code is complete when the input reaches four digits or drops below four
        boolean codeComplete = check && (af==4 || length==4 && af!=4);
        boolean idAllowed;
        if(accessFragment.config.hasMultipleEntries()) {
            String repeated = null;
            accessFragment.selectedFile = null;
            // matchPin gives null, the marker repeated, or an id string that is parsed into
            // selectedFile; a string that fails to parse leaves selectedFile null.
            String textCode = AppUtils.matchPin(accessFragment.pinInput.getText().toString(), accessFragment.empCodes);
            if(textCode!=null) {
                if(!textCode.equals("repeated")) {
                    try {
                        accessFragment.selectedFile = Integer.parseInt(textCode);
                        repeated = ""+accessFragment.selectedFile;
                    }
                    catch(NumberFormatException e) { }
                }
                else repeated = "repeated";
            }
            idAllowed = accessFragment.config.isIdAllowed(accessFragment.selectedFile);
            // Only a completed code refills the incidence spinner; a repeated match also clears
            // the PIN and shows the expired-plan warning with its sound.
            if(codeComplete) {
                accessFragment.fillIncidenceSpinner(accessFragment.selectedFile);
                if("repeated".equals(repeated)) {
                    accessFragment.pinInput.setText("");
                    accessFragment.playSound(accessFragment.warningSoundId);
                    AppUtils.showDialog(1, null, accessFragment.getParentFragmentManager(), "AccessControl", accessFragment.activityContext.getString(R.string.access__plan_expired), accessFragment.activityContext.getString(R.string.access__plan_expired_text), null, accessFragment.activityContext.getString(R.string.access__ok),null);
                }
            }
        }
        else idAllowed = true;
        FixedStationConfig fixedStationConfig = accessFragment.config;
        // Re-read from the modoOP preference on every click, defaulting to IN_OUT, so a changed
        // setting takes effect at once.
        fixedStationConfig.operationMode = OperationMode.fromCode(((SharedPreferences) fixedStationConfig.prefs.sharedPreferences).getString("modoOP", "IN_OUT"));
        FixedStationConfig fixedStationConfig2 = accessFragment.config;
        accessFragment.updateAccessButtons(fixedStationConfig2.operationMode, accessFragment.pinInput.getText().length()>0, idAllowed);
        if(querySelection) {
            accessFragment.onUserActivity();
            if(accessFragment.resetTimer!=null) {
                // Reschedules the reset only when a reset timer already exists, so a click never
                // starts one.
                accessFragment.scheduleReset(0,true);
            }
        }
        else if(enter) { accessFragment.cancelScreenSaverTimer(); }
    }
}
