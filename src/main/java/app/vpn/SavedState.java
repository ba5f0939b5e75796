/*
 * Saved state for a checkable view that adds a checked flag to the base state. The flag is written
 * after the base fields as 1 or 0 and read back in that same order.
 */
package app.vpn;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends app.state.SavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelCreator(0);
    public boolean checked;

    public SavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        if (loader == null) SavedState.class.getClassLoader();
        checked = in.readInt() == 1;
    }

    @Override
    public final void writeToParcel(@androidx.annotation.NonNull Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(checked ? 1 : 0);
    }

    public SavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
