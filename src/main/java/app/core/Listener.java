/*
 * Callback interface; ContextListener implements it by writing a log line.
 */
package app.core;

/**
 * Told about each change of the app's store.
 */
public interface Listener {
    void onEvent(AppStore event);
}
