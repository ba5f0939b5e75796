/*
 * Builds the installed-app list for a report, leaving system apps out. A hash cache maps each
 * package to the version it was hashed at, so an APK is hashed again only after an update. The
 * cache is read first, a fresh copy is filled during the scan, and that copy replaces the file at
 * the end.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user-installed apps for the report: id, name, installer, sideloaded (not from an app
 * store), requested permissions and the APK's SHA-256, cached per app version in hashCache.
 */
public final class InstalledAppsCollector {
    /**
     * Installer package names that count as app stores; an app installed by anything else, or with
     * no known installer, is marked sideloaded.
     */
    static final List<String> STORES = Arrays.asList("com.android.vending", "com.amazon.venezia",
            "com.sec.android.app.samsungapps", "com.huawei.appmarket");

    public static JSONArray buildInstalledAppsJson(Context ctx, File hashCache) throws JSONException {
        PackageManager pm = ctx.getPackageManager();
        JSONObject cache;
        try {
            cache = new JSONObject(FileUtils.readText(hashCache));
        } catch (Exception e) {
            cache = new JSONObject();
        }
        // Only apps still installed stay in the cache.
        JSONObject kept = new JSONObject();
        JSONArray apps = new JSONArray();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            ApplicationInfo ai = info.applicationInfo;
            // A package without application info is skipped as well.
            if (ai == null || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            String installer = null;
            try {
                // From API level 30 (R) the install source info is used, and the older call before
                // that; a failed lookup leaves installer null, which counts as sideloaded.
                installer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? pm.getInstallSourceInfo(info.packageName).getInstallingPackageName()
                        : pm.getInstallerPackageName(info.packageName);
            } catch (Exception ignored) {}
            // The last update time is the version key, so an update changes it and forces a new
            // hash.
            String version = String.valueOf(info.lastUpdateTime);
            JSONObject cached = cache.optJSONObject(info.packageName);
            String sha = cached != null && version.equals(cached.optString("version")) ? cached.optString("sha256") : sha256(ai.sourceDir);
            // An APK that could not be hashed is left out of the new cache so it is tried again
            // next time, yet it still appears in the list with a JSON null sha256.
            if (sha != null) kept.put(info.packageName, new JSONObject().put("version", version).put("sha256", sha));
            apps.put(new JSONObject()
                    .put("id", info.packageName)
                    .put("name", String.valueOf(pm.getApplicationLabel(ai)))
                    .put("installer", installer != null ? installer : JSONObject.NULL)
                    .put("sideloaded", installer == null || !STORES.contains(installer))
                    .put("permissions", new JSONArray(info.requestedPermissions != null ? Arrays.asList(info.requestedPermissions) : Arrays.asList()))
                    .put("sha256", sha != null ? sha : JSONObject.NULL));
        }
        try {
            // A failed write is ignored; the list is still returned, and the next run rehashes
            // whatever was not saved.
            FileUtils.writeText(hashCache, kept.toString());
        } catch (Exception ignored) {}
        return apps;
    }

    /** Hex SHA-256 of the file, or null when it cannot be read. */
    static String sha256(String path) {
        if (path == null) return null;
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, giving 64 characters.
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
