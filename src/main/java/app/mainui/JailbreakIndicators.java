/*
 * Holds two fixed lists of root indicators: absolute file paths of su binaries and related files,
 * and package names of root-manager apps.
 */
package app.mainui;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Signs of a rooted device: su binaries and root-manager apps. */
public final class JailbreakIndicators {
    /**
     * Both lists are unmodifiable, so no caller can change the shared values; indicators are added
     * or removed only here.
     */
    public static final List<String> paths = Collections.unmodifiableList(Arrays.asList(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk",
            "/data/adb/magisk"));

    public static final List<String> packages = Collections.unmodifiableList(Arrays.asList(
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.kingroot.kinguser"));
}
