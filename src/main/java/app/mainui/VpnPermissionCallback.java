package app.mainui;

import android.net.VpnService;

import com.zenvilin.mobile.DnsVpnService;
import com.zenvilin.mobile.MainActivity;
import com.zenvilin.mobile.R;

import app.core.ProtectionStarter;

/** Callback invoked when the VPN permission dialog returns. */
public final class VpnPermissionCallback
        implements r3.d, n4.n_2, androidx.activity.result.c_2 {

    public final MainActivity activity;

    public VpnPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Exception e) {
        // Tell the user that the scanner is unavailable.
        activity.showMessage(activity.getString(R.string.scanner_unavailable));
    }

    @Override
    public void b(Object result) {
        // VpnService.prepare returns null only when the VPN permission is already held, so
        // protection starts only then; a refusal just skips this step.
        if (VpnService.prepare(activity) == null) {
            BlockList current = DnsVpnService.blockList;
            ProtectionStarter.start(activity);
        }
        // Runs whether or not permission was granted: after 700 ms, action 2 refreshes the screen.
        activity.getWindow().getDecorView().postDelayed(new MainActionRunnable(activity, 2), 700);
    }
}
