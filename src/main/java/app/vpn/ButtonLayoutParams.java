/*
 * Layout parameters for buttons that add nothing of their own to LinearLayout.LayoutParams. Each
 * constructor hands its arguments straight to the matching superclass constructor, so XML
 * attributes, an explicit width and height, or another params object can seed one.
 */
package app.vpn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ButtonLayoutParams extends LinearLayout.LayoutParams {
    public ButtonLayoutParams(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ButtonLayoutParams(int width, int height) {
        super(width, height);
    }

    public ButtonLayoutParams(@NonNull LinearLayout.LayoutParams source) {
        super(source);
    }

    public ButtonLayoutParams(@NonNull ViewGroup.LayoutParams source) {
        super(source);
    }

    public ButtonLayoutParams(@NonNull ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
