/*
 * Checks CustomSeekBar's touch handling and drawing on a 120 by 20 px bar whose track maps to
 * -50..50, from x 10 to x 110, with zero at x 60.
 */
package com.melbetor.x.display.x.rounded.corners;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomSeekBarTest {

    @Test
    public void touchSetsClampedValueDrawsItAndTellsListener() {
        CustomSeekBar bar = new CustomSeekBar(RuntimeEnvironment.getApplication());
        // 10 px of padding each side leaves a 100 px track for the range -50..50.
        bar.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 120, 20);
        final List<Integer> told = new ArrayList<>();
        bar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onProgressChange(CustomSeekBar v, int value) {
                told.add(value);
            }
        });

        // x 90 is 80 px into the track: -50 + 80 = 30.
        Host.touch(bar, MotionEvent.ACTION_DOWN, 90);
        // x 500 lies past the right end and clamps to 50; the up at -30 clamps to -50.
        Host.touch(bar, MotionEvent.ACTION_MOVE, 500);
        Host.touch(bar, MotionEvent.ACTION_UP, -30);

        // The listener hears the down, the move and the up, in order.
        assertEquals(List.of(30, 50, -50), told);
        assertEquals(-50, bar.getProgress());
        Bitmap bitmap = Bitmap.createBitmap(120, 20, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // The bar runs from the thumb at the left end to zero in the middle, and no further.
        assertEquals(0xFF000000, bitmap.getPixel(35, 10));
        // x 100 lies past zero at x 60, so it shows the light grey track.
        assertEquals(0xFFCCCCCC, bitmap.getPixel(100, 10));
    }
}
