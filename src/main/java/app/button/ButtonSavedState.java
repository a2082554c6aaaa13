/*
 * Saves and restores a button's checked flag during view state saving. The superclass's stored
 * parcelable is written first and the flag second as an int, and the parcel constructor reads them
 * back in that same order.
 */
package app.button;

import android.os.Parcel;
import android.os.Parcelable;

import k.k3_2;

public final class ButtonSavedState extends r0.b_2 {
    public static final Parcelable.Creator<ButtonSavedState> CREATOR = new k3_2(6);
    public boolean checked;

    public ButtonSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        if (classLoader == null) {
            ButtonSavedState.class.getClassLoader();
        }
        // Only the value 1 reads back as checked; any other int gives false.
        this.checked = parcel.readInt() == 1;
    }

    @Override // r0.b_2
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.a, flags);
        parcel.writeInt(this.checked ? 1 : 0);
    }

    public ButtonSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
