/*
 * Sorts four buttons of a toggle group with ButtonOrder and checks the ranking: unchecked before
 * checked, then unpressed before pressed, then by position in the group.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.zenvilin.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonOrderTest {
    @Test
    public void uncheckedThenUnpressedThenGroupIndex() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ZenviLin);
        MaterialButtonToggleGroup group = new MaterialButtonToggleGroup(context);
        MaterialButton checked = new MaterialButton(context);
        MaterialButton pressed = new MaterialButton(context);
        MaterialButton first = new MaterialButton(context);
        MaterialButton second = new MaterialButton(context);
        for (MaterialButton button : Arrays.asList(checked, pressed, second)) group.addView(button);
        // first is inserted at index 0 after the others, so the group order is first, checked,
        // pressed, second, and this differs from the list order being sorted.
        group.addView(first, 0);
        checked.setChecked(true);
        pressed.setPressed(true);
        List<MaterialButton> buttons = new ArrayList<>(Arrays.asList(checked, pressed, second, first));
        buttons.sort(new ButtonOrder(group));
        // first (index 0) and second (index 3) are both unchecked and unpressed, so group index
        // decides between them; pressed comes next and checked comes last.
        assertEquals(Arrays.asList(first, second, pressed, checked), buttons);
    }
}
