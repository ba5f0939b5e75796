/*
 * Builds a JSON snapshot of device security: OS release and patch level, lock screen and storage
 * encryption, USB debugging and developer options, the count of user CA certificates, the security
 * type of a Wi-Fi network, and a rooted flag. Each probe runs on its own. A system service that is
 * unavailable leaves its key out. The certificate count falls back to 0 on any keystore error.
 */
package app.core;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.mainui.DeviceProbes;
import app.mainui.JailbreakIndicators;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class DeviceIntegrity {
    public static JSONObject collectDeviceInfo(Context context) throws JSONException {
        String str;
        NetworkCapabilities networkCapabilities;
        TransportInfo transportInfo;
        WifiInfo wifiInfo;
        JSONObject jSONObjectPut = new JSONObject().put("osVersion", Build.VERSION.RELEASE).put("patchLevel", Build.VERSION.SECURITY_PATCH);
        KeyguardManager keyguardManager2 = (KeyguardManager) context.getSystemService(KeyguardManager.class);
        if (keyguardManager2 != null) {
            // passcode is true when isDeviceSecure reports a secured lock screen.
            jSONObjectPut.put("passcode", keyguardManager2.isDeviceSecure());
        }
        DevicePolicyManager devicePolicyManager2 = (DevicePolicyManager) context.getSystemService(DevicePolicyManager.class);
        if (devicePolicyManager2 != null) {
            int storageEncryptionStatus = devicePolicyManager2.getStorageEncryptionStatus();
            // Any encryption status other than 3, 4 or 5 reports false.
            jSONObjectPut.put("encrypted", storageEncryptionStatus == 3 || storageEncryptionStatus == 5 || storageEncryptionStatus == 4);
        }
        // Both settings default to 0 when absent, so a missing key reads as disabled.
        jSONObjectPut.put("usbDebugging", Settings.Global.getInt(context.getContentResolver(), "adb_enabled", 0) == 1);
        Set probeNames = DeviceProbes.names;
        jSONObjectPut.put("developerOptions", Settings.Global.getInt(context.getContentResolver(), "development_settings_enabled", 0) == 1);
        // i stays 0 if the keystore cannot be loaded or listed, because the catch below swallows
        // every exception.
        int i = 0;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            keyStore.load(null);
            Enumeration<String> enumerationAliases = keyStore.aliases();
            ArrayList arrayListList = Collections.list(enumerationAliases);
            if (!arrayListList.isEmpty()) {
                int size = arrayListList.size();
                int i2 = 0;
                for (int i3 = 0; i3 < size; i3++) {
                    Object obj = arrayListList.get(i3);
                    Intrinsics.checkNotNull(obj);
                    // Only aliases that start with user: are counted. Other aliases in this store
                    // are skipped.
                    if (((String) obj).startsWith("user:")) {
                        i2++;
                        // Guards against the counter wrapping negative past Integer.MAX_VALUE.
                        if (i2 < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                i = i2;
            }
        } catch (Exception unused) {
        }
        jSONObjectPut.put("userCaCount", i);
        Set probeNames2 = DeviceProbes.names;
        // An empty string means no result. It becomes null further down, so wifiSecurity is left
        // out.
        str = "";
        // The Wi-Fi probe runs only on SDK 31 and later, so older devices never report
        // wifiSecurity.
        if (Build.VERSION.SDK_INT >= 31) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
            if (connectivityManager != null) {
                Network[] allNetworks = connectivityManager.getAllNetworks();
                // Networks are scanned in the order getAllNetworks returns them. The scan stops at
                // the first Wi-Fi network whose capabilities carry a WifiInfo, since every branch
                // there breaks.
                for (Network network : allNetworks) {
                    networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    // Transport 1 is Wi-Fi.
                    if (networkCapabilities != null && networkCapabilities.hasTransport(1)) {
                        transportInfo = networkCapabilities.getTransportInfo();
                        wifiInfo = transportInfo instanceof WifiInfo ? (WifiInfo) transportInfo : null;
                        if (wifiInfo == null) {
                            continue;
                        } else {
                            // Mapping: -1 gives empty (left out), 0 gives open, 1 gives wep, and
                            // anything else gives secured. For example, type 2 reports secured.
                            int currentSecurityType = wifiInfo.getCurrentSecurityType();
                            if (currentSecurityType == -1) {
                                str = "";
                                break;
                            } else if (currentSecurityType == 0) {
                                str = "open";
                                break;
                            } else if (currentSecurityType != 1) {
                                str = "secured";
                                break;
                            } else {
                                str = "wep";
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (str.length() <= 0) {
            str = null;
        }
        if (str != null) {
            jSONObjectPut.put("wifiSecurity", str);
        }
        List list = JailbreakIndicators.paths;
        ArrayList arrayList = new ArrayList();
        // Each indicator path that exists on disk is collected. The list is used only for the
        // final emptiness test.
        Iterator<String> it2 = JailbreakIndicators.paths.iterator();
        while (it2.hasNext()) {
            String path = it2.next();
            if (new File(path).exists()) {
                arrayList.add(path);
            }
        }
        String str3 = Build.TAGS;
        // A null Build.TAGS is treated as empty. A test-keys tag adds one indicator.
        if (StringsKt.contains(str3 != null ? str3 : "", "test-keys", false)) {
            arrayList.add("test-keys build");
        }
        PackageManager packageManager = context.getPackageManager();
        // A package counts as present when getPackageInfo succeeds. NameNotFoundException means it
        // is absent and is ignored.
        for (String str4 : (List<String>) JailbreakIndicators.packages) {
            try {
                packageManager.getPackageInfo(str4, 0);
                arrayList.add(str4);
            } catch (PackageManager.NameNotFoundException e) {
                // Package is not installed.
            }
        }
        // jailbroken is true if any path, build tag or package indicator was found. The individual
        // findings are not written to the JSON.
        jSONObjectPut.put("jailbroken", !arrayList.isEmpty());
        return jSONObjectPut;
    }
}
