/*
 * Calls Enroller.applyManagedConfiguration with the stored context when run; the constructor
 * ignores its kind argument.
 */
package background;

import android.content.Context;

import app.core.Enroller;

/** The restrictions receiver's work: applies the changed managed configuration. */
public final class ReceiverTask implements Runnable {
    public final Context context;

    /** kind is the task's tag at its call site (3); it selects nothing. */
    public ReceiverTask(Context context, int kind) {
        this.context = context;
    }

    @Override
    public void run() {
        Enroller.applyManagedConfiguration(context);
    }
}
