/*
 * Saves a sparse map of int keys to Parcelable child states together with a parent super state,
 * and rebuilds it from a Parcel. writeToParcel writes the super state, then a count, then the key
 * array, then the value array. The Parcel constructor reads the count, keys and values back in
 * that same order after the base constructor has taken its part, so the two methods must change
 * together.
 */
package app.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.customview.view.AbsSavedState;

public final class SparseParcelableState extends AbsSavedState {
    public static final Parcelable.Creator<SparseParcelableState> CREATOR = new Parcelable.ClassLoaderCreator<SparseParcelableState>() {
        @Override
        public SparseParcelableState createFromParcel(Parcel in, ClassLoader loader) {
            return new SparseParcelableState(in, loader);
        }

        @Override
        public SparseParcelableState createFromParcel(Parcel in) {
            return new SparseParcelableState(in, null);
        }

        @Override
        public SparseParcelableState[] newArray(int size) {
            return new SparseParcelableState[size];
        }
    };
    public SparseArray states;

    public SparseParcelableState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int count = parcel.readInt();
        // The key array is sized from the written count because readIntArray fills an existing
        // array, and that array must match the stored length.
        int[] keys = new int[count];
        parcel.readIntArray(keys);
        Parcelable[] values = parcel.readParcelableArray(classLoader);
        this.states = new SparseArray(count);
        for (int i = 0; i < count; i++) {
            // Keys were written in keyAt order, which is ascending, so append only ever adds at
            // the end of the array.
            this.states.append(keys[i], values[i]);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(getSuperState(), flags);
        SparseArray sparseArray = this.states;
        // A null map is written as count 0 with empty arrays, so a round trip gives an empty
        // SparseArray rather than null.
        int size = sparseArray != null ? sparseArray.size() : 0;
        parcel.writeInt(size);
        int[] keys = new int[size];
        Parcelable[] values = new Parcelable[size];
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            values[i] = (Parcelable) this.states.valueAt(i);
        }
        parcel.writeIntArray(keys);
        parcel.writeParcelableArray(values, flags);
    }

    public SparseParcelableState(Parcelable superState) {
        super(superState);
    }
}
