/*
 * Sends scanned text through EnrollmentCodec.parse to MainActivity: a parsed enrollment opens the
 * confirmation dialog, and anything else shows a refusal message.
 */
package handlers;

import com.zenvilin.mobile.MainActivity;
import com.zenvilin.mobile.R;

import app.mainui.Enrollment;
import app.mainui.EnrollmentCodec;

/** Takes a scanned code's text: an enrollment code asks for confirmation, anything else is refused. */
public final class ScannedCodeHandler {

    public final MainActivity activity;

    public ScannedCodeHandler(MainActivity activity) {
        this.activity = activity;
    }

    public final void invoke(String text) {
        // A code without text is no enrollment code.
        Enrollment enrollment = text != null ? EnrollmentCodec.parse(text) : null;
        // A wrong scheme or host, a missing parameter, an invalid server or a malformed token all
        // arrive here as null.
        if (enrollment == null) {
            activity.showMessage(activity.getString(R.string.not_a_code));
            return;
        }
        activity.showEnrollDialog(enrollment);
    }
}
