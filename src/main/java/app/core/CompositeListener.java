/*
 * Sends one event to a list of listeners, calling each in list order. The constructor starts the
 * list with a single ContextListener built from the given context and config.
 */
package app.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public final class CompositeListener implements Listener {
    public final ArrayList listeners;

    public CompositeListener(Context context, Config config) {
        ArrayList arrayList = new ArrayList();
        this.listeners = arrayList;
        arrayList.add(new ContextListener(context, config));
    }

    @Override
    public final void onEvent(AppStore event) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((Listener) it.next()).onEvent(event);
        }
    }
}
