/*
 * Draws a progress ring in onDraw from shownProgress, the value on screen, while progress holds
 * the target. setPbProgress moves both together. animateProgress replays from 0 to progress over
 * one second, updating shownProgress and redrawing on every frame.
 */
package com.torvirel.bluesense.s201.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torvirel.bluesense.s201.R;

/**
 * A ring that fills clockwise from the top to a percentage, with the percentage written in its
 * middle. setPbProgress shows the value at once; animateProgress lets the ring fill up to it.
 */
public class CustomCircularProgressBar extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF ring = new RectF();
    public int progress;
    /**
     * A float, so the animation can draw in-between values; onDraw reads only this field, never
     * progress.
     */
    public float shownProgress;

    public CustomCircularProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setPbProgress(int progress) {
        this.progress = progress;
        shownProgress = progress;
        invalidate();
    }

    public void animateProgress() {
        // Always starts at 0, not at the value shown, and reads progress when called, so
        // setPbProgress must come first.
        ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> {
            shownProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side and the ring is inset by that much: a 200 by
        // 300 view gets a 20 pixel stroke and arc bounds from 20,20 to 180,280.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getContext().getColor(R.color.grey));
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(getContext().getColor(R.color.dash_board_blue));
        // -90 degrees is twelve o'clock and each percent is 3.6 degrees, so 25 sweeps 90 degrees
        // and 100 the full circle.
        canvas.drawArc(ring, -90, 3.6f * shownProgress, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 4f);
        // Text size is a quarter of the height, and the baseline sits a third of that below
        // centre, which roughly centres the digits vertically.
        canvas.drawText(Math.round(shownProgress) + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
