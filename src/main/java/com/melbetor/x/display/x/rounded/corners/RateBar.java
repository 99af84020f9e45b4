package com.melbetor.x.display.x.rounded.corners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.melbetor.x.display.x.rounded.corners.Utils.Tools;

/**
 * Asks the user to rate the app until the user has done so. Rate records it and opens the app's
 * store page; Exit finishes the activity.
 */
public class RateBar {
    public static final String EXTRA_RATED_VALUE = "extra.rated.value";

    private Activity mActivity;

    public RateBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns false, showing nothing, once the user has rated the app.
     */
    public boolean show() {
        if (Tools.getBooleanPreferences(mActivity, EXTRA_RATED_VALUE, false)) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.rate_message);
        builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tools.writeBooleanPreferences(mActivity, EXTRA_RATED_VALUE, true);
                String packageName = mActivity.getPackageName();
                // The market: scheme needs a store app; without one the web page opens.
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        });
        builder.create().show();
        return true;
    }
}
