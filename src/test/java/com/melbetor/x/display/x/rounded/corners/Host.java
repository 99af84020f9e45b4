/*
 * Simulates one finger for the tests.
 */
package com.melbetor.x.display.x.rounded.corners;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** What a user's finger does in the tests. */
final class Host {
    private Host() {
    }

    /**
     * Sends one event at x in the view's own coordinates, at half its height, with down and event
     * time both now; recycle returns it to Android's pool.
     */
    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
