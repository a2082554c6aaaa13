/*
 * Draws a rounded recording control whose fill color, label and icon depend on a ButtonState, and
 * reports touches to a listener that it uses as an AwaitTask. onSizeChanged builds the fill bounds
 * and an inset outline path, which onDraw strokes up to the progress fraction in the STOPPING and
 * STOPPED states. onTouchEvent drives the listener: taps in RECORDING and presses in PAUSED call
 * togglePauseRecording, and releases in STOPPING either toggle back or, once the outline is nearly
 * full, request a clear-data confirmation. The press flags, progress and animator are shared state
 * that cancelAnimation, resetState and setState clear in different combinations.
 */
package com.fennodex.sensordata.ui.main.widget;

import app.backpress.TimeoutTask;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennodex.sensordata.R;


import button.ButtonState;
import button.OnButtonActionListener;

import app.di.StyleableAttrs;

public class ProgressButton extends View {
    public static final int NO_FLAGS = 0;

    public float cornerRadius = 24f;
    public int backgroundColor = Color.parseColor("#F44336");
    public int textColor = Color.parseColor("#FFFFFF");
    public String recordingText;
    public String pausedText;
    public Drawable icon;
    public final Paint fillPaint, strokePaint, borderPaint, textPaint;
    public final RectF bounds, strokeBounds;
    public final Path path, innerPath;
    public final PathMeasure pathMeasure;

    /**
     * state selects fill color, label and icon visibility; progress, from 0 to 1, is the fraction
     * of the outline stroked while stopping.
     */
    public ButtonState state = ButtonState.RECORDING;
    public float progress = 0f;
    public ValueAnimator animator;
    public long duration = 2000;
    public OnButtonActionListener listener;

    public float textSize = 48f;
    public float letterSpacing = 0f;
    public int pausedColor = Color.parseColor("#2196F3");
    public int iconColor = Color.WHITE;
    public float iconPadding = 16f;
    public String stoppingText;

