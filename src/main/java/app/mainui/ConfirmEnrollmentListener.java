/*
 * Dialog confirm handler that passes an enrollment that is already known to a background task on
 * the activity's executor. It uses the same task arguments as the enroll dialog but does not
 * validate the server or token first.
 */
package app.mainui;

import android.content.DialogInterface;

import com.zenvilin.mobile.MainActivity;

/** Starts enrolling with the given enrollment when the dialog is confirmed. */
public final class ConfirmEnrollmentListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final Enrollment enrollment;

    public ConfirmEnrollmentListener(MainActivity activity, Enrollment enrollment) {
        this.activity = activity;
        this.enrollment = enrollment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Enrollment e = enrollment;
        activity.executor.execute(new app.core.BackgroundTask(activity, e.server, e.token, 4));
    }
}
