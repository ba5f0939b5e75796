package app.mainui;

import com.zenvilin.mobile.MainActivity;

/** Selects the given tab in the navigation bar. */
public final class SelectTabSupplier implements g6.a_2 {

    public final MainActivity activity;
    public final int tabId;

    public SelectTabSupplier(MainActivity activity, int tabId) {
        this.activity = activity;
        this.tabId = tabId;
    }

    @Override
    public final Object a() {
        // tabs can still be null if this runs before the navigation bar is assigned.
        n4.p_2 nav = activity.tabs;
        if (nav == null) h6.h.g("tabs");
        nav.setSelectedItemId(tabId);
        return t5.l_2.a;
    }
}
