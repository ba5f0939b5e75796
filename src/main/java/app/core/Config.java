/*
 * An immutable holder, set once at construction, of the tag every ContextListener log line uses.
 */
package app.core;

/**
 * Where a ContextListener reports: the log tag.
 */
public final class Config {
    public final String tag;

    public Config(String tag) {
        this.tag = tag;
    }
}
