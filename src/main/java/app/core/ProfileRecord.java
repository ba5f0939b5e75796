/*
 * Mutable holder of profile fields. The Boolean and Integer fields are boxed, so each is null
 * until set.
 */
package app.core;

public final class ProfileRecord {
    public String label;
    public String title;
    public String subtitle;
    public String hint;
    public ImmutableArrayList items;
    public String tag;
    public Boolean enabled;
    public Boolean visible;
    public Boolean required;
    public Integer minValue;
    public Integer maxValue;
}
