// Stand-in for SimpleRatingBar's com.iarcuschin.simpleratingbar.SimpleRatingBar (not served): a row
// of stars filled up to the rating. Unless it is an indicator, a touch sets the rating (rounded up
// to the step size) and tells the listener with fromUser=true; setRating tells it with false.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {
    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfStars = 5;
    private float rating;
    private float stepSize = 0.1f;
    private boolean indicator;
    private float starSize;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // XML attributes are never read, while the library takes star count, rating, size and
        // colours from its srb_ attributes; this stub uses fixed values instead.
        starSize = 24 * context.getResources().getDisplayMetrics().density;
        fill.setColor(0xFFFFB300);
        border.setColor(0xFFB07A00);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(Math.max(1f, starSize / 16));
    }

    public void setNumberOfStars(int numberOfStars) {
        this.numberOfStars = Math.max(0, numberOfStars);
        rating = clamp(rating);
        requestLayout();
        invalidate();
    }

    public void setRating(float rating) {
        this.rating = clamp(rating);
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, this.rating, false);
        }
    }

    public float getRating() {
        return rating;
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setStarSize(float starSize) {
        this.starSize = starSize;
        requestLayout();
        invalidate();
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(numberOfStars, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(numberOfStars * starSize) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(starSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || !isEnabled()) {
            return false;
        }
        // Only lifting the finger sets the rating here, while the library also updates it as the
        // finger goes down and moves.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float value = (event.getX() - getPaddingLeft()) / starSize;
            if (stepSize > 0) {
                value = (float) Math.ceil(value / stepSize - 1e-4) * stepSize;
            }
            rating = clamp(value);
            invalidate();
            if (listener != null) {
                listener.onRatingChanged(this, rating, true);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < numberOfStars; i++) {
            float left = getPaddingLeft() + i * starSize;
            Path star = star(left, getPaddingTop(), starSize);
            float filled = Math.max(0, Math.min(1, rating - i));
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(left, getPaddingTop(), left + starSize * filled, getPaddingTop() + starSize);
                canvas.drawPath(star, fill);
                canvas.restore();
            }
            canvas.drawPath(star, border);
        }
    }

    private static Path star(float left, float top, float size) {
        Path path = new Path();
        float cx = left + size / 2, cy = top + size / 2, outer = size / 2, inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
