/*
 * Reads the server and token typed into the enroll dialog and checks both. It then either shows
 * the not-a-code message or queues a background enrollment task on the activity's executor.
 */
package app.mainui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zenvilin.mobile.MainActivity;
import com.zenvilin.mobile.R;

/** Click handler for the enroll dialog. */
public final class EnrollDialogClickListener implements DialogInterface.OnClickListener {

    public final EditText serverInput;
    public final EditText tokenInput;
    public final MainActivity activity;

    public EnrollDialogClickListener(EditText serverInput, EditText tokenInput, MainActivity activity) {
        this.serverInput = serverInput;
        this.tokenInput = tokenInput;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String server = CodeValidator.normalize(serverInput.getText().toString());
        String token = tokenInput.getText().toString().trim();
        // A null from normalize means the server text was rejected, and the token is trimmed
        // before it is validated; if either check fails, the method returns without starting any
        // task.
        if (server == null || !CodeValidator.isValid(token)) {
            activity.showMessage(activity.getString(R.string.not_a_code));
            return;
        }
        activity.executor.execute(new app.core.BackgroundTask(activity, server, token, 4));
    }
}
