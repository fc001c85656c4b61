/*
 * Dialog button listener whose behaviour is fixed by the code given at construction, so one class
 * can serve several dialogs. Neither the clicked dialog's state nor the button pressed (which)
 * plays any part in the decision.
 */
package app.support;

import android.content.DialogInterface;

/**
 * OnClickListener that cancels the dialog for code 8 and does nothing for the other codes.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    /**
     * Read on every click and never changed after construction.
     */
    public final int code;

    public CancelClickListener(int code) {
        this.code = code;
    }

    private final void ignoreFirst(DialogInterface dialog, int which) {
    }

    private final void ignoreSecond(DialogInterface dialog, int which) {
    }

    private final void ignoreThird(DialogInterface dialog, int which) {
    }

    private final void ignoreFourth(DialogInterface dialog, int which) {
    }

    private final void ignoreFifth(DialogInterface dialog, int which) {
    }

    private final void ignoreSixth(DialogInterface dialog, int which) {
    }

    private final void ignoreSeventh(DialogInterface dialog, int which) {
    }

    private final void ignoreEighth(DialogInterface dialog, int which) {
    }

    private final void ignoreNinth(DialogInterface dialog, int which) {
    }

    private final void ignoreTenth(DialogInterface dialog, int which) {
    }

    private final void ignoreEleventh(DialogInterface dialog, int which) {
    }

    private final void ignoreTwelfth(DialogInterface dialog, int which) {
    }

    private final void ignoreThirteenth(DialogInterface dialog, int which) {
    }

    private final void ignoreFourteenth(DialogInterface dialog, int which) {
    }

    private final void ignoreFifteenth(DialogInterface dialog, int which) {
    }

    private final void ignoreSixteenth(DialogInterface dialog, int which) {
    }

    private final void ignoreSeventeenth(DialogInterface dialog, int which) {
    }

    private final void ignoreEighteenth(DialogInterface dialog, int which) {
    }

    private final void ignoreNineteenth(DialogInterface dialog, int which) {
    }

    private final void ignoreTwentieth(DialogInterface dialog, int which) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Codes 0 to 7 break out and any other value returns; both end the method the same way
        // because nothing follows the switch. Example: code 3 leaves the dialog showing. Code 8
        // calls cancel, which dismisses the dialog and, as with any Android dialog, notifies its
        // cancel listener. Code 9 or -1 does nothing.
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                break;
            case 8:
                dialog.cancel();
                break;
            default:
                return;
        }
    }
}
