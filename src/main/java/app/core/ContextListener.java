/*
 * Writes one info-level log line per store event, prefixing the event's string form with the
 * context's package name and using the tag from the given Config.
 */
package app.core;

import android.content.Context;
import android.util.Log;

/**
 * Logs each event under the config's tag, with the package it happened in.
 */
public final class ContextListener implements Listener {
    public final Context context;
    public final Config config;

    public ContextListener(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void onEvent(AppStore event) {
        Log.i(config.tag, context.getPackageName() + ": " + event);
    }
}
