/*
 * Base for parcelable saved-state objects that wrap a parent's state. EMPTY_STATE marks the
 * absence of a parent state: the Parcelable constructor turns it into a null field, and the Parcel
 * constructor turns a null read into EMPTY_STATE. writeToParcel writes the stored superState as it
 * is.
 */
package app.state;

import app.vpn.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class SavedState implements Parcelable {
    /** Marker that stands in for an absent super state. */
    public static final EmptyState EMPTY_STATE = new EmptyState();

    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelCreator(6);

    public final Parcelable superState;

    public SavedState() {
        this.superState = null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.superState, flags);
    }

    public SavedState(Parcelable parcelable) {
        if (parcelable == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // Callers pass EMPTY_STATE rather than null to mean there is no parent state, since null
        // itself is rejected above.
        this.superState = parcelable == EMPTY_STATE ? null : parcelable;
    }

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        Parcelable readParcelable = parcel.readParcelable(classLoader);
        // A null read becomes EMPTY_STATE here rather than null, which is the opposite of the
        // mapping the Parcelable constructor applies.
        this.superState = readParcelable == null ? EMPTY_STATE : readParcelable;
    }
}
