/*
 * Runnable whose action code picks what runs: codes 0 and 2 only refresh the UI, and 1 reports the
 * device and then queues code 3. Code 3 re-enables the report button on the UI thread. Any other
 * code applies managed configuration and posts its result message.
 */
package app.mainui;

import android.view.View;

import com.zenvilin.mobile.MainActivity;

import app.core.Enroller;

import kotlin.jvm.internal.Intrinsics;

/** Runs one of several MainActivity actions, chosen by the action code. */
public final class MainActionRunnable implements Runnable {

    public final int action;
    public final MainActivity activity;

    public MainActionRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                activity.refreshUi();
                break;
            case 1:
                // This runs on the calling thread and its SyncResult is dropped, so the button is
                // re-enabled whatever result comes back.
                SecurityCoordinator.defaultInstance.reportDevice(activity);
                activity.runOnUiThread(new MainActionRunnable(activity, 3));
                break;
            case 2:
                activity.refreshUi();
                break;
            case 3:
                View btn = activity.reportButton;
                if (btn == null) Intrinsics.throwUninitializedPropertyAccessException("reportBtn");
                btn.setEnabled(true);
                activity.refreshUi();
                break;
            default:
                // The message is posted through EnrollResultRunnable in mode 0, so a null message
                // only refreshes the UI.
                String message = Enroller.applyManagedConfiguration(activity);
                activity.runOnUiThread(new EnrollResultRunnable(message, activity));
                break;
        }
    }
}
