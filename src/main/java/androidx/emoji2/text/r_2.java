package androidx.emoji2.text;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The app's store: the "zenvilin" preferences (enrollment, protection, counters, last report) and
 * the files the app keeps its data in.
 */
public final class r_2 {
    /** The application context. */
    public final Context h_2;
    public final SharedPreferences i;

    /** kind is the store's tag at its call sites (always 24); it selects nothing. */
    public r_2(Context context, int kind) {
        this.h_2 = context.getApplicationContext();
        this.i = this.h_2.getSharedPreferences("zenvilin", Context.MODE_PRIVATE);
    }

    /** InstalledAppsCollector's cache of the apps' SHA-256, per app version. */
    public final File B() {
        return new File(this.h_2.getFilesDir(), "app-hashes.json");
    }

    /** The saved blocklist, as the server last sent it. */
    public final File C() {
        return new File(this.h_2.getFilesDir(), "blocklist.json");
    }

    /** The secret the server issued at enrollment, or null when not enrolled. */
    public final String D() {
        return this.i.getString("secret", null);
    }

    /** The list of sideloaded apps sent with the last report. */
    public final File E() {
        return new File(this.h_2.getFilesDir(), "sideloaded.json");
    }

    public final void T(long ts) {
        this.i.edit().putLong("lastReport", ts).apply();
    }

    public final void U(String text) {
        this.i.edit().putString("lastResult", text).apply();
    }

    /** Forgets the enrollment: the device id, the server and the secret. */
    public final void i() {
        this.i.edit().remove("deviceId").remove("server").remove("secret").apply();
    }
}
