package com.melbetor.x.display.x.rounded.corners;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import adserver.AdServer;

/**
 * Starts the app the way Android would, with Robolectric as the host: the user's overlay grant,
 * the launcher's start of MainActivity, the services it asks for and its broadcasts. The ad server
 * stand-in serves -Dads.dir (default stubs/adserver/www) on -Dads.port (default 8765). The settings
 * screen is written to target/settings-screen.png. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AdServer ads = new AdServer(new File(System.getProperty("ads.dir", "stubs/adserver/www")),
                Integer.getInteger("ads.port", 8765));
        AdvTypeChanger.ADV_SERVER_URL = ads.baseUrl() + "adv/";
        ShadowSettings.setCanDrawOverlays(true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 30; i++) {
            runHost(activity);
        }
        ImageView ownAd = activity.findViewById(R.id.myOwnAd);
        if (ownAd.getDrawable() != null) {
            ownAd.performClick();
            System.out.println("own ad shown; a tap on it opens "
                    + shadowOf(activity).getNextStartedActivity().getData());
        } else {
            System.out.println("own ad failed; the banner shows instead");
        }
        // Lets the image's fade-in end before the picture is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/settings-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("settings screen written to target/settings-screen.png");
        ads.stop();
    }

    /** Creates each service the app asked to start, and delivers its broadcasts and posts. */
    static void runHost(MainActivity activity) throws InterruptedException {
        // The host's clock runs on, so that delayed work on the app's other threads comes due.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent service;
        while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(CornersHolder.class, service).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
