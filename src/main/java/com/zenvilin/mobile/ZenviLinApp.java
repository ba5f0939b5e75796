/*
 * Sets up process-wide state when the app starts: notification channels, reporting for paired
 * devices, the in-memory blocklist shared with the VPN service, and a receiver for application
 * restriction changes. The preferences file read here is the same "zenvilin" file the boot
 * receiver and the VPN service use. Registering the receiver is the last step, and when no usable
 * not-exported permission exists below API 33 it throws, ending process startup.
 */
package com.zenvilin.mobile;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.File;

import app.core.BlockListLoader;
import app.core.Helpers;

import app.mainui.DomainFilter;
import app.mainui.ReportScheduler;
import mainui.RestrictionsReceiver;

/**
 * Process entry point: creates the notification channels, schedules reporting once the device is
 * paired, loads the stored blocklist and listens for application restriction changes.
 */
public final class ZenviLinApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // HTTP connections of this process are not kept alive for reuse.
        System.setProperty("http.keepAlive", "false");
        Context appContext = getApplicationContext();
        SharedPreferences prefs =
                appContext.getSharedPreferences("zenvilin", Context.MODE_PRIVATE);
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Without a NotificationManager no channels are created and startup continues.
        if (nm != null) {
            NotificationChannel threats = new NotificationChannel(
                    "threats", "Blocked threats", NotificationManager.IMPORTANCE_DEFAULT);
            threats.setDescription("A connection to a dangerous site or stalkerware server was blocked");
            nm.createNotificationChannel(threats);

            NotificationChannel security = new NotificationChannel(
                    "security", "Security problems", NotificationManager.IMPORTANCE_HIGH);
            security.setDescription("A risky app or a security problem was found on this phone");
            nm.createNotificationChannel(security);
        }
        // Only schedules reporting once pairing has happened.
        if (prefs.getString("deviceId", null) != null
                && prefs.getString("server", null) != null
                && prefs.getString("secret", null) != null) {
            // The check needs all three pairing values, the same condition the boot receiver uses
            // before scheduling.
            ReportScheduler.schedule(this, false);
        }
        // Loading here fills the static filter at process start; the VPN service loads it again
        // from its own store when protection starts.
        DnsVpnService.blockList = (DomainFilter) BlockListLoader.load(
                new File(appContext.getFilesDir(), "blocklist.json")).second;
        RestrictionsReceiver restrictionsReceiver = new RestrictionsReceiver();
        IntentFilter restrictionFilter =
                new IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED");
        // From API 33 the RECEIVER_NOT_EXPORTED flag keeps other apps from sending this broadcast
        // to the receiver.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(restrictionsReceiver, restrictionFilter, null, null,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 the receiver is guarded by the app's own non-exported permission,
            // which must be declared in the manifest.
            String notExported =
                    appContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
            // The permission named after the package is tried first; on API 29 and later the op
            // package name is tried as a fallback.
            if (ContextCompat.checkSelfPermission(this, notExported) != PackageManager.PERMISSION_GRANTED) {
                if (android.os.Build.VERSION.SDK_INT >= 29) {
                    notExported = getOpPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
                    if (ContextCompat.checkSelfPermission(this, notExported) == PackageManager.PERMISSION_GRANTED) {
                        registerReceiver(restrictionsReceiver, restrictionFilter, notExported, null);
                        return;
                    }
                }
                // Reached when neither permission is granted, so the process fails during
                // onCreate.
                throw new RuntimeException(Helpers.concat("Permission ", notExported,
                        " is required by your application to receive broadcasts, please add it to your manifest"));
            }
            registerReceiver(restrictionsReceiver, restrictionFilter, notExported, null);
        }
    }
}
