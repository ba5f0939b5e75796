/*
 * Writes an unchecked SavedState that wraps a checked one, which in turn wraps EMPTY_STATE, into a
 * Parcel and reads it back through CREATOR. Each level keeps its own checked flag, and the
 * superState chain ends at the very same EMPTY_STATE instance. The same parcel is then reused to
 * check the EMPTY_STATE round trip and kind 6's refusal.
 */
package app.vpn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorTest {
    @Test
    public void savedStatesRoundTripThroughParcel() {
        SavedState inner = new SavedState(app.state.SavedState.EMPTY_STATE);
        inner.checked = true;
        SavedState outer = new SavedState(inner);
        Parcel parcel = Parcel.obtain();
        outer.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        SavedState read = SavedState.CREATOR.createFromParcel(parcel);
        assertFalse(read.checked);
        SavedState readInner = (SavedState) read.superState;
        assertTrue(readInner.checked);
        assertSame(app.state.SavedState.EMPTY_STATE, readInner.superState);

        // EMPTY_STATE comes back as itself; kind 6 refuses a parcel holding a real super state.
        parcel.setDataPosition(0);
        // Overwrites the parcel from position 0 rather than obtaining a new one; each read below
        // rewinds first.
        parcel.writeParcelable(app.state.SavedState.EMPTY_STATE, 0);
        parcel.setDataPosition(0);
        assertSame(app.state.SavedState.EMPTY_STATE, parcel.readParcelable(getClass().getClassLoader()));
        parcel.setDataPosition(0);
        assertThrows(IllegalStateException.class, () -> new ParcelCreator(6).createFromParcel(parcel));
        parcel.recycle();
    }
}
