/*
 * Saves and restores a button's checked flag during view state saving. The superclass's stored
 * parcelable is written first and the flag second as an int, and the parcel constructor reads them
 * back in that same order.
 */
package app.button;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public final class ButtonSavedState extends AbsSavedState {
    public static final Parcelable.Creator<ButtonSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ButtonSavedState>() {
        @Override
        public ButtonSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ButtonSavedState(in, loader);
        }

        @Override
        public ButtonSavedState createFromParcel(Parcel in) {
            return new ButtonSavedState(in, null);
        }

        @Override
        public ButtonSavedState[] newArray(int size) {
            return new ButtonSavedState[size];
        }
    };
    public boolean checked;

    public ButtonSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        if (classLoader == null) {
            ButtonSavedState.class.getClassLoader();
        }
        // Only the value 1 reads back as checked; any other int gives false.
        this.checked = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(getSuperState(), flags);
        parcel.writeInt(this.checked ? 1 : 0);
    }

    public ButtonSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
