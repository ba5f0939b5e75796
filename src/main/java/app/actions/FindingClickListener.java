/*
 * Holds the activity and the flagged app of one row and, when invoked, starts an ACTION_DELETE
 * intent whose data is "package:" followed by the app's id. That id is the required "id" field
 * AssessmentParser reads from the server, and the system then asks the user to confirm the
 * removal.
 */
package app.actions;

import android.content.Intent;
import android.net.Uri;

import com.zenvilin.mobile.MainActivity;

import app.mainui.FlaggedApp;
import functions.Callback;

/** The Remove action of a flagged app's row: opens the system's uninstall screen for the app. */
public final class FindingClickListener implements Callback {

    public final MainActivity activity;
    public final int mode;
    public final FlaggedApp app;

    public FindingClickListener(MainActivity activity, int mode, FlaggedApp app) {
        this.activity = activity;
        this.mode = mode;
        this.app = app;
    }

    @Override
    public final void invoke() {
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.appId)));
    }
}
