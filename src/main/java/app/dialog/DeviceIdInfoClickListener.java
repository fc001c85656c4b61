/*
 * Routes a click on a device-ID dialog's info control to DeviceIdDialog.showInfo. Button 0 asks
 * for the "icon" info and any other number asks for "deviceID".
 */
package app.dialog;

import android.view.View;

public final class DeviceIdInfoClickListener implements View.OnClickListener {

    public final int buttonId;
    public final DeviceIdDialog dialog;

    public DeviceIdInfoClickListener(DeviceIdDialog dialog, int buttonID) {
        this.buttonId = buttonID;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only 0 is special-cased, so any other buttonId shows the device-ID info.
        switch (buttonId) {
            case 0:
                DeviceIdDialog.showInfo(dialog, "icon");
                break;
            default:
                DeviceIdDialog.showInfo(dialog, "deviceID");
                break;
        }
    }
}
