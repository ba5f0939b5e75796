/*
 * Runs a stored callback when a view is clicked; the listener keeps a mode number and the
 * callback, and every mode reaches the same invoke call.
 */
package app.mainui;

import android.view.View;

import com.zenvilin.mobile.MainActivity;
import functions.Callback;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick, but 0 and every other value both end by invoking action, so the
     * mode changes nothing about what runs.
     */
    public final int mode;

    public final Callback action;

    public ActionClickListener(int mode, Callback action) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        Callback action = this.action;
        switch (mode) {
            case 0:
                int defaultValue = MainActivity.DEFAULT_VALUE;
                action.invoke();
                return;
            default:
                int defaultValueN = MainActivity.DEFAULT_VALUE;
                action.invoke();
                return;
        }
    }
}
