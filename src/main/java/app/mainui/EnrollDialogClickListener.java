package app.mainui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zenvilin.mobile.MainActivity;
import com.zenvilin.mobile.R;

/** Click handler for the enroll dialog. */
public final class EnrollDialogClickListener implements DialogInterface.OnClickListener {

    public final EditText codeInput;
    public final EditText nameInput;
    public final MainActivity activity;

    public EnrollDialogClickListener(EditText codeInput, EditText nameInput, MainActivity activity) {
        this.codeInput = codeInput;
        this.nameInput = nameInput;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        java.util.regex.Pattern codeRegex = CodeValidator.regex;
        // A null result means the input was rejected as a code.
        String server = CodeValidator.normalize(codeInput.getText().toString());
        String name = nameInput.getText().toString().trim();
        // Either check failing shows the same message and nothing is started.
        if (server == null || !CodeValidator.isValid(name)) {
            activity.showMessage(activity.getString(R.string.not_a_code));
            return;
        }
        // Enrollment work goes to the executor so the dialog click returns at once on the UI
        // thread.
        activity.executor.execute(new app.core.BackgroundTask(activity, server, name, 4));
    }
}
