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

import com.google.android.material.dialog.InsetDialogOnTouchListener;

import app.dialog2.DialogParams;

import androidx.appcompat.app.AlertDialog;

import com.fennodex.sensordata.R;

import com.google.android.material.internal.ThemeEnforcement;

import androidx.core.content.ContextCompat;
import com.google.android.material.resources.MaterialAttributes;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class MaterialAlertDialog extends AlertDialog.Builder {

    public final Rect insets;
    public final MaterialShapeDrawable background;
    /** The message, items, checked row and cancelable flag that callers set before show(); create() applies them. */
    public final DialogParams params;

    public MaterialAlertDialog(Context context) {
        super(wrapContext(context), overlayThemeData(context));
        Context c = getContext();
        params = new DialogParams(c);
        Resources.Theme theme = c.getTheme();
        int[] attrs = R.styleable.MaterialAlertDialog;
        int defaultStyle = R.style.MaterialAlertDialog_MaterialComponents;
        int[] materialAlertDialogDefaultAttrs = new int[0];
        // 校验主题与样式属性
        ThemeEnforcement.obtainStyledAttributes(c, null, attrs, R.attr.alertDialogStyle, defaultStyle, materialAlertDialogDefaultAttrs).recycle();
        TypedArray insetArray =
                c.obtainStyledAttributes(null, attrs, R.attr.alertDialogStyle, defaultStyle);
        // Each attribute index is paired with the default dimension for the same side; the indices
        // are not in side order, so changing the attrs array means rechecking all four reads.
        int inset_start =
                insetArray.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetStart,
                        c.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mtrl_alert_dialog_background_inset_start));
        int inset_top =
                insetArray.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetTop,
                        c.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mtrl_alert_dialog_background_inset_top));
        int inset_end =
                insetArray.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetEnd,
                        c.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.mtrl_alert_dialog_background_inset_end));
        int inset_bottom =
                insetArray.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetBottom,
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
                MaterialAttributes.resolveTypedValueOrThrow(
                        c,
                        R.attr.colorSurface,
                        MaterialAlertDialog.class.getCanonicalName());
        int theColorOfTypedValue;
        // A nonzero resourceId means colorSurface points to a colour resource that must be
        // resolved; otherwise the raw data already holds the colour.
        if (typedValue.resourceId != 0) {
            theColorOfTypedValue = ContextCompat.getColor(c, typedValue.resourceId);
        } else {
            theColorOfTypedValue = typedValue.data;
        }
        int backgroundAlternativeColor;
        TypedArray obtainStyledAttributes =
                c.obtainStyledAttributes(
                        null, new int[] {R.attr.backgroundTint}, R.attr.alertDialogStyle, defaultStyle);
        // Index 4 overrides the background colour; when it is absent, the surface colour resolved
        // above is used.
        backgroundAlternativeColor =
                obtainStyledAttributes.getColor(0, theColorOfTypedValue);
        obtainStyledAttributes.recycle();
        MaterialShapeDrawable customBackground2 = new MaterialShapeDrawable(c, null, R.attr.alertDialogStyle, defaultStyle);
        customBackground2.initializeElevationOverlay(c);
        customBackground2.setFillColor(ColorStateList.valueOf(backgroundAlternativeColor));
        if (Build.VERSION.SDK_INT >= 28) {
            TypedValue cornerRadiusOverrideAttr = new TypedValue();
            theme.resolveAttribute(
                    android.R.attr.dialogCornerRadius, cornerRadiusOverrideAttr, true);
            float cornerRadius =
                    cornerRadiusOverrideAttr.getDimension(
                            c.getResources().getDisplayMetrics());
            // Type 5 is TypedValue.TYPE_DIMENSION; only a dimension of zero or more is applied,
            // and the same radius is set on all four corners.
            if (cornerRadiusOverrideAttr.type == 5 && cornerRadius >= 0.0f) {
                ShapeAppearanceModel.Builder builder = customBackground2.getShapeAppearanceModel().toBuilder();
                builder.setAllCornerSizes(cornerRadius);
                customBackground2.setShapeAppearanceModel(builder.build());
            }
        }
        this.background = customBackground2;
    }

    /** 叠加 materialAlertDialogTheme 主题后的对话框 Context */
    private static Context wrapContext(Context context) {
        int overlayThemeResId = overlayThemeData(context);
        Context materialContext =
                MaterialThemeOverlay.wrap(
                        context,
                        null,
                        R.attr.alertDialogStyle,
                        R.style.MaterialAlertDialog_MaterialComponents);
        // An overlay id of 0 means materialAlertDialogTheme is unset, so the material context is
        // used without an extra theme wrapper.
        return overlayThemeResId == 0
                ? materialContext
                : new ContextThemeWrapper(materialContext, overlayThemeResId);
    }

    /** 读取 materialAlertDialogTheme 属性，未设置时为 0 */
    private static int overlayThemeData(Context context) {
        TypedValue typedValue =
                MaterialAttributes.resolve(context, R.attr.materialAlertDialogTheme);
        // A missing attribute and an unset one both give 0, which wrapContext treats as no
        // overlay.
        if (typedValue == null) {
            return 0;
        }
        return typedValue.data;
    }

    @Override
    public AlertDialog create() {
        params.applyTo(this);
        AlertDialog dialog = super.create();
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        MaterialShapeDrawable materialShapeDrawable = this.background;
        // instanceof is false only when background is null, so m() is skipped in that case, but
        // the InsetDrawable below is still created.
        if (materialShapeDrawable instanceof MaterialShapeDrawable) {
            materialShapeDrawable.setElevation(ViewCompat.getElevation(decorView));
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
        decorView.setOnTouchListener(new InsetDialogOnTouchListener(dialog, insets));
        return dialog;
    }

    // 不支持直接调用，请使用下方对应的 set 方法
    public AlertDialog.Builder g(DialogInterface.OnClickListener listener) {
        // throw null raises NullPointerException, so calling this inherited method always fails;
        // setAdapter reaches the superclass version instead.
        throw null;
    }

    public AlertDialog.Builder h(int textId, DialogInterface.OnClickListener listener) {
        // Always throws NullPointerException; use setButtonRes, which calls the superclass method.
        throw null;
    }

    public AlertDialog.Builder i(int titleId) {
        // Always throws NullPointerException; use setTitleRes instead.
        throw null;
    }

    public void setTitleRes(int titleId) {
        super.setTitle(titleId);
    }

    public void setCustomView(View customView) {
        setView(customView);
    }

    public void setButtonRes(int buttonId, DialogInterface.OnClickListener onClickListener) {
        super.setPositiveButton(buttonId, onClickListener);
    }

    public void setAdapter(DialogInterface.OnClickListener adapter) {
        super.setNegativeButton(R.string.cancel, adapter);
    }

    /** The cancel button under the name the history dialogs call; the same as setAdapter. */
    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        setAdapter(listener);
    }

    public void setMessage(String message) {
        super.setMessage(message);
    }
}
