/*
 * UI-thread runnable whose behavior is fixed by which constructor built it. Mode 0 shows an
 * optional message and then refreshes, while any other mode refreshes first and then reports the
 * enrollment's failure or success.
 */
package app.mainui;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zenvilin.mobile.MainActivity;
import com.zenvilin.mobile.R;

/** Shows a result message, or the enrollment outcome, and refreshes the UI. */
public final class EnrollResultRunnable implements Runnable {

    public final int mode;
    public final MainActivity activity;
    public final String message;

    /**
     * Only the argument order selects the mode: (activity, message) gives mode 1, the enrollment
     * outcome.
     */
    public EnrollResultRunnable(MainActivity activity, String message) {
        this.mode = 1;
        this.activity = activity;
        this.message = message;
    }

    /**
     * (message, activity) gives mode 0, which MainActionRunnable uses to show the message returned
     * by applying managed configuration.
     */
    public EnrollResultRunnable(String message, MainActivity activity) {
        this.mode = 0;
        this.message = message;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String message = this.message;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                if (message != null) {
                    activity.showMessage(message);
                }
                activity.refreshUi();
                break;
            default:
                activity.refreshUi();
                // A non-null message means failure and is formatted into enroll_failed. Null means
                // success and opens a dialog that cannot be cancelled, whose OK button runs
                // PermissionDialogListener with 1.
                if (message != null) {
                    activity.showMessage(activity.getString(R.string.enroll_failed, message));
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(R.string.enrolled_title);
                    builder.setMessage(R.string.enrolled);
                    builder.setPositiveButton(android.R.string.ok, new PermissionDialogListener(activity, 1));
                    builder.setCancelable(false);
                    builder.create().show();
                }
                break;
        }
    }
}
