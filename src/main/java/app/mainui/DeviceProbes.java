/*
 * Lists the posture keys as an unmodifiable set that keeps the listed order, so iteration always
 * yields osVersion first and jailbroken last.
 */
package app.mainui;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The posture keys DeviceIntegrity.collectDeviceInfo can report. */
public final class DeviceProbes {
    public static final Set names = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "osVersion", "patchLevel", "passcode", "encrypted", "usbDebugging", "developerOptions",
            "userCaCount", "wifiSecurity", "jailbroken")));
}
