package com.jpa.touchperks.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import touchperks.jda.com.tapperks.R;

/**
 * A circle View showing a number, filled when punched.
 */
public class PunchCardView extends View {

    /** The debugging tag */
    private static final String TAG = PunchCardView.class.getSimpleName();

    /** The circle color */
    private static final int CIRCLE_COLOR = R.color.white;

    /** The circle border color */
    private static final int CIRCLE_BORDER_COLOR = R.color.colorAccent;

    /** Indicates whether the Customer has been punched. */
    private boolean punched = false;

    /** The circle paint used to draw the background color. */
    private Paint circlePaint;

    /** The number paint used to draw the visit count. */
    private Paint numberPaint;

    /** The current number. */
    private int number;

    /**
     * The constructor
     *
     * @param context The context where to draw
     */
    public PunchCardView(Context context) {

        super(context);

        // When the view is built in code, no XML attributes exist. init does not read attributes
        // in either case.
        init(context, null);
    }

    /**
     * The constructor
     *
     * @param context The context where to draw
     * @param attributes The attributes specified in layout xml files
     */
    public PunchCardView(Context context, AttributeSet attributes) {

        super(context, attributes);

        init(context, attributes);
    }

    /**
     * Initialize the View
     *
     * @param context The context where to draw
     * @param attributes The attributes specified in layout xml files
     */
    private void init(Context context, AttributeSet attributes) {

        // Instantiate circle paint
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);

        // Instantiate number paint
        numberPaint = new Paint();
        numberPaint.setAntiAlias(true);
    }

    /**
     * The method is called to let the View draw itself
     *
     * @param canvas The canvas where the View draws itself
     *
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The circle fits the smaller side. For a 120x80 view the radius is 40 and the center is
        // at (60, 40).
        int minLength = Math.min(width, height);
        int radius = minLength / 2;

        // With integer division, a radius of 40 gives a 5 px ring, so the inner disk has radius
        // 35. Any radius below 7 gives 0, and no ring shows.
        int pen_size = radius / 7;

        int center_x = width / 2;
        int center_y = height / 2;


        // Paint surrounding circle
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(ContextCompat.getColor(getContext(), CIRCLE_BORDER_COLOR));
        // The outer disk must be drawn first. The inner disk painted over it leaves only the ring
        // visible.
        canvas.drawCircle(center_x, center_y, radius, circlePaint);

        // Paint inner circle
        circlePaint.setStyle(Paint.Style.FILL);

        // When punched, the inner disk uses the border color, so the whole circle renders solid.
        // The text colors below are inverted to match.
        if (isPunched()) {
            circlePaint.setColor(ContextCompat.getColor(getContext(), CIRCLE_BORDER_COLOR));
        }
        else {
            circlePaint.setColor(ContextCompat.getColor(getContext(), CIRCLE_COLOR));
        }

        // Paint the circle
        canvas.drawCircle(center_x, center_y, radius - pen_size, circlePaint);

        // Set text
        numberPaint.setTextSize(radius);

        if (isPunched()) {
            numberPaint.setColor(ContextCompat.getColor(getContext(), CIRCLE_COLOR));
        }
        else {
            numberPaint.setColor(ContextCompat.getColor(getContext(), CIRCLE_BORDER_COLOR));
        }

        // Calc coordinates
        int hor_center = (int) (numberPaint.measureText(this.getNumber()) / 2);
        // Ascent is negative and descent positive. For ascent -30 and descent 8 this gives -11, so
        // the baseline sits 11 px below center and the digits appear vertically centered.
        float vert_center = (numberPaint.descent() + numberPaint.ascent()) / 2;

        // Setup coordinates
        int x = center_x - hor_center;
        int y = (int) (center_y - vert_center);

        canvas.drawText(this.getNumber(), x, y, numberPaint);
    }

    /**
     * Return the punched state.
     *
     * @return <code>true</code> if the Customer visited the business.
     */
    public boolean isPunched() {
        return punched;
    }

    /**
     * Set the punched state.
     *
     * @param punched Set to <code>true</code> if the Customer visited the business.
     */
    public void setPunched(boolean punched) {
        // Does not call invalidate(), so the new state only shows when the view is next redrawn.
        this.punched = punched;
    }

    /**
     * Set the number.
     *
     * @param number The visit number.
     */
    public void setNumber(int number) {
        // Also does not call invalidate(). Until this is set, the view shows 0.
        this.number = number;
    }

    /**
     * Return the number markup.
     *
     * @return The number string representation.
     */
    public String getNumber() {
        return String.valueOf(number);
    }
}
