/*
 * Callback that switches the activity's navigation bar to a fixed item id. Selecting the item this
 * way also runs the bar's item-selected listener.
 */
package app.mainui;

import com.google.android.material.navigation.NavigationBarView;
import com.zenvilin.mobile.MainActivity;

import functions.Callback;
import kotlin.jvm.internal.Intrinsics;

/** Selects the given tab in the navigation bar. */
public final class SelectTabSupplier implements Callback {

    public final MainActivity activity;
    public final int tabId;

    public SelectTabSupplier(MainActivity activity, int tabId) {
        this.activity = activity;
        this.tabId = tabId;
    }

    @Override
    public final void invoke() {
        NavigationBarView nav = activity.tabs;
        // The throw helper never returns, so if tabs is not yet set up, the call fails here with
        // the property's name rather than as a bare null dereference.
        if (nav == null) Intrinsics.throwUninitializedPropertyAccessException("tabs");
        nav.setSelectedItemId(tabId);
    }
}
