/*
 * Checks the Tools preference helpers: a missing key gives the default passed in, and a second
 * write to a key replaces the first.
 */
package com.melbetor.x.display.x.rounded.corners;

import static org.junit.Assert.*;

import android.content.Context;

import com.melbetor.x.display.x.rounded.corners.Utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void preferencesRoundTripOverwriteAndDefault() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(7, Tools.getIntPreferences(app, "missing", 7));
        assertTrue(Tools.getBooleanPreferences(app, "missing", true));

        Tools.writeIntPreferences(app, "radius", 40);
        Tools.writeIntPreferences(app, "radius", 12);
        Tools.writeBooleanPreferences(app, "enable", true);
        Tools.writeBooleanPreferences(app, "enable", false);

        assertEquals(12, Tools.getIntPreferences(app, "radius", 0));
        assertFalse(Tools.getBooleanPreferences(app, "enable", true));
        // Reading the boolean key as an int gives 0, not the default 5, so a type mismatch does
        // not fall back to the default.
        assertEquals(0, Tools.getIntPreferences(app, "enable", 5));
    }
}
