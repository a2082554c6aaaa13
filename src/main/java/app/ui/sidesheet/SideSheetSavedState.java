/*
 * Stores a side sheet's state value for saving and restoring, taking it from behavior.h when
 * saving. writeToParcel writes the super state first and the int after it. The Parcel constructor
 * reads the int after its super constructor runs, so both orders must change together.
 */
package app.ui.sidesheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;


public final class SideSheetSavedState extends androidx.customview.view.AbsSavedState {

    public static final Parcelable.Creator<SideSheetSavedState> CREATOR = new Parcelable.ClassLoaderCreator<SideSheetSavedState>() {
        @Override
        public SideSheetSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new SideSheetSavedState(in, loader);
        }

        @Override
        public SideSheetSavedState createFromParcel(Parcel in) {
            return new SideSheetSavedState(in, null);
        }

        @Override
        public SideSheetSavedState[] newArray(int size) {
            return new SideSheetSavedState[size];
        }
    };

    public final int state;

    public SideSheetSavedState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        this.state = parcel.readInt();
    }

    public SideSheetSavedState(AbsSavedState superState, SideSheetBehavior behavior) {
        super(superState);
        this.state = behavior.getState();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(getSuperState(), flags);
        parcel.writeInt(this.state);
    }
}
