package com.zenvilin.mobile;

import a3.b_2;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.mainui.ReportScheduler;
import app.mainui.SecurityCoordinator;

import v1.p_2;
import v1.q_2;

/**
 * Background job that asks the coordinator for a device report and turns the outcome into the
 * worker's result.
 */
public final class ReportWorker extends Worker {

    private static final String PERIODIC = "zenvilin-report";
    private static final String NOW = "zenvilin-report-now";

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
                return new q_2();
            case 3:
                return new p_2();
            default:
                // Any outcome added later must be mapped above, or doWork throws.
                throw new b_2();
        }
    }
}
