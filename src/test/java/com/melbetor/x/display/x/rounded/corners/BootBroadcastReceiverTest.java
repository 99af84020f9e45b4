/*
 * Checks that a boot-completed broadcast starts CornersHolder only when overlay permission is
 * granted and enable is not saved false.
 */
package com.melbetor.x.display.x.rounded.corners;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melbetor.x.display.x.rounded.corners.Utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    private Intent bootAndNextService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the receiver before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes what it returns, so each call sees only the starts since
        // the previous one.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsServiceWhenPermittedAndEnabled() {
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(CornersHolder.class.getName(), bootAndNextService().getComponent().getClassName());

        // Enable was never saved before this point, so its default lets boot start the service;
        // once false is saved, boot starts nothing.
        Tools.writeBooleanPreferences(RuntimeEnvironment.getApplication(), MainActivity.EXTRA_ENABLE_VALUE, false);
        assertNull(bootAndNextService());
    }

    @Test
    public void bootStartsNothingWithoutPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(bootAndNextService());
    }
}
