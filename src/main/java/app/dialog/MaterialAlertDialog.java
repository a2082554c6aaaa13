/*
 * Builds an alert dialog styled from the alertDialogStyle attributes. The constructor reads
 * background insets, a background colour and, on API 28 and above, a corner radius, and stores
 * them in a g_2 background and an insets Rect. b() then applies that background to the created
 * dialog's window, wrapped in an InsetDrawable, and installs a touch listener that receives the
 * same insets. The inherited builder methods g, h and i are blocked, and the setters below reach
 * the superclass or its e_2 parameter object directly.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import app.dialog.a_2;

import app.sensor.callbacks.MainDialogClickListener;

import app.broadcast.h_2;

import com.fennodex.sensordata.R;

import d3.m_2;

import app.dialog2.e_2;
import app.dialog2.i_2;

import i.f_2;

import java.util.WeakHashMap;

import k0.m0_2;
import k0.y0_2;

import k3.g_2;
import k3.j_2;

public final class MaterialAlertDialog extends i_2 {

    public final Rect insets;
    public final g_2 background;

    public MaterialAlertDialog(Context context) {
        super(wrapContext(context), overlayThemeData(context));
        e_2 tp = (e_2) this.c;
        Context c = tp.a;
        Resources.Theme theme = c.getTheme();
        int[] attrs = o2.a_2.n;
        int defaultStyle = R.style.MaterialAlertDialog_MaterialComponents;
        int[] materialAlertDialogDefaultAttrs = new int[0];
        // 校验主题与样式属性
        m_2.a(c, null, R.attr.alertDialogStyle, defaultStyle);
        m_2.b(c, null, attrs, R.attr.alertDialogStyle, defaultStyle, materialAlertDialogDefaultAttrs);
        TypedArray insetArray =
                c.obtainStyledAttributes(null, attrs, R.attr.alertDialogStyle, defaultStyle);
        // Each attribute index is paired with the default dimension for the same side; the indices
        // are not in side order, so changing the attrs array means rechecking all four reads.
        int inset_start =
                insetArray.getDimensionPixelSize(
                        2,
                        c.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mtrl_alert_dialog_background_inset_start));
        int inset_top =
                insetArray.getDimensionPixelSize(
                        3,
                        c.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mtrl_alert_dialog_background_inset_top));
        int inset_end =
                insetArray.getDimensionPixelSize(
                        1,
                        c.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mtrl_alert_dialog_background_inset_end));
        int inset_bottom =
                insetArray.getDimensionPixelSize(
                        0,
                        c.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mtrl_alert_dialog_background_inset_bottom));
        insetArray.recycle();
        // Layout direction 1 is right-to-left, so start and end are swapped to make the Rect hold
        // physical left and right; for example, start 24 and end 16 become left 16 and right 24.
        if (c.getResources().getConfiguration().getLayoutDirection() == 1) {
            int i = inset_end;
            inset_end = inset_start;
            inset_start = i;
        }
        insets = new Rect(inset_start, inset_top, inset_end, inset_bottom);
        TypedValue typedValue =
                i5.a_2.P1(
                        R.attr.colorSurface,
                        c,
                        MaterialAlertDialog.class.getCanonicalName());
        int theColorOfTypedValue;
        // A nonzero resourceId means colorSurface points to a colour resource that must be
        // resolved; otherwise the raw data already holds the colour.
        if (typedValue.resourceId != 0) {
            Object ignored = h_2.a;
            theColorOfTypedValue = b0.e_2.a(c, typedValue.resourceId);
        } else {
            theColorOfTypedValue = typedValue.data;
        }
        int backgroundAlternativeColor;
        TypedArray obtainStyledAttributes =
                c.obtainStyledAttributes(
                        null, attrs, R.attr.alertDialogStyle, defaultStyle);
        // Index 4 overrides the background colour; when it is absent, the surface colour resolved
        // above is used.
        backgroundAlternativeColor =
                obtainStyledAttributes.getColor(4, theColorOfTypedValue);
        obtainStyledAttributes.recycle();
        g_2 customBackground2 = new g_2(c, null, R.attr.alertDialogStyle, defaultStyle);
        customBackground2.k(c);
        customBackground2.n(ColorStateList.valueOf(backgroundAlternativeColor));
        if (Build.VERSION.SDK_INT >= 28) {
            TypedValue cornerRadiusOverrideAttr = new TypedValue();
            theme.resolveAttribute(
                    android.R.attr.dialogCornerRadius, cornerRadiusOverrideAttr, true);
            float cornerRadius =
                    cornerRadiusOverrideAttr.getDimension(
                            tp.a.getResources().getDisplayMetrics());
            // Type 5 is TypedValue.TYPE_DIMENSION; only a dimension of zero or more is applied,
            // and the same radius is set on all four corners.
            if (cornerRadiusOverrideAttr.type == 5 && cornerRadius >= 0.0f) {
                j_2 builder = customBackground2.a.a.e();
                builder.e = new k3.a_2(cornerRadius);
                builder.f = new k3.a_2(cornerRadius);
                builder.g = new k3.a_2(cornerRadius);
                builder.h = new k3.a_2(cornerRadius);
                customBackground2.setShapeAppearanceModel(builder.a());
            }
        }
        this.background = customBackground2;
    }

    /** 叠加 materialAlertDialogTheme 主题后的对话框 Context */
    private static Context wrapContext(Context context) {
        int overlayThemeResId = overlayThemeData(context);
        Context materialContext =
                q3.a_2.a(
                        context,
                        null,
                        R.attr.alertDialogStyle,
                        R.style.MaterialAlertDialog_MaterialComponents);
        // An overlay id of 0 means materialAlertDialogTheme is unset, so the material context is
        // used without an extra theme wrapper.
        return overlayThemeResId == 0
                ? materialContext
                : new f_2(materialContext, overlayThemeResId);
    }

    /** 读取 materialAlertDialogTheme 属性，未设置时为 0 */
    private static int overlayThemeData(Context context) {
        TypedValue typedValue =
                i5.a_2.L1(context, R.attr.materialAlertDialogTheme);
        // A missing attribute and an unset one both give 0, which wrapContext treats as no
        // overlay.
        if (typedValue == null) {
            return 0;
        }
        return typedValue.data;
    }

    @Override
    public f.j_2 b() {
        f.j_2 dialog = super.b();
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        g_2 materialShapeDrawable = this.background;
        // instanceof is false only when background is null, so m() is skipped in that case, but
        // the InsetDrawable below is still created.
        if (materialShapeDrawable instanceof g_2) {
            WeakHashMap ignoredMap = y0_2.a;
            materialShapeDrawable.m(m0_2.i(decorView));
        }
        // The window background is the shape drawable shrunk by the insets, so the dialog surface
        // sits inside the window by those margins.
        window.setBackgroundDrawable(
                new InsetDrawable(
                        materialShapeDrawable,
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom));
        // The listener gets the same insets that were used for the background.
        decorView.setOnTouchListener(new a_2(dialog, insets));
        return dialog;
    }

    // 不支持直接调用，请使用下方对应的 set 方法
    @Override
    public i_2 g(DialogInterface.OnClickListener listener) {
        // throw null raises NullPointerException, so calling this inherited method always fails;
        // setAdapter reaches the superclass version instead.
        throw null;
    }

    @Override
    public i_2 h(int textId, DialogInterface.OnClickListener listener) {
        // Always throws NullPointerException; use setButtonRes, which calls the superclass method.
        throw null;
    }

    @Override
    public i_2 i(int titleId) {
        // Always throws NullPointerException; use setTitleRes instead.
        throw null;
    }

    public void setTitleRes(int titleId) {
        super.i(titleId);
    }

    public void setCustomView(View customView) {
        ((e_2) c).r = customView;
    }

    public void setButtonRes(int buttonId, DialogInterface.OnClickListener onClickListener) {
        super.h(buttonId, onClickListener);
    }

    public void setAdapter(MainDialogClickListener adapter) {
        super.g(adapter);
    }

    public void setMessage(String message) {
        ((e_2) c).f = message;
    }
}
