/*
 * Saved state of a text field that holds nothing beyond SavedState; CREATOR turns a parcel back
 * into one.
 */
package textfield;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedState;
import app.vpn.ParcelCreator;

/** The saved state of a text field: its parent's state, parceled through ParcelCreator kind 8. */
public class TextFieldState extends SavedState {
    public static final Parcelable.Creator<TextFieldState> CREATOR = new ParcelCreator(8);

    /**
     * The parcel is read only by SavedState's constructor.
     */
    public TextFieldState(Parcel in, ClassLoader loader) {
        super(in, loader);
    }
}
