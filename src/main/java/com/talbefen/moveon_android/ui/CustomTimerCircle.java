/*
 * A ring view whose fill is driven from outside. A caller sets the degrees, the setter invalidates
 * the view, and onDraw redraws the grey track plus a coloured arc of that many degrees starting at
 * the top.
 */
package com.talbefen.moveon_android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talbefen.moveon_android.R;

/** The hold-to-pause ring: a grey ring filled clockwise from the top up to the set degrees. */
public class CustomTimerCircle extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mDegreesUpTillPreFill;

    public CustomTimerCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A stroke of 6 dp converted to pixels; for example, at density 2.0 it is 12 px.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.LTGRAY);
        mFillPaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStrokeWidth(stroke);
        mFillPaint.setColor(ContextCompat.getColor(context, R.color.PaleBlue));
    }

    public float getDegreesUpTillPreFill() {
        return mDegreesUpTillPreFill;
    }

    /**
     * No clamping: 360 or more draws a full ring. The invalidate call makes the new value show on
     * the next frame.
     */
    public void setDegreesUpTillPreFill(float degrees) {
        mDegreesUpTillPreFill = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the view. With a 12 px stroke
        // on a 200 px view, the bounds run from 6 to 194.
        float inset = mRingPaint.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mBounds, mRingPaint);
        // An angle of 0 is three o'clock, so -90 starts the arc at twelve. Passing false for
        // useCenter draws only the arc, not a wedge.
        canvas.drawArc(mBounds, -90, mDegreesUpTillPreFill, false, mFillPaint);
    }
}
