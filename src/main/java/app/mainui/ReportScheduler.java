/*
 * Keeps ReportWorker's periodic work in WorkManager matched to the interval stored in private
 * shared preferences, and can also queue an immediate run.
 */
package app.mainui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zenvilin.mobile.ReportWorker;

import java.util.concurrent.TimeUnit;

/** Schedules ReportWorker through WorkManager. */
public final class ReportScheduler {

    /**
     * Keeps one periodic report every reportEvery seconds (default 3600); the work is replaced
     * only when that interval changed since it was scheduled. now also asks for one run at once.
     */
    public static void schedule(Context ctx, boolean now) {
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("zenvilin", Context.MODE_PRIVATE);
        long every = prefs.getLong("reportEvery", 3600L);
        // scheduledEvery records the interval last enqueued. Its -1 default makes the first call
        // count as changed. For example, reportEvery 1800 after 3600 was scheduled gives REPLACE;
        // an equal value gives KEEP.
        boolean changed = every != prefs.getLong("scheduledEvery", -1L);
        WorkManager workManager = WorkManager.getInstance(ctx);
        // KEEP leaves the existing period and its timing alone; WorkManager raises intervals below
        // 15 minutes to that minimum.
        workManager.enqueueUniquePeriodicWork(ReportWorker.PERIODIC,
                changed ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(ReportWorker.class, every, TimeUnit.SECONDS).build());
        // Saved after enqueueing, so the next call with the same interval sees no change.
        prefs.edit().putLong("scheduledEvery", every).apply();
        if (now) {
            // With KEEP, a one-time run that is still pending absorbs a second request instead of
            // adding another.
            workManager.enqueueUniqueWork(ReportWorker.NOW, ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequest.from(ReportWorker.class));
        }
    }
}