    /**
     * pressPending marks a down in RECORDING whose release has not yet been handled;
     * cancelRequested and blocked veto release handling, and all three are cleared together by
     * cancelAnimation and setState.
     */
    public boolean pressPending = false;
    public boolean cancelRequested = false;
    public boolean blocked = false;
    /**
     * Milliseconds between a down in RECORDING and the run of the posted TimeoutTask.
     */
    public final long holdDelay = 500;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index from themeAttributeIds, and each default matches its field
        // initializer, so a view without attrs looks like one with those attributes unset.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.themeAttributeIds);
            cornerRadius = ta.getDimension(4, 24f);
            backgroundColor = ta.getColor(3, Color.parseColor("#F44336"));
            textColor = ta.getColor(10, Color.parseColor("#FFFFFF"));
            pausedColor = ta.getColor(8, Color.parseColor("#2196F3"));
            iconColor = ta.getColor(1, Color.WHITE);
            recordingText = ta.getString(11);
            pausedText = ta.getString(9);
            stoppingText = ta.getString(13);
            duration = ta.getInteger(7, 2000);
            if (ta.hasValue(5)) icon = ta.getDrawable(5);
            iconPadding = ta.getDimension(6, 16f);
            textSize = ta.getDimension(0, 48f);
            letterSpacing = ta.getFloat(2, 0f);
            ta.recycle();
        }

        // Paints are built after the attributes are read, so they pick up the styled colors, size
        // and spacing; later changes to textSize or letterSpacing are not pushed into textPaint.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(backgroundColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Stroke width 6 is what onSizeChanged halves to inset the progress path, and what the
        // extra 3 on the border's corner radius in onDraw matches.
        strokePaint.setStrokeWidth(6f);
        strokePaint.setColor(textColor);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6f);
        borderPaint.setColor(textColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(iconColor);
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textPaint.setLetterSpacing(letterSpacing);

        bounds = new RectF();
        strokeBounds = new RectF();
        path = new Path();
        innerPath = new Path();
        pathMeasure = new PathMeasure();
    }

    /**
     * Stopping states darken the base color by scaling the HSV value by 0.7 while keeping hue and
     * saturation: a value of 0.96 becomes about 0.67.
     */
    private int getBackgroundColorForState() {
        switch (state) {
            case PAUSED:
                return pausedColor;
            case STOPPING:
            case STOPPED:
                float[] hsv = new float[3];
                Color.colorToHSV(backgroundColor, hsv);
                hsv[2] *= 0.7f;
                return Color.HSVToColor(hsv);
            case RECORDING:
            default:
                return backgroundColor;
        }
    }

    /**
     * A label set by attribute or setter wins; otherwise the localized default for that state is
     * used, so drawText never receives a null label.
     */
    private String getTextForState() {
        switch (state) {
            case STOPPING:
            case STOPPED:
                return stoppingText != null ? stoppingText : getContext().getString(R.string.btn_stopping);
            case PAUSED:
                return pausedText != null ? pausedText : getContext().getString(R.string.btn_paused);
            case RECORDING:
            default:
                return recordingText != null ? recordingText : getContext().getString(R.string.btn_recording);
        }
    }

    /**
     * Clears the touch flags and stops a running animator but keeps state and progress, which lets
     * the finished-hold path leave the full outline drawn.
     */
    public final void cancelAnimation() {
        pressPending = false;
        cancelRequested = false;
        blocked = false;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Full reset: beyond cancelAnimation, it zeroes progress, returns to RECORDING and redraws.
     */
    public final void resetState() {
        cancelAnimation();
        progress = 0f;
        state = ButtonState.RECORDING;
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting on detach means a reattached view starts in RECORDING with no press flags left
        // over.
        resetState();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        fillPaint.setColor(getBackgroundColorForState());
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);

        // The border is drawn on strokeBounds, half a stroke outside the view, with radius
        // cornerRadius plus 3 so it follows the fill's corners. Then the first progress fraction
        // of the inset outline is extracted and stroked: progress 0.5 traces half the perimeter.
        if (state == ButtonState.STOPPING || state == ButtonState.STOPPED) {
            strokePaint.setColor(textColor);
            borderPaint.setColor(textColor);
            canvas.drawRoundRect(strokeBounds, cornerRadius + 3f, cornerRadius + 3f, borderPaint);
            innerPath.reset();
            // The length stays zero until onSizeChanged has set the path, so nothing is stroked
            // before the first layout.
            float length = pathMeasure.getLength();
            pathMeasure.getSegment(0f, progress * length, innerPath, true);
            canvas.drawPath(innerPath, strokePaint);
        }

        String text = getTextForState();
        textPaint.setColor(iconColor);

        float textWidth = textPaint.measureText(text);
        // PAUSED hides the icon, and the icon, padding and text are centered as one group.
        // Example: height 100, width 400, padding 16, text 120 wide gives an icon of 48, a group
        // of 184, startX 108, an icon box from 108 to 156 by 26 to 74, and a text center of 232.
        boolean showIcon = icon != null && (state == ButtonState.RECORDING || state == ButtonState.STOPPING || state == ButtonState.STOPPED);
        float iconSize = showIcon ? height * 0.48f : 0f;
        float totalWidth = showIcon ? iconSize + iconPadding + textWidth : textWidth;
        float startX = (width - totalWidth) / 2f;

        if (showIcon) {
            int left = (int) startX;
            int top = (int) ((height - iconSize) / 2f);
            int right = (int) (left + iconSize);
            int bottom = (int) (top + iconSize);
            icon.setBounds(left, top, right, bottom);
            icon.setTint(iconColor);
            icon.draw(canvas);
            startX += iconSize + iconPadding;
        }

        // Text is center-aligned, so x is the middle of its span. The baseline subtracts half of
        // ascent plus descent to center the glyphs vertically: ascent -44 and descent 12 on height
        // 100 give 66.
        float textX = startX + textWidth / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, textX, baseline, textPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // bounds covers the whole view for the fill, strokeBounds reaches half a stroke past each
        // edge, and the progress path is inset by the same half width so the whole 6 px stroke
        // stays inside the view.
        bounds.set(0, 0, w, h);

        float strokeOffset = strokePaint.getStrokeWidth() / 2f;
        strokeBounds.set(-strokeOffset, -strokeOffset, w + strokeOffset, h + strokeOffset);

        path.reset();
        RectF rect = new RectF(strokeOffset, strokeOffset, w - strokeOffset, h - strokeOffset);
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The measure is rebuilt on every size change because onDraw reads its length on each
        // frame.
        pathMeasure.setPath(path, false);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Down always returns true so the view keeps receiving the matching up or cancel. In
            // RECORDING it arms pressPending and posts a TimeoutTask after holdDelay; in PAUSED
            // the listener is toggled at once on down, not on release.
            case MotionEvent.ACTION_DOWN:
                if (state == ButtonState.RECORDING) {
                    pressPending = true;
                    cancelRequested = false;
                    blocked = false;
                    postDelayed(new TimeoutTask(14, this), holdDelay);
                } else if (state == ButtonState.PAUSED && listener != null) {
                    listener.togglePauseRecording();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (state == ButtonState.STOPPING) {
                    // blocked ends handling with no action. A running animator or a partial
                    // outline means the hold was released early, so the button resets and toggles.
                    // Progress of at least 0.99, allowing for float rounding, counts as a finished
                    // hold: it requests the clear-data confirmation and keeps the STOPPING state
                    // and outline.
                    if (state == ButtonState.STOPPED || blocked) return true;
                    if (animator != null && animator.isRunning()) {
                        resetState();
                        if (listener != null) listener.togglePauseRecording();
                    } else if (progress >= 0.99f) {
                        cancelAnimation();
                        if (listener != null) listener.showClearDataConfirm();
                    } else {
                        resetState();
                        if (listener != null) listener.togglePauseRecording();
                    }
                    return true;
                } else if (state == ButtonState.STOPPED) {
                    return true;
                } else {
                    // A release counts as a plain tap only in RECORDING while the down is still
                    // pending and not vetoed; it then resets and toggles recording.
                    if (state == ButtonState.RECORDING && pressPending && !cancelRequested) {
                        resetState();
                        if (listener != null) listener.togglePauseRecording();
                    }
                    return true;
                }
            // A cancelled gesture always resets without notifying the listener.
            case MotionEvent.ACTION_CANCEL:
                resetState();
                return true;
        }
        // Other actions, such as moves, fall through to the default View handling.
        return super.onTouchEvent(event);
    }

    public void setOnButtonActionListener(OnButtonActionListener l) {
        this.listener = l;
    }

    /**
     * Each label setter stores the text and redraws; passing null restores the localized default
     * chosen in getTextForState.
     */
    public void setRecordingText(String text) {
        this.recordingText = text;
        invalidate();
    }

    public void setPausedText(String text) {
        this.pausedText = text;
        invalidate();
    }

    public void setStoppingText(String text) {
        this.stoppingText = text;
        invalidate();
    }

    /**
     * Unlike resetState, this keeps the given state, but it likewise clears progress and the press
     * flags and stops a running animator, so a state change never carries over a partial outline.
     */
    public void setState(ButtonState newState) {
        this.state = newState;
        this.progress = 0f;
        this.pressPending = false;
        this.cancelRequested = false;
        this.blocked = false;
        if (animator != null && animator.isRunning()) animator.cancel();
        invalidate();
    }

    public ButtonState getState() {
        return state;
    }

    /** resetState under the name the realtime tab's dialogs call on cancel. */
    public final void reset() {
        resetState();
    }
}
