/*
 * Draws one filled rounded-corner mask in one of four corners, chosen by position. The mask is the
 * area between the corner point and a quarter circle of radius mRadiusPx, traced with 120 straight
 * segments. The position constructor reads the radius (in dp, default 25) and the color (default
 * 0) from preferences through Tools, and the setters change them later.
 */
package com.melbetor.x.display.x.rounded.corners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.melbetor.x.display.x.rounded.corners.Utils.Tools;

public class CornerView extends View {


    /**
     * Positions 1 to 4; any other value leaves the path empty, so nothing is drawn.
     */
    public static final int LEFT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_TOP = 3;
    public static final int RIGHT_BOTTOM = 4;

    private int mPosition;
    private float mRadiusPx;
    private int mColor;

    /**
     * Layout constructor: the position defaults to LEFT_TOP, while radius and color stay 0 until
     * the setters run.
     */
    public CornerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPosition = LEFT_TOP;
    }

    public CornerView(Context context, int position) {
        super(context);
        mPosition = position;

        // The radius is kept in dp and turned into pixels by the screen density, e.g. 25 dp at
        // density 2 gives 50 px.
        mRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Tools.getIntPreferences(context, "extra.radius.value", 25), getResources().getDisplayMetrics());
        mColor = Tools.getIntPreferences(context, "extra.color.value", 0);
    }

    /**
     * Does not call invalidate, so the new color shows only at the next redraw.
     */
    public void setColor(int color) {
        mColor = color;
    }

    public void setRadius(int val) {
        mRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the RGB bytes are used and alpha is forced to 0xFF, so the fill is always opaque:
        // 0x00FF8000 paints as argb(255, 255, 128, 0), and the default 0 as opaque black.
        int blue = mColor & 0xff;
        int green = (mColor >> 8) & 0xff;
        int red = (mColor >> 16) & 0xff;

        paint.setColor(Color.argb(0xFF, red, green, blue));

        final Path path = new Path();
        final float r = mRadiusPx;
        // Each step turns (π/2)/120, which is 0.75 degrees. The loop stops one step short of the
        // quarter's end, and the fill closes the path back to its start.
        final int pathPointCount = 120;
        switch (mPosition) {
            case LEFT_TOP:
                // The path runs from (r,0) through the corner (0,0) to (0,r), then along the arc
                // centered at (r,r) back toward (r,0).
                path.moveTo(r, 0);
                path.lineTo(0, 0);
                path.lineTo(0, r);
                for (int i = 0; i < pathPointCount; i++) {
                    final float x = (float) (r + r * Math.cos(Math.PI + i * (Math.PI / 2) / pathPointCount));
                    final float y = (float) (r + r * Math.sin(Math.PI + i * (Math.PI / 2) / pathPointCount));
                    path.lineTo(x, y);
                }
                break;
            case LEFT_BOTTOM:
                path.moveTo(r, getHeight());
                for (int i = 0; i < pathPointCount; i++) {
                    final float x = (float) (r + r * Math.cos(Math.PI / 2 + i * (Math.PI / 2) / pathPointCount));
                    final float y = (float) (getHeight() - r + r * Math.sin(Math.PI / 2 + i * (Math.PI / 2) / pathPointCount));
                    path.lineTo(x, y);
                }
                path.lineTo(0, getHeight());
                path.lineTo(r, getHeight());
                break;
            case RIGHT_TOP:
                path.moveTo(getWidth() - r, 0);
                for (int i = 0; i < pathPointCount; i++) {
                    final float x = (float) (getWidth() - r + r * Math.cos(3 * Math.PI / 2 + i * (Math.PI / 2) / pathPointCount));
                    final float y = (float) (r + r * Math.sin(3 * Math.PI / 2 + i * (Math.PI / 2) / pathPointCount));
                    path.lineTo(x, y);
                }
                path.lineTo(getWidth(), 0);
                break;
            case RIGHT_BOTTOM:
                path.moveTo(getWidth(), getHeight() - r);
                for (int i = 0; i < pathPointCount; i++) {
                    final float x = (float) (getWidth() - r + r * Math.cos(2 * Math.PI + i * (Math.PI / 2) / pathPointCount));
                    final float y = (float) (getHeight() - r + r * Math.sin(2 * Math.PI + i * (Math.PI / 2) / pathPointCount));
                    path.lineTo(x, y);
                }
                path.lineTo(getWidth(), getHeight());
                break;
        }

        canvas.drawPath(path, paint);

    }
}
