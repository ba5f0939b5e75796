/*
 * Holds one WorkManagerImpl, fixed at construction, for other code to act through.
 */
package scheduler;

import androidx.work.impl.WorkManagerImpl;

/**
 * Stops running work through launcher; DispatchTask's default kind does it for one work id.
 */
public final class TokenScheduler {

    public final WorkManagerImpl launcher;

    public TokenScheduler(WorkManagerImpl launcher) {
        this.launcher = launcher;
    }
}
