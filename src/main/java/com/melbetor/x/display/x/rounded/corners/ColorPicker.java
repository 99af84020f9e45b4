/*
 * A horizontal slider view that maps a touch position to a color and draws a round thumb in that
 * color. Its width is cut into 1200 slices: the first third fades from white to black, the second
 * from black to full red, and the last third sweeps all hues at full saturation and value. onTouch
 * works out the color from the touched x and reports it to OnColorChangeListener. The x of each
 * finished touch is saved in default SharedPreferences and restored by the constructor, so the
 * thumb keeps its place. onDraw repaints the strip, masks its corners and draws the thumb.
 */
package com.melbetor.x.display.x.rounded.corners;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View implements View.OnTouchListener {

    private OnColorChangeListener mListener;
    private float mLastTouchedX = 0;
    /**
     * Starts as white. setSelectedColor replaces it without moving the thumb, so the thumb's place
     * and color can disagree until the next touch.
     */
    private int mSelectedColor = Color.WHITE;
    public static final String EXTRA_LAST_TOUCHED_X = "last.touched.x";
    private SharedPreferences mSharedPreferences;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mLastTouchedX = mSharedPreferences.getFloat(EXTRA_LAST_TOUCHED_X, 0);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        mListener = listener;
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {

        // Keeps the thumb, a circle of radius h/2, fully inside the view: x is clamped to [h/2, w
        // - h/2], e.g. [20, 280] for a view 300 wide and 40 high.
        if (mLastTouchedX < getHeight() / 2)
            mLastTouchedX = getHeight() / 2;
        if (mLastTouchedX > getWidth() - getHeight() / 2)
            mLastTouchedX = getWidth() - getHeight() / 2;

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);

        float[] hsv = new float[3];

        float sliceCount = 1200;

        // 800 of the 1200 slices hold the grey and red ramps, the other 400 the hue sweep.
        float whiteBlackCount = sliceCount * 2 / 3f;
        for (float i = 1; i < sliceCount; i += 1) {

            if (i > whiteBlackCount) {
                hsv[0] = 360f * (i - whiteBlackCount) / (sliceCount - whiteBlackCount);
                hsv[1] = 1f;
                hsv[2] = 1f;

                mPaint.setColor(Color.HSVToColor(hsv));
            } else if (i < whiteBlackCount / 2) {
                hsv[0] = 0f;
                hsv[1] = 0f;
                // Value falls from 1 to 0 over slices 0 to 400 and is snapped to pure black below
                // 0.08.
                hsv[2] = 1 - i / (whiteBlackCount / 2);
                if (hsv[2] < 0.08)
                    hsv[2] = 0;

                mPaint.setColor(Color.HSVToColor(hsv));

            } else {
                hsv[0] = 0f;
                hsv[1] = (i - whiteBlackCount / 2) / (whiteBlackCount / 2);
                hsv[2] = (i - whiteBlackCount / 2) / (whiteBlackCount / 2);

                mPaint.setColor(Color.HSVToColor(hsv));

            }

            // Each slice is w/1200 wide and fills the middle half of the height, from h/4 to 3h/4.
            canvas.drawRect(getWidth() * (i - 1) / sliceCount, getHeight() / 4, getWidth() * i / sliceCount,
                    getHeight() * 3 / 4, mPaint);
        }


        // The four paths below fill the area outside a quarter circle of radius h/2 at each corner
        // with a fixed light grey, rounding both ends of the view; each arc uses 50 points.
        mPaint.setColor(0xFFF0F0F0);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(5);
        final float r = getHeight() / 2;
        final Path path = new Path();
        final int pathPointCount = 50;



        // Left Top
        path.moveTo(0, r);
        for (int i = 0; i < pathPointCount; i++) {
            final float x = (float) (r + r * Math.cos(Math.PI + i * (Math.PI / 2) / pathPointCount));
            final float y = (float) (r + r * Math.sin(Math.PI + i * (Math.PI / 2) / pathPointCount));
            path.lineTo(x, y);
        }
        path.lineTo(0, 0);
        path.lineTo(0, r);
        canvas.drawPath(path, mPaint);
        path.reset();

        // Left Bottom
        path.moveTo(r, getHeight());
        for (int i = 0; i < pathPointCount; i++) {
            final float x = (float) (r + r * Math.cos(Math.PI / 2 + i * (Math.PI / 2) / pathPointCount));
            final float y = (float) (getHeight() - r + r * Math.sin(Math.PI / 2 + i * (Math.PI / 2) / pathPointCount));
            path.lineTo(x, y);
        }
        path.lineTo(0, getHeight());
        path.lineTo(r, getHeight());
        canvas.drawPath(path, mPaint);
        path.reset();

        //Right Top
        path.moveTo(getWidth() - r, 0);
        for (int i = 0; i < pathPointCount; i++) {
            final float x = (float) (getWidth() - r + r * Math.cos(3 * Math.PI / 2 + i * (Math.PI / 2) / pathPointCount));
            final float y = (float) (r + r * Math.sin(3 * Math.PI / 2 + i * (Math.PI / 2) / pathPointCount));
            path.lineTo(x, y);
        }
        path.lineTo(getWidth(), 0);
        canvas.drawPath(path, mPaint);
        path.reset();

        //Right Bottom
        path.moveTo(getWidth(), getHeight() - r);
        for (int i = 0; i < pathPointCount; i++) {
            final float x = (float) (getWidth() - r + r * Math.cos(2 * Math.PI + i * (Math.PI / 2) / pathPointCount));
            final float y = (float) (getHeight() - r + r * Math.sin(2 * Math.PI + i * (Math.PI / 2) / pathPointCount));
            path.lineTo(x, y);
        }
        path.lineTo(getWidth(), getHeight());
        canvas.drawPath(path, mPaint);

        mPaint.setXfermode(null);
        mPaint.setColor(mSelectedColor);

        // The thumb is drawn last so it sits on top of the strip and the corner masks.
        canvas.drawCircle(mLastTouchedX, getHeight() / 2, getHeight() / 2, mPaint);


    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float x = event.getX();

        // Only the lifted finger's raw x is saved; onDraw clamps it again after it is reloaded.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putFloat(EXTRA_LAST_TOUCHED_X, x);
            editor.commit();
        }

        mLastTouchedX = x;

        if (mLastTouchedX < getHeight() / 2)
            mLastTouchedX = getHeight() / 2;
        if (mLastTouchedX > getWidth() - getHeight() / 2)
            mLastTouchedX = getWidth() - getHeight() / 2;

        float sliceCount = 1200;

        float whiteBlackCount = sliceCount * 2 / 3f;

        // The color comes from the raw x, before clamping. Example: width 600 and x 450 give slice
        // i = 900, past 800, so hue = 360 * 100 / 400 = 90. x 100 gives i = 200 and a grey of
        // value 0.5.
        float i = sliceCount * x / getWidth();

        float[] hsv = new float[3];

        if (i > whiteBlackCount) {
            hsv[0] = 360f * (i - whiteBlackCount) / (sliceCount - whiteBlackCount);
            hsv[1] = 1f;
            hsv[2] = 1;

            mSelectedColor = Color.HSVToColor(hsv);
        } else if (i < whiteBlackCount / 2) {

            hsv[0] = 0f;
            hsv[1] = 0f;
            hsv[2] = 1 - i / (whiteBlackCount / 2);
            if (hsv[2] < 0.08)
                hsv[2] = 0;

            mSelectedColor = Color.HSVToColor(hsv);
        } else {

            hsv[0] = 0f;
            hsv[1] = (i - whiteBlackCount / 2) / (whiteBlackCount / 2);
            hsv[2] = (i - whiteBlackCount / 2) / (whiteBlackCount / 2);

            mSelectedColor = Color.HSVToColor(hsv);
        }

        // Every touch event reports onColorChange; only ACTION_UP also reports
        // onColorStopTrackingTouch.
        if (mListener != null)
            mListener.onColorChange(mSelectedColor);

        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null)
            mListener.onColorStopTrackingTouch(mSelectedColor);
        invalidate();
        // Returning true consumes the down event, so the move and up events of the same gesture
        // keep arriving.
        return true;
    }

    public interface OnColorChangeListener {
        void onColorChange(int color);
        void onColorStopTrackingTouch(int color);
    }
}
