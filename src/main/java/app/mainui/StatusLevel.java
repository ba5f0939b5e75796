package app.mainui;

/** Possible states: on, off, needs attention, danger. */
public enum StatusLevel {
    /**
     * Reordering these changes ordinal() and compareTo results.
     */
    ON,
    OFF,
    ATTENTION,
    DANGER
}
