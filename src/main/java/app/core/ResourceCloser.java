/*
 * Closes a ScanReport according to its runtime type. An AutoCloseable is closed, an
 * ExecutorService is shut down and awaited, a TypedArray is recycled, a MediaMetadataRetriever or
 * MediaDrm is released, and anything else is rejected. When an earlier failure th is given,
 * closing goes through Helpers.close, and any error from that is attached to th as suppressed.
 * SqliteSchemaReader calls this once per statement, passing the failure or null.
 */
package app.core;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import kotlin.ExceptionsKt;
import sqlite.ScanReport;

public abstract class ResourceCloser {
    public static final void closeResource(ScanReport scanReport, Throwable th) {
        try {
            if (scanReport != null) {
                // With a pending failure, the close is delegated and its own error is kept only as
                // a suppressed exception, so the caller can rethrow th unchanged.
                if (th != null) {
                    try {
                        Helpers.close(scanReport);
                        return;
                    } catch (Throwable th3) {
                        ExceptionsKt.addSuppressed(th, th3);
                        return;
                    }
                }
                if (scanReport instanceof AutoCloseable) {
                    scanReport.close();
                } else if (scanReport instanceof ExecutorService) {
                    ExecutorService executorService = (ExecutorService) scanReport;
                    // The common pool is never shut down.
                    if (executorService != ForkJoinPool.commonPool()) {
                        boolean terminated = executorService.isTerminated();
                        if (!terminated) {
                            executorService.shutdown();
                            boolean z = false;
                            // Waits until the executor has stopped, forcing it down once if interrupted.
                            while (!terminated) {
                                try {
                                    // Waits in one-day slices until the executor has terminated.
                                    // After the first interrupt, the loop keeps waiting without
                                    // calling shutdownNow again.
                                    terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                } catch (InterruptedException unused) {
                                    if (!z) {
                                        executorService.shutdownNow();
                                        z = true;
                                    }
                                }
                            }
                            // The interrupt was swallowed while waiting, so it is restored on the
                            // thread once the executor has stopped.
                            if (z) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                } else if (scanReport instanceof TypedArray) {
                    ((TypedArray) scanReport).recycle();
                } else if (scanReport instanceof MediaMetadataRetriever) {
                    ((MediaMetadataRetriever) scanReport).release();
                } else {
                    if (!((Object) scanReport instanceof MediaDrm)) {
                        // Any type not matched above raises IllegalArgumentException.
                        throw new IllegalArgumentException();
                    }
                    ((MediaDrm) (Object) scanReport).release();
                }
            }
        } catch (Throwable undeclared) {
            // Checked exceptions from closing are rethrown without wrapping.
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
