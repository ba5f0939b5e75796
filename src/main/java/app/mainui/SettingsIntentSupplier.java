/*
 * Callback whose mode picks the action. Mode 0 toggles protection through the activity; every
 * other value hands one or two settings intents to startFirstActivity.
 */
package app.mainui;

import android.content.Intent;

import com.zenvilin.mobile.MainActivity;

import functions.Callback;

/** Actions that toggle protection or open a settings screen. */
public final class SettingsIntentSupplier implements Callback {

    public final int mode;
    public final MainActivity activity;

    public SettingsIntentSupplier(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void invoke() {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.toggleProtection();
                break;
            case 1:
                activity.startFirstActivity(new Intent("android.app.action.SET_NEW_PASSWORD"));
                break;
            case 2:
                activity.startFirstActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                break;
            case 3:
                // This is the only mode with two intents, passed in this order: system update
                // settings first, then device info settings.
                activity.startFirstActivity(
                        new Intent("android.settings.SYSTEM_UPDATE_SETTINGS"),
                        new Intent("android.settings.DEVICE_INFO_SETTINGS"));
                break;
            // Modes 4 and 5 open the same developer settings screen, just as modes 2 and 6 both
            // open security settings.
            case 4:
                activity.startFirstActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                break;
            case 5:
                activity.startFirstActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                break;
            case 6:
                activity.startFirstActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                break;
            case 7:
                activity.startFirstActivity(new Intent("android.settings.WIFI_SETTINGS"));
                break;
            // Mode 8 and any unlisted value, negative ones included, open the unknown app sources
            // screen.
            default:
                activity.startFirstActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES"));
                break;
        }
    }
}
