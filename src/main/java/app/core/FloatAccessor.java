/*
 * Subclasses supply getValue and setValue; the constructor only names the property "value".
 */
package app.core;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/** A float property of any object, for the animations that drive it (SpringAnimation among them). */
public abstract class FloatAccessor extends FloatPropertyCompat<Object> {
    protected FloatAccessor() {
        super("value");
    }
}
