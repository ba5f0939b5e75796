package com.zenvilin.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;

import app.core.ProtectionStarter;

import app.mainui.ReportScheduler;

/**
 * Runs at device boot and after the app is updated. Schedules reporting again once the device is
 * paired, and restarts protection if it was on and the VPN permission is still granted.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        // Every other broadcast is ignored; only boot completion and an update of this app go on
        // to reschedule and restart.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action) && !Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) return;
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("zenvilin", Context.MODE_PRIVATE);
        // Reporting is scheduled only when all three pairing values are stored; a device that is
        // partly set up gets nothing.
        if (prefs.getString("deviceId", null) != null
                && prefs.getString("server", null) != null
                && prefs.getString("secret", null) != null) {
            ReportScheduler.schedule(ctx, false);
        }
        // VpnService.prepare returns null only while the user's VPN consent still stands;
        // otherwise restarting would need a consent dialog, so protection stays off.
        if (prefs.getBoolean("protectionOn", false) && VpnService.prepare(ctx) == null) {
            ProtectionStarter.start(ctx);
        }
    }
}
