/*
 * Handles a dialog button click in one of two modes. Mode 0 launches the notification permission
 * request. Any other mode asks VpnService for consent and either launches the returned intent or,
 * when no consent dialog is needed, starts protection and refreshes the UI.
 */
package app.mainui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;

import app.core.ProtectionStarter;
import com.zenvilin.mobile.DnsVpnService;
import com.zenvilin.mobile.MainActivity;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final MainActivity activity;

    public PermissionDialogListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                this.activity
                        .notificationPermissionLauncher
                        .launch("android.permission.POST_NOTIFICATIONS");
                return;
            default:
                {
                    MainActivity activity = this.activity;
                    int defaultValue = MainActivity.DEFAULT_VALUE;
                    // VpnService.prepare returns null when the app already holds VPN consent, so
                    // the else branch runs only when no system consent dialog is needed.
                    Intent intent = VpnService.prepare(activity);
                    if (intent != null) {
                        activity.vpnPermissionLauncher.launch(intent);
                    } else {
                        DomainFilter local =
                                DnsVpnService.blockList;
                        ProtectionStarter.start(activity);
                        activity.refreshUi();
                    }
                    return;
                }
        }
    }
}
