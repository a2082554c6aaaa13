/*
 * Serves as the factory for ObserverViewModel. It also recomputes a CardView's background state
 * and content padding from its elevation, compat-padding and corner-overlap settings.
 */
package app.ui;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.c1_2;
import androidx.lifecycle.z0_2;

import app.sensor.ui.ActionHelper;
import k1.d_2;
import o.a_2;
import o.b_2;

public final class CardViewHelper implements c1_2, d_2 {
    @Override
    public z0_2 a(Class modelClass) {
        return new ObserverViewModel();
    }

    public void updatePadding(float elevation, ActionHelper delegate) {
        a_2 background = (a_2) delegate.first;
        boolean useCompatPadding = ((CardView) delegate.second).getUseCompatPadding();
        boolean preventCornerOverlap = delegate.getPreventCornerOverlap2();
        // The background's fields are rewritten and it is redrawn only when one of the three
        // inputs differs, so repeated calls with the same values do nothing here.
        if (elevation != background.e || background.f != useCompatPadding || background.g != preventCornerOverlap) {
            background.e = elevation;
            background.f = useCompatPadding;
            background.g = preventCornerOverlap;
            background.b(null);
            background.invalidateSelf();
        }
        if (!((CardView) delegate.second).getUseCompatPadding()) {
            delegate.setCardPadding(0, 0, 0, 0);
            return;
        }
        a_2 background2 = (a_2) delegate.first;
        float currentElevation = background2.e;
        float radius = background2.a;
        // Padding is computed from the freshly updated background and rounded up, so a computed
        // 2.1 becomes 3. Left and right share the horizontal value; top and bottom share the
        // vertical one.
        int horizontal = (int) Math.ceil(b_2.a(currentElevation, radius, delegate.getPreventCornerOverlap2()));
        int vertical = (int) Math.ceil(b_2.b(currentElevation, radius, delegate.getPreventCornerOverlap2()));
        delegate.setCardPadding(horizontal, vertical, horizontal, vertical);
    }
}
