package app.core;

/**
 * Told about each change of the app's store.
 */
public interface Listener {
    void onEvent(androidx.emoji2.text.r_2 event);
}
