/*
 * Wraps the app's private preferences and the paths of its JSON data files in the files directory.
 * Enroller writes "deviceId", "server" and "secret" here, and the managed configuration and health
 * checks read them back through prefs. The file methods only build paths; callers read and write
 * them with FileUtils and treat a missing file as no data yet.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The app's store: the "zenvilin" preferences (enrollment, protection, counters, last report) and
 * the files the app keeps its data in.
 */
public final class AppStore {
    /** The application context. */
    public final Context context;
    public final SharedPreferences prefs;

    public AppStore(Context context) {
        // The application context outlives any activity passed in, so the store can be kept
        // without holding on to one.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("zenvilin", Context.MODE_PRIVATE);
    }

    /** InstalledAppsCollector's cache of the apps' SHA-256, per app version. */
    public final File appHashesFile() {
        return new File(this.context.getFilesDir(), "app-hashes.json");
    }

    /** The saved blocklist, as the server last sent it. */
    public final File blocklistFile() {
        return new File(this.context.getFilesDir(), "blocklist.json");
    }

    /** The secret the server issued at enrollment, or null when not enrolled. */
    public final String secret() {
        return this.prefs.getString("secret", null);
    }

    /** The list of sideloaded apps sent with the last report. */
    public final File sideloadedFile() {
        return new File(this.context.getFilesDir(), "sideloaded.json");
    }

    public final void setLastReport(long ts) {
        this.prefs.edit().putLong("lastReport", ts).apply();
    }

    public final void setLastResult(String text) {
        this.prefs.edit().putString("lastResult", text).apply();
    }

    /** Forgets the enrollment: the device id, the server and the secret. */
    public final void forgetEnrollment() {
        // Other keys, such as "protectionOn" and the last report and result, are kept.
        this.prefs.edit().remove("deviceId").remove("server").remove("secret").apply();
    }
}
