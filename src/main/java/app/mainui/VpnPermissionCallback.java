/*
 * One object serves as three listeners for MainActivity. It reports the scanner as unavailable on
 * failure, handles the return from the VPN permission request, and switches panels when a
 * navigation tab is selected.
 */
package app.mainui;

import android.net.VpnService;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.navigation.NavigationBarView;
import com.zenvilin.mobile.DnsVpnService;
import com.zenvilin.mobile.MainActivity;
import com.zenvilin.mobile.R;

import app.core.ProtectionStarter;

/** Callback invoked when the VPN permission dialog returns. */
public final class VpnPermissionCallback
        implements OnFailureListener, NavigationBarView.OnItemSelectedListener, ActivityResultCallback {

    public final MainActivity activity;

    public VpnPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        // Tell the user that the scanner is unavailable.
        activity.showMessage(activity.getString(R.string.scanner_unavailable));
    }

    @Override
    public void onActivityResult(Object result) {
        // The result object is ignored. A null from prepare means the app already holds VPN
        // permission, and only in that case is protection started.
        if (VpnService.prepare(activity) == null) {
            DomainFilter current = DnsVpnService.blockList;
            ProtectionStarter.start(activity);
        }
        // Refreshes the UI after 700 ms through MainActionRunnable code 2, whether or not
        // permission was granted.
        activity.getWindow().getDecorView().postDelayed(new MainActionRunnable(activity, 2), 700);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The tab is remembered for refreshUi and onSaveInstanceState; only its panel is shown.
        int tab = item.getItemId();
        activity.selectedTab = tab;
        activity.findViewById(R.id.panelStatus).setVisibility(tab == R.id.tab_status ? 0 : 8);
        activity.findViewById(R.id.panelThreats).setVisibility(tab == R.id.tab_threats ? 0 : 8);
        activity.findViewById(R.id.panelHealth).setVisibility(tab == R.id.tab_health ? 0 : 8);
        activity.refreshUi();
        // Returning true tells the bar to show the item as selected.
        return true;
    }
}
