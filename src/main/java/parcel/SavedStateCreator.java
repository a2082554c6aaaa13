/*
 * The one Parcelable.ClassLoaderCreator shared by the saved-state classes, the kind picking which
 * one it rebuilds: 2 SparseParcelableState, 6 ButtonSavedState, 10 SideSheetSavedState.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.button.ButtonSavedState;
import app.ui.sidesheet.SideSheetSavedState;
import app.view.SparseParcelableState;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (this.kind) {
            case 2:
                return new SparseParcelableState(parcel, classLoader);
            case 6:
                return new ButtonSavedState(parcel, classLoader);
            default:
                return new SideSheetSavedState(parcel, classLoader);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return createFromParcel(parcel, null);
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 2:
                return new SparseParcelableState[size];
            case 6:
                return new ButtonSavedState[size];
            default:
                return new SideSheetSavedState[size];
        }
    }
}
