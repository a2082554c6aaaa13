/*
 * Forwards each accepted value to target: kinds 0 and 1 cast it to Integer and call f, and any
 * other kind casts it to Long and calls g. A value of the wrong type therefore throws
 * ClassCastException.
 */
package app.history;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.functions.Consumer;

public final class LiveDataValueSetter implements Consumer {
    public final int kind;
    public final MutableLiveData target;

    public LiveDataValueSetter(MutableLiveData target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                this.target.setValue((Integer) obj);
                return;
            case 1:
                this.target.setValue((Integer) obj);
                return;
            default:
                this.target.postValue((Long) obj);
                return;
        }
    }
}
