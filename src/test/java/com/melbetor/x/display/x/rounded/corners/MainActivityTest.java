/*
 * Tests MainActivity, the settings screen: that it restores saved values, how its switches, bars
 * and colour picker save preferences and broadcast CONFIGURATION_CHANGED_INTENT, how enabling
 * either asks for overlay permission or starts CornersHolder, and its interstitial and rate
 * dialog. start fixes the overlay permission before the activity is built, and lastBroadcast reads
 * what the screen sent last.
 */
package com.melbetor.x.display.x.rounded.corners;

import static com.melbetor.x.display.x.rounded.corners.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Switch;

import com.melbetor.x.display.x.rounded.corners.Utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No ad server answers here, so the own ad fails at once.
        AdvTypeChanger.ADV_SERVER_URL = "http://127.0.0.1:1/";
    }

    /**
     * The permission must be set before setup, which runs create, start and resume; idle then runs
     * the work those posted.
     */
    private MainActivity start(boolean overlayPermission) {
        ShadowSettings.setCanDrawOverlays(overlayPermission);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Fails unless the latest broadcast is the configuration intent; throws when nothing was sent.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(CONFIGURATION_CHANGED_INTENT, last.getAction());
        return last;
    }

    @Test
    public void settingsScreenRestoresSavedValues() {
        Tools.writeBooleanPreferences(app, EXTRA_ENABLE_VALUE, true);
        Tools.writeBooleanPreferences(app, EXTRA_RELIABILITY_VALUE, false);
        Tools.writeBooleanPreferences(app, EXTRA_TOP_PANEL_VALUE, false);
        Tools.writeIntPreferences(app, EXTRA_RADIUS_VALUE, 40);
        Tools.writeIntPreferences(app, EXTRA_WIDTH_PERCENT_VALUE, 70);
        Tools.writeIntPreferences(app, EXTRA_COLOR_VALUE, Color.GREEN);

        MainActivity activity = start(true);

        assertNotNull(activity.getSupportActionBar());
        assertTrue(((Switch) activity.findViewById(R.id.enable)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.reliability)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.top_panel)).isChecked());
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.radius_seek_bar)).getProgress());
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.width_seek_bar)).getProgress());
        // No colour control is read back here; the startup broadcast carries the saved colour.
        assertEquals(Color.GREEN, lastBroadcast().getIntExtra(EXTRA_COLOR_VALUE, 0));
    }

    @Test
    public void enableWithPermissionStartsServiceAndSaves() {
        Tools.writeBooleanPreferences(app, EXTRA_ENABLE_VALUE, false);
        MainActivity activity = start(true);
        // With enable saved false, setup starts no service.
        assertNull(shadowOf(activity).getNextStartedService());

        activity.findViewById(R.id.enable).performClick();

        // One tap with permission starts CornersHolder, saves enable true and broadcasts it.
        assertEquals(CornersHolder.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(Tools.getBooleanPreferences(app, EXTRA_ENABLE_VALUE, false));
        assertTrue(lastBroadcast().getBooleanExtra(EXTRA_ENABLE_VALUE, false));
    }

    @Test
    public void enableWithoutPermissionAsksForItAndStaysOff() {
        MainActivity activity = start(false);
        Switch enable = activity.findViewById(R.id.enable);

        enable.performClick();

        assertFalse(enable.isChecked());
        // Read with default true, a false proves the switch's false was saved.
        assertFalse(Tools.getBooleanPreferences(app, EXTRA_ENABLE_VALUE, true));
        assertNull(shadowOf(activity).getNextStartedService());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the system overlay-permission screen for this package through
        // a package: URI.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void reliabilitySavesAndTurnsEnableOff() {
        MainActivity activity = start(true);
        Switch enable = activity.findViewById(R.id.enable);
        // With nothing saved and permission granted, enable starts checked.
        assertTrue(enable.isChecked());

        // Reliability starts on; the tap turns it off, which also turns enable off, saves both and
        // broadcasts enable false.
        activity.findViewById(R.id.reliability).performClick();

        assertFalse(Tools.getBooleanPreferences(app, EXTRA_RELIABILITY_VALUE, true));
        assertFalse(enable.isChecked());
        assertFalse(Tools.getBooleanPreferences(app, EXTRA_ENABLE_VALUE, true));
        assertFalse(lastBroadcast().getBooleanExtra(EXTRA_ENABLE_VALUE, true));
    }

    @Test
    public void barsBroadcastEveryStepAndSaveOnRelease() {
        MainActivity activity = start(true);
        SeekBar radius = activity.findViewById(R.id.radius_seek_bar);
        SeekBar width = activity.findViewById(R.id.width_seek_bar);
        // Set without a touch; this bar's 30 goes out in broadcasts as 80 percent, 50 higher.
        width.setProgress(30);

        // A down at the left padding sets the radius to 0 and broadcasts at once, with both bars'
        // current values.
        Host.touch(radius, MotionEvent.ACTION_DOWN, radius.getPaddingLeft());
        Intent step = lastBroadcast();
        assertEquals(0, step.getIntExtra(EXTRA_RADIUS_VALUE, -1));
        assertEquals(80, step.getIntExtra(EXTRA_WIDTH_PERCENT_VALUE, -1));
        // No radius of 0 is saved until release.
        assertEquals(20, Tools.getIntPreferences(app, EXTRA_RADIUS_VALUE, 20));

        // The release saves radius 0, and afterwards the saved width reads 30.
        Host.touch(radius, MotionEvent.ACTION_UP, radius.getPaddingLeft());
        assertEquals(0, Tools.getIntPreferences(app, EXTRA_RADIUS_VALUE, 20));
        assertEquals(30, Tools.getIntPreferences(app, EXTRA_WIDTH_PERCENT_VALUE, -1));
    }

    @Test
    public void colourTouchBroadcastsAndReleaseSaves() {
        MainActivity activity = start(true);
        ColorPicker picker = activity.findViewById(R.id.color_picker);
        float x = picker.getWidth() * 0.9f;
        // Nine tenths along the strip is slice 1080 of 1200: hue 252 in the hue third.
        int picked = Color.HSVToColor(new float[]{252f, 1f, 1f});

        Host.touch(picker, MotionEvent.ACTION_DOWN, x);
        assertEquals(picked, lastBroadcast().getIntExtra(EXTRA_COLOR_VALUE, 0));
        // A touch down broadcasts the colour without saving it.
        assertEquals(0, Tools.getIntPreferences(app, EXTRA_COLOR_VALUE, 0));

        Host.touch(picker, MotionEvent.ACTION_UP, x);
        // The release saves both the colour and the touch x.
        assertEquals(picked, Tools.getIntPreferences(app, EXTRA_COLOR_VALUE, 0));
        assertEquals(x, PreferenceManager.getDefaultSharedPreferences(app)
                .getFloat(ColorPicker.EXTRA_LAST_TOUCHED_X, 0), 0.01f);
    }

    @Test
    public void interstitialShowsOnEnableAndLoadsAgainAfterClose() {
        Tools.writeBooleanPreferences(app, EXTRA_ENABLE_VALUE, false);
        MainActivity activity = start(true);
        // Clearing the log after start leaves only what the enable tap logs.
        ShadowLog.clear();

        activity.findViewById(R.id.enable).performClick();

        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("InterstitialAd");
        // Enabling shows the interstitial, and it loads again after closing, logged in that order.
        assertEquals(2, ads.size());
        assertEquals("shown", ads.get(0).msg);
        assertEquals("loaded", ads.get(1).msg);
    }

    @Test
    public void backAsksToRateUntilRated() {
        MainActivity activity = start(true);

        // The first back shows the rate dialog instead of finishing, since nothing marks the app
        // rated yet.
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Rate saves the rated flag and opens the store page through the market: URI.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Once rated, back shows no dialog and the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
