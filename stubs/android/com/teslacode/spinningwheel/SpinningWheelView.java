/*
 * Stand-in for the prize-wheel View of the com.teslacode.spinningwheel library, which no package
 * registry serves. It draws its items (android:entries) as plain labelled segments with a pointer
 * at the top, turns for a given time in steps that slow down, then reports the item under the
 * pointer. Only what the app calls is here.
 */
package com.teslacode.spinningwheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SpinningWheelView extends View {

    /** Told of each step of a turn and of the item under the pointer when it stops. */
    public interface OnRotationListener {
        void onRotation();

        void onStopRotation(Object item);
    }

    /** Where the pointer stands, in the canvas's degrees (clockwise from three o'clock). */
    private static final float POINTER_ANGLE = 270f;

    private static final int[] COLORS = {Color.rgb(21, 101, 192), Color.rgb(230, 81, 0)};

    private final CharSequence[] items;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnRotationListener listener;

    /** Where the first segment starts, in degrees. */
    private float angle;

    public SpinningWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = array.getTextArray(0);
        array.recycle();
        items = entries != null ? entries : new CharSequence[0];
    }

    public void setOnRotationListener(OnRotationListener listener) {
        this.listener = listener;
    }

    /**
     * @return the item whose segment is under the pointer, null without items
     */
    public Object getSelectedItem() {
        if (items.length == 0) {
            return null;
        }
        float offset = ((POINTER_ANGLE - angle) % 360f + 360f) % 360f;
        return items[(int) (offset / (360f / items.length)) % items.length];
    }

    /**
     * Turns the wheel for duration ms, a step every interval ms: the first step turns maxAngle
     * degrees and each one after it less, down to none at the end.
     */
    public void rotate(final float maxAngle, long duration, final long interval) {
        final int steps = (int) Math.max(1, duration / interval);
        post(new Runnable() {
            private int step = 0;

            @Override
            public void run() {
                if (step < steps) {
                    angle = (angle + maxAngle * (steps - step) / steps) % 360f;
                    step++;
                    invalidate();
                    if (listener != null) {
                        listener.onRotation();
                    }
                    postDelayed(this, interval);
                } else if (listener != null) {
                    listener.onStopRotation(getSelectedItem());
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float sweep = items.length == 0 ? 360f : 360f / items.length;
        paint.setTextSize(radius / 6f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < items.length; i++) {
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, angle + i * sweep, sweep, true, paint);
            double middle = Math.toRadians(angle + (i + 0.5f) * sweep);
            paint.setColor(Color.WHITE);
            canvas.drawText(items[i].toString(), centerX + (float) Math.cos(middle) * radius * 0.6f,
                    centerY + (float) Math.sin(middle) * radius * 0.6f, paint);
        }
        Path pointer = new Path();
        pointer.moveTo(centerX - radius / 10f, centerY - radius);
        pointer.lineTo(centerX + radius / 10f, centerY - radius);
        pointer.lineTo(centerX, centerY - radius * 0.8f);
        pointer.close();
        paint.setColor(Color.BLACK);
        canvas.drawPath(pointer, paint);
    }
}
