/*
 * Tests the CornersHolder overlay service under Robolectric: which windows it adds to the window
 * manager, their sizes and positions, how they follow configuration broadcasts and a rotation, its
 * foreground notification, and that it stops itself without overlay permission or when disabled.
 * windows reads the shadow window manager, send broadcasts a configuration and runs the main
 * looper, and pixel renders one view into a bitmap.
 */
package com.melbetor.x.display.x.rounded.corners;

import static com.melbetor.x.display.x.rounded.corners.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melbetor.x.display.x.rounded.corners.Utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CornersHolderTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No server listens on loopback port 1, so any ad fetch fails at once.
        AdvTypeChanger.ADV_SERVER_URL = "http://127.0.0.1:1/";
    }

    /**
     * Lists the views now added to the app's window manager, in the order Robolectric recorded
     * them, keeping those of the given class or a subclass.
     */
    private static List<View> windows(Class<?> type) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> found = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view)) {
                found.add(view);
            }
        }
        return found;
    }

    /**
     * Sends the configuration intent the settings screen sends, then idles the main looper so the
     * receiver has run before the caller asserts.
     */
    private static void send(boolean enable, boolean topPanel, int radius, int widthPercent, int color) {
        Intent intent = new Intent(CONFIGURATION_CHANGED_INTENT)
                .putExtra(EXTRA_ENABLE_VALUE, enable)
                .putExtra(EXTRA_TOP_PANEL_VALUE, topPanel)
                .putExtra(EXTRA_RADIUS_VALUE, radius)
                .putExtra(EXTRA_WIDTH_PERCENT_VALUE, widthPercent)
                .putExtra(EXTRA_COLOR_VALUE, color);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures the view exactly to its layout-params width and height, lays it out at the origin
     * and draws it into a bitmap of that size, so those params must be positive pixel sizes;
     * returns the colour at (x, y).
     */
    private static int pixel(View view, int x, int y) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void serviceDrawsCornersFollowsBroadcastsAndStopsOnDisable() {
        ShadowSettings.setCanDrawOverlays(true);
        // Saved values the service reads when it is created.
        Tools.writeIntPreferences(app, EXTRA_RADIUS_VALUE, 30);
        Tools.writeIntPreferences(app, EXTRA_WIDTH_PERCENT_VALUE, 25);
        CornersHolder service = Robolectric.buildService(CornersHolder.class).create().get();

        // Creating the service puts it in the foreground with a notification whose tap opens
        // MainActivity.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_text),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.infinity, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());

        List<View> corners = windows(CornerView.class);
        // Four corner windows, each as wide as the 30 px radius.
        assertEquals(4, corners.size());
        assertEquals(30, corners.get(0).getLayoutParams().width);
        View top = windows(TopView.class).get(0);
        int displayWidth = app.getResources().getDisplayMetrics().widthPixels;
        // The expected panel width is 75 percent, 50 above the saved 25, of two thirds of the
        // display: on a 320 px display, 75 * 2 * 320 / 3 / 100 = 160 px.
        assertEquals(75 * 2 * displayWidth / 3 / 100, top.getLayoutParams().width);
        // The panel is centred: on that display, (320 - 160) / 2 = 80.
        assertEquals((displayWidth - top.getLayoutParams().width) / 2,
                ((WindowManager.LayoutParams) top.getLayoutParams()).x);

        // The device turns before the next change: the windows follow the new width.
        RuntimeEnvironment.setQualifiers("+land");
        // Read again, since the landscape width differs.
        displayWidth = app.getResources().getDisplayMetrics().widthPixels;
        // This broadcast carries 100 as the width percent, so the panel is exactly two thirds of
        // the display.
        send(true, true, 10, 100, Color.BLUE);
        View leftTop = windows(CornerView.class).get(0);
        assertEquals(10, leftTop.getLayoutParams().height);
        // The second corner window sits at the right edge, its x the display width less the 10 px
        // radius.
        assertEquals(displayWidth - 10, ((WindowManager.LayoutParams) windows(CornerView.class).get(1).getLayoutParams()).x);
        assertEquals(2 * displayWidth / 3, windows(TopView.class).get(0).getLayoutParams().width);
        // The top-left corner's outermost pixel takes the broadcast colour.
        assertEquals(Color.BLUE, pixel(leftTop, 0, 0));

        // Enable false removes every overlay window and makes the service stop itself.
        send(false, true, 10, 100, Color.BLUE);
        assertTrue(windows(CornerView.class).isEmpty());
        assertTrue(windows(TopView.class).isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void panelFillsOnlyItsCornersWhateverItsHeight() {
        TopView panel = new TopView(app);
        panel.setLayoutParams(new ViewGroup.LayoutParams(200, 400));
        // At x 17, halfway down a 200 by 400 panel, the pixel is fully transparent: a tall panel
        // paints its corners, not its sides.
        assertEquals(0, pixel(panel, 17, 200));
    }

    @Test
    public void withoutPermissionServiceStopsAtOnce() {
        ShadowSettings.setCanDrawOverlays(false);
        // Without permission the service stops itself during create, before any notification or
        // window exists.
        CornersHolder service = Robolectric.buildService(CornersHolder.class).create().get();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(windows(CornerView.class).isEmpty());
    }

    @Test
    public void topPanelSwitchRemovesAndAddsThePanel() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity started the service during setup; building it from that intent gives it the
        // app's own extras, and only create runs.
        Intent started = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(CornersHolder.class, started).create();
        assertEquals(1, windows(TopView.class).size());

        // Switching the top panel off saves false and removes the panel window but keeps the four
        // corners; idle lets the broadcast reach the service.
        activity.findViewById(R.id.top_panel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Tools.getBooleanPreferences(app, EXTRA_TOP_PANEL_VALUE, true));
        assertTrue(windows(TopView.class).isEmpty());
        assertEquals(4, windows(CornerView.class).size());

        // Switching it on again adds the panel back.
        activity.findViewById(R.id.top_panel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows(TopView.class).size());
    }
}
