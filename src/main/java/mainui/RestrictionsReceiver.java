/*
 * Handles every broadcast it receives the same way, passing the context to a ReceiverTask of kind
 * 3 without reading the intent.
 */
package mainui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import background.ReceiverTask;

public final class RestrictionsReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // Runs the work on a new single-thread executor, off the main thread, so onReceive returns
        // at once; the executor is shut down so its thread ends when the work is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Each broadcast gets its own executor and therefore its own thread.
        executor.execute(new ReceiverTask(context, 3));
        executor.shutdown();
    }
}
