/*
 * After boot, starts the CornersHolder service if the app may draw over other apps and the
 * "extra.enable.value" preference, true by default, is set.
 */
package com.melbetor.x.display.x.rounded.corners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.melbetor.x.display.x.rounded.corners.Utils.Tools;

public class BootBroadcastReceiver extends BroadcastReceiver {

    private static String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        if (intent.getAction().equals(BOOT_COMPLETED)) {
            if (checkDrawOverlayPermission()) {
                if (Tools.getBooleanPreferences(context, "extra.enable.value", true)) {
                    Intent myIntent = new Intent(context, CornersHolder.class);
                    context.startService(myIntent);
                }
            }
        }
    }

    /**
     * Below API 23 overlays need no runtime grant, so this returns true; otherwise it asks
     * Settings.canDrawOverlays with the context stored by onReceive, which must run first.
     */
    public boolean checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(mContext);
    }
}
