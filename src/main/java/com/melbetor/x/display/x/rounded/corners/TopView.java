/*
 * Custom view that paints filled shapes along the top and bottom edges. At the top, two small
 * arc-bounded corners are joined by a strip; at the bottom, two larger quarter discs are joined by
 * a band. Their sizes come from one radius in dp, with 20% used for the top shapes and 80% for the
 * bottom ones. The fill takes the red, green and blue of the stored color with a separate opacity.
 * setRadius and setOpacity request a redraw; setColor only stores the value for the next draw.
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

public class TopView extends View {
    private int mColor;
    private int mOpacity;
    /**
     * Radius in pixels. onDraw uses 0.2 of it for the top shapes and 0.8 for the bottom ones.
     */
    private float mRadiusPx;

    public TopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mColor = Tools.getIntPreferences(context, MainActivity.EXTRA_COLOR_VALUE, 0);
        setColor(mColor);
        setRadius(20);
        setOpacity(255);
    }

    public TopView(Context context) {
        super(context);
        mColor = Tools.getIntPreferences(context, MainActivity.EXTRA_COLOR_VALUE, 0);
        setRadius(20);
        setColor(mColor);
        setOpacity(255);
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setOpacity(int opacity) {
        mOpacity = opacity;
        invalidate();
    }

    public void setRadius(int dpValue) {
        // Converts dp to pixels using the display density. For example, 20 dp at density 2.0 gives
        // 40 px, so the top shapes use 8 px and the bottom ones 32 px.
        mRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the low 24 bits of the color are used, and its own alpha is replaced by mOpacity.
        // So 0x80FF0000 at opacity 255 paints opaque red.
        int blue = mColor & 0xff;
        int green = (mColor >> 8) & 0xff;
        int red = (mColor >> 16) & 0xff;

        paint.setColor(Color.argb(mOpacity, red, green, blue));

//        Top right corner
        Path path = new Path();
        // Each quarter arc is approximated by 120 line segments. The top loops stop one step short
        // of a quarter turn, and the lineTo after each loop reaches the edge.
        final int steps = 120;
        float rPx = (float) (mRadiusPx * 0.2);
        path.moveTo(getWidth() - rPx, rPx);
        for (int i = 0; i < steps; i++) {
            // The angle runs from 0 to just under π/2 around centre (width, rPx), moving from
            // (width−rPx, rPx) toward (width, 0).
            float x = (float) (getWidth() - rPx * Math.cos(Math.PI * i / 2d / steps));
            float y = (float) (rPx - rPx * Math.sin(Math.PI * i / 2d / steps));
            path.lineTo(x, y);
        }
        path.lineTo(getWidth() - rPx, 0);
        // The Path is emptied after each drawPath call, so each corner is painted once.
        canvas.drawPath(path, paint);
        path.reset();

//        Top left corner
        path.moveTo(rPx, rPx);
        for (int i = 0; i < steps; i++) {
            // Same sweep around centre (0, rPx), moving from (rPx, rPx) toward the top-left
            // corner. The lines after it extend the shape into a strip rPx tall that reaches out
            // to width−rPx.
            float x = (float) (rPx * Math.cos(Math.PI * i / 2d / steps));
            float y = (float) (rPx - rPx * Math.sin(Math.PI * i / 2d / steps));
            path.lineTo(x, y);
        }
        path.lineTo(getWidth() - rPx, 0);
        path.lineTo(getWidth() - rPx, rPx);
        path.lineTo(rPx, rPx);
        canvas.drawPath(path, paint);
        path.reset();

/////////////////////////////////////////
//      Bottom left corner
///////////////////////////////////////

        rPx = mRadiusPx * 0.8f;
        // Bottom arcs are centred rPx up from the bottom and 0.2·radius+rPx in from each side.
        // With a 40 px radius the left centre sits at x = 40.
        path.moveTo(0.2f * mRadiusPx + rPx, getHeight());
        // Sweeps π/2 to π inclusive, from straight below the centre to straight left of it. The
        // two lines back through the centre close a quarter disc.
        for (int i = 0; i <= steps; i++) {
            float x = (float) (0.2f * mRadiusPx + rPx + rPx * Math.cos(Math.PI / 2d + Math.PI * i / 2d / steps));
            float y = (float) (getHeight() - rPx + rPx * Math.sin(Math.PI / 2d + Math.PI * i / 2d / steps));
            path.lineTo(x, y);
        }
        path.lineTo(0.2f * mRadiusPx + rPx, getHeight() - rPx);
        path.lineTo(0.2f * mRadiusPx + rPx, getHeight());
        canvas.drawPath(path, paint);
        path.reset();

//        Bottom right corner
        path.moveTo(getWidth() - 0.2f * mRadiusPx, getHeight() - rPx);
        for (int i = 0; i < steps; i++) {
            // Sweeps 0 to just under π/2 around centre (width−0.2·radius−rPx, height−rPx). The
            // lines after it run along the bottom to the left centre's x, so the band between the
            // two bottom centres is filled as well.
            float x = (float) (-0.2f * mRadiusPx + getWidth() - rPx + rPx * Math.cos(2 * Math.PI + Math.PI * i / 2d / steps));
            float y = (float) (getHeight() - rPx + rPx * Math.sin(2 * Math.PI + Math.PI * i / 2d / steps));
            path.lineTo(x, y);
        }
        path.lineTo(0.2f * mRadiusPx + rPx, getHeight());
        path.lineTo(0.2f * mRadiusPx + rPx, getHeight() - rPx);
        path.lineTo(getWidth() - 0.2f * mRadiusPx, getHeight() - rPx);
        canvas.drawPath(path, paint);

    }
}
