/*
 * Builds saved-state objects from a Parcel, and arrays of them, for the type chosen by kind, so
 * one class can serve as CREATOR for many state classes. Kinds 0 to 9 map to fixed types, and any
 * other value falls to BehaviorState. Each type's own constructor reads the parcel, except kind 6,
 * which returns a shared empty state.
 */
package app.vpn;

import android.os.Parcel;
import android.os.Parcelable;

import fragment.FragmentState;

import widget.ToolbarState;

import textfield.TextFieldState;

// Creates the saved state chosen by kind.
public final class ParcelCreator implements Parcelable.ClassLoaderCreator {
    /**
     * Fixed at construction; all three methods switch on it with the same mapping, so one creator
     * always builds objects and arrays of a single type.
     */
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader loader) {
        switch (kind) {
            case 0: return new SavedState(parcel, loader);
            case 1: return new FragmentState(parcel, loader);
            case 2: return new ToolbarState(parcel, loader);
            case 3: return new sheet.SheetState(parcel, loader);
            case 4: return new sheet.SheetBehaviorState(parcel, loader);
            case 5: return new navigation.NavigationState(parcel, loader);
            case 6:
                // Accepts only a parcel whose super state is null, then returns the shared
                // EMPTY_STATE instead of a new object; a non-null super state throws.
                if (parcel.readParcelable(loader) != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return app.state.SavedState.EMPTY_STATE;
            case 7: return new slider.SliderState(parcel, loader);
            case 8: return new TextFieldState(parcel, loader);
            case 9: return new coordinator.CoordinatorState(parcel, loader);
            default: return new behavior.BehaviorState(parcel, loader);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        // Element types follow createFromParcel kind for kind; kind 6 arrays use the base
        // app.state.SavedState type.
        switch (kind) {
            case 0: return new SavedState[i];
            case 1: return new FragmentState[i];
            case 2: return new ToolbarState[i];
            case 3: return new sheet.SheetState[i];
            case 4: return new sheet.SheetBehaviorState[i];
            case 5: return new navigation.NavigationState[i];
            case 6: return new app.state.SavedState[i];
            case 7: return new slider.SliderState[i];
            case 8: return new TextFieldState[i];
            case 9: return new coordinator.CoordinatorState[i];
            default: return new behavior.BehaviorState[i];
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0: return new SavedState(parcel, null);
            case 1: return new FragmentState(parcel, null);
            case 2: return new ToolbarState(parcel, null);
            case 3: return new sheet.SheetState(parcel, null);
            case 4: return new sheet.SheetBehaviorState(parcel, null);
            case 5: return new navigation.NavigationState(parcel, null);
            case 6:
                if (parcel.readParcelable(null) != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return app.state.SavedState.EMPTY_STATE;
            case 7: return new slider.SliderState(parcel, null);
            case 8: return new TextFieldState(parcel, null);
            case 9: return new coordinator.CoordinatorState(parcel, null);
            default: return new behavior.BehaviorState(parcel, null);
        }
    }
}
