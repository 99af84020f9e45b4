/*
 * Tests the app's own-ad fetch end to end against a local HTTP server: each test writes an ad line
 * and its image into a temporary folder, serves that folder on a free loopback port and points
 * AdvTypeChanger.ADV_SERVER_URL at it. fetch drives a changer directly and reads the word its
 * listener reports. waitForAd drives a whole MainActivity through AppLauncher.runHost until either
 * the own ad or the banner appears.
 */
package com.melbetor.x.display.x.rounded.corners;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

/**
 * Native graphics mode runs real Android drawing and bitmap code under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvTypeChangerTest {
    /**
     * Package the served ad advertises; the tests also expect it as the preference key a tap sets,
     * and mark it installed in one case.
     */
    private static final String ADVERTISED = "com.example.advertised";

    /**
     * A fresh folder for each test, deleted afterwards, so each test's ad files and server root
     * stay separate.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServer server;
    private Context app;

    @Before
    public void serveAd() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File adv = folder.newFolder("adv");
        server = new AdServer(folder.getRoot(), 0);
        // Three parts split by '=': the title, the image URL and the advertised package.
        String ad = "Own|Ad=" + server.baseUrl() + "adv/ad.png=" + ADVERTISED;
        // The file is named after the app's own package, the name under adv/ that the changer is
        // expected to request.
        Files.write(new File(adv, app.getPackageName() + ".txt").toPath(), ad.getBytes(StandardCharsets.UTF_8));
        Files.copy(new File("stubs/adserver/www/adv/ad.png").toPath(), new File(adv, "ad.png").toPath());
        // The field is static, so it stays set in the same JVM until another test sets it, as the
        // other test classes do in their own setup.
        AdvTypeChanger.ADV_SERVER_URL = server.baseUrl() + "adv/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The listener's first word: "loaded title|image|package" or "failed". The listener is set
     * half a second after construction, and still hears the result.
     */
    private String fetch(AdvTypeChanger[] changer) throws InterruptedException {
        // The blocking queue carries the listener's word from whatever thread calls it to the test
        // thread.
        final BlockingQueue<String> result = new LinkedBlockingQueue<>();
        // The caller's one-element array receives the new changer, so a test can reach it after
        // fetch returns, as setAdvClicked does.
        changer[0] = new AdvTypeChanger(app);
        // The wait lets the changer work before any listener exists; the tests expect the result
        // to be delivered once the listener is set.
        Thread.sleep(500);
        changer[0].setOnADVListener(new AdvListener() {
            @Override
            public void onAdvLoaded(String title, String img, String packageName) {
                result.add("loaded " + title + "|" + img + "|" + packageName);
            }

            @Override
            public void onAdvFailed() {
                result.add("failed");
            }
        });
        // Returns null after ten seconds without a result, which then fails the caller's
        // assertEquals.
        return result.poll(10, TimeUnit.SECONDS);
    }

    /** Runs the host until the own ad or the banner shows; true for the own ad. */
    private static boolean waitForAd(MainActivity activity) throws InterruptedException {
        ImageView ownAd = activity.findViewById(R.id.myOwnAd);
        View banner = activity.findViewById(R.id.adView);
        // At most 100 rounds; each sleeps 100 ms and moves the main looper on 100 ms, so the wait
        // gives up after about ten seconds with neither shown.
        for (int i = 0; i < 100 && ownAd.getDrawable() == null && banner.getBackground() == null; i++) {
            AppLauncher.runHost(activity);
        }
        return ownAd.getDrawable() != null;
    }

    @Test
    public void servedAdShowsAndTapOpensItsStorePage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(waitForAd(activity));
        // With the own ad shown, the banner gets no background.
        assertNull(activity.findViewById(R.id.adView).getBackground());
        activity.findViewById(R.id.myOwnAd).performClick();
        // The tap opens the store page of the advertised package, not of this app.
        assertEquals("market://details?id=" + ADVERTISED,
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The tap records the advertised package as true under its own name in the default
        // preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(ADVERTISED, false));
    }

    @Test
    public void titleBarsBecomeSpacesAndAClickedAdIsNotOfferedAgain() throws Exception {
        AdvTypeChanger[] changer = new AdvTypeChanger[1];
        // The title "Own|Ad" is expected back as "Own Ad ", its bar turned into a space and a
        // trailing space before the separator.
        assertEquals("loaded Own Ad |" + server.baseUrl() + "adv/ad.png|" + ADVERTISED, fetch(changer));

        // fetch builds a new changer, so the clicked mark must outlive the instance; the same ad
        // is then refused and the listener hears failed.
        changer[0].setAdvClicked();
        assertEquals("failed", fetch(changer));
    }

    @Test
    public void installedPackageOrUnreachableServerFailsAndBannerShows() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = ADVERTISED;
        // Robolectric's package manager now reports the advertised package as installed, and the
        // ad is not offered.
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertEquals("failed", fetch(new AdvTypeChanger[1]));

        // Nothing normally listens on loopback port 1, so the connection is refused and the fetch
        // fails.
        AdvTypeChanger.ADV_SERVER_URL = "http://127.0.0.1:1/";
        assertEquals("failed", fetch(new AdvTypeChanger[1]));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A whole activity then falls back to the banner, which gets a background.
        assertFalse(waitForAd(activity));
        assertNotNull(activity.findViewById(R.id.adView).getBackground());
    }
}
