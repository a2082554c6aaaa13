/*
 * A view model that holds an entries collection created per instance. FACTORY supplies new
 * instances through CardViewHelper.
 */
package app.ui;

import androidx.lifecycle.w_2;
import androidx.lifecycle.z0_2;

import p.l_2;

public final class ObserverViewModel extends z0_2 {
    public static final CardViewHelper FACTORY = new CardViewHelper();
    public final l_2 entries;

    public ObserverViewModel() {
        this.entries = new l_2();
    }

    @Override // androidx.lifecycle.z0_2
    public final void b() {
        l_2 entries = this.entries;
        int size = entries.c;
        // With no entries the count is set to zero, so a negative count also ends as 0.
        if (size <= 0) {
            entries.c = 0;
            return;
        }
        // 存在条目时在此处抛出异常
        w_2.p(entries.b[0]);
        throw null;
    }
}
