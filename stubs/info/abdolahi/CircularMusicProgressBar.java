// Stand-in for info.abdolahi's CircularMusicProgressBar (not served): a round image view with a progress arc.
package info.abdolahi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircularMusicProgressBar extends AppCompatImageView {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final Path mClip = new Path();
    private float mBorderWidth;
    private float mValue;

    public CircularMusicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The width and colours are fixed here, and the XML attributes reach only the image view;
        // the library reads its border and progress colours and width from those attributes.
        mBorderWidth = 4 * getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(Color.rgb(0x42, 0xA5, 0xF5));
    }

    /** The progress in percent (0 to 100). */
    public void setValue(float value) {
        mValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mBorderWidth / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mClip.reset();
        mClip.addOval(mBounds, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth <= 0) return;
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mProgressPaint.setStrokeWidth(mBorderWidth);
        canvas.drawOval(mBounds, mBorderPaint);
        canvas.drawArc(mBounds, -90, 360 * mValue / 100, false, mProgressPaint);
    }
}
