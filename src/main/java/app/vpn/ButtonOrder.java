/*
 * Orders MaterialButtons within one toggle group: unchecked before checked, then unpressed before
 * pressed, and otherwise by child position. Buttons in the same state therefore keep their layout
 * order.
 */
package app.vpn;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

public final class ButtonOrder implements Comparator {
    /**
     * Supplies the child indices for the last tie-break; a button that is not its child gets index
     * -1 and sorts ahead of the group's children.
     */
    public final MaterialButtonToggleGroup group;

    public ButtonOrder(MaterialButtonToggleGroup group) {
        this.group = group;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        MaterialButton button1 = (MaterialButton) o1;
        MaterialButton button2 = (MaterialButton) o2;
        // Unchecked buttons sort before checked ones.
        int result = Boolean.valueOf(button1.isChecked()).compareTo(button2.isChecked());
        if (result != 0) {
            return result;
        }

        // Then unpressed buttons before pressed ones.
        result = Boolean.valueOf(button1.isPressed()).compareTo(button2.isPressed());
        if (result != 0) {
            return result;
        }

        // Otherwise keep the order within the group.
        return Integer.compare(
            group.indexOfChild(button1), group.indexOfChild(button2));
    }
}
