/*
 * Forwards each accepted value to target: kinds 0 and 1 cast it to Integer and call f, and any
 * other kind casts it to Long and calls g. A value of the wrong type therefore throws
 * ClassCastException.
 */
package app.history;

import androidx.lifecycle.d0_2;

import g4.c_2;

public final class LiveDataValueSetter implements c_2 {
    public final int kind;
    public final d0_2 target;

    public LiveDataValueSetter(d0_2 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                this.target.f((Integer) obj);
                return;
            case 1:
                this.target.f((Integer) obj);
                return;
            default:
                this.target.g((Long) obj);
                return;
        }
    }
}
