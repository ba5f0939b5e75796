/*
 * Cancels WorkManager work identified by the text form of its id.
 */
package workutils;

import androidx.work.WorkManager;

import java.util.UUID;

public final class WorkCancel {

    /**
     * Cancels the work whose id has the string form id.
     */
    public static void cancelById(WorkManager workManager, String id) {
        // A string that is not a UUID makes UUID.fromString throw IllegalArgumentException before
        // any work is touched.
        workManager.cancelWorkById(UUID.fromString(id));
    }
}
