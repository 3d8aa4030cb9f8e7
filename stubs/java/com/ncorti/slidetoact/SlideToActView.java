// Stand-in for SlideToActView (com.ncorti.slidetoact), written for this project: a rounded bar
// with a text and a knob. Dragging the knob to the end of the bar completes the slide and calls
// the listener; letting go earlier puts the knob back at the start. Not the real library.
package com.ncorti.slidetoact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SlideToActView extends View {

    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideToActView view);
    }

    /** Share of the knob's travel that counts as reaching the end. */
    private static final float COMPLETE_FRACTION = 0.9f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private CharSequence text = "";
    private OnSlideCompleteListener listener;
    private float knobOffset;   // distance of the knob from its start position, in px
    private float grabX;        // where the finger touched the knob, relative to the knob
    private boolean dragging;
    private boolean completed;

    public SlideToActView(Context context) {
        this(context, null);
    }

    public SlideToActView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs are only passed to super, so the library's XML attributes such as text and colors
     * have no effect in this stub: the bar takes the theme's colorAccent, or a fixed blue, and the
     * text comes only from setText.
     */
    public SlideToActView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue value = new TypedValue();
        int barColor = 0xff4f6bed;
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            barColor = value.data;
        }
        barPaint.setColor(barColor);
        knobPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    /** Puts the knob back at the start so the view can be slid again. */
    public void resetSlider() {
        completed = false;
        dragging = false;
        knobOffset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
                getResources().getDisplayMetrics()));
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float knobSize() {
        return Math.min(getHeight(), getWidth());
    }

    private float maxOffset() {
        return Math.max(0, getWidth() - knobSize());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || completed) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the knob (or before it) starts a drag.
                if (x > knobOffset + knobSize()) {
                    return false;
                }
                dragging = true;
                grabX = Math.max(0, x - knobOffset);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                knobOffset = Math.max(0, Math.min(maxOffset(), x - grabX));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    knobOffset = Math.max(0, Math.min(maxOffset(), x - grabX));
                }
                float max = maxOffset();
                if (event.getActionMasked() == MotionEvent.ACTION_UP && max > 0
                        && knobOffset >= COMPLETE_FRACTION * max) {
                    // Completion is instant and the listener is called at once, whereas the real
                    // view first plays its completing animation.
                    completed = true;
                    knobOffset = max;
                    invalidate();
                    if (listener != null) {
                        listener.onSlideComplete(this);
                    }
                } else {
                    // The knob jumps back at once, where the real view animates it back to the
                    // start.
                    knobOffset = 0;
                    invalidate();
                }
                return true;
            default:
                return dragging;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float radius = h / 2f;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, barPaint);

        if (!completed) {
            float textY = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, 0, text.length(), w / 2f, textY, textPaint);
        }

        float size = knobSize();
        float inset = size * 0.1f;
        rect.set(knobOffset + inset, inset, knobOffset + size - inset, size - inset);
        float knobRadius = rect.height() / 2f;
        canvas.drawRoundRect(rect, knobRadius, knobRadius, knobPaint);
    }
}
