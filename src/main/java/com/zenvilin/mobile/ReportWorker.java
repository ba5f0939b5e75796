package com.zenvilin.mobile;

import kotlin.NoWhenBranchMatchedException;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.mainui.ReportScheduler;
import app.mainui.SecurityCoordinator;

/**
 * Background job that asks the coordinator for a device report and turns the outcome into the
 * worker's result.
 */
public final class ReportWorker extends Worker {

    public static final String PERIODIC = "zenvilin-report";
    public static final String NOW = "zenvilin-report-now";

    public static final ReportScheduler Companion = new ReportScheduler();

    public ReportWorker(Context ctx, WorkerParameters params) {
        super(ctx, params);
    }

    @Override
    public Result doWork() {
        // Outcomes 0 to 2 share one result, outcome 3 has its own; anything else is unexpected.
        switch (SecurityCoordinator.defaultInstance.reportDevice(getApplicationContext()).ordinal()) {
            case 0:
            case 1:
            case 2:
                return Result.success();
            case 3:
                return Result.retry();
            default:
                // Any outcome added later must be mapped above, or doWork throws.
                throw new NoWhenBranchMatchedException();
        }
    }
}
