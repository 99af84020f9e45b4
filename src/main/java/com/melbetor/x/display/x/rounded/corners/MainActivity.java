/*
 * Settings screen whose switches, two seek bars and color picker are restored from stored
 * preferences. Every change is packed, together with all the other current values, into a
 * CONFIGURATION_CHANGED_INTENT broadcast, and the changed value is written back under the same
 * key. Turning on the enable switch starts the CornersHolder service only when the
 * draw-over-other-apps permission is held. Otherwise it asks for the permission through a dialog
 * and the system settings page, and sets the switch back to off. Alongside this it keeps an
 * interstitial loaded, shows a promo image from AdvTypeChanger with a banner as fallback, and
 * shows the interstitial after some touches.
 */
package com.melbetor.x.display.x.rounded.corners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melbetor.x.display.x.rounded.corners.Utils.Tools;
import com.squareup.picasso.Picasso;

public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, ColorPicker.OnColorChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Action of the broadcast built in broadcastParams. The EXTRA_ keys below name its extras and
     * also the preference entries that the same values are stored under.
     */
    public static final String CONFIGURATION_CHANGED_INTENT = "config.change.intent";

    public static final String EXTRA_ENABLE_VALUE = "extra.enable.value";
    public static final String EXTRA_RELIABILITY_VALUE = "extra.reliability.value";
    public static final String EXTRA_TOP_PANEL_VALUE = "extra.top.panel.value";
    public static final String EXTRA_RADIUS_VALUE = "extra.radius.value";
    public static final String EXTRA_WIDTH_PERCENT_VALUE = "extra.width.percent.value";
    public static final String EXTRA_COLOR_VALUE = "extra.color.value";

    /**
     * Lets onActivityResult recognise the return from the overlay-permission settings page.
     */
    private static final int OVERLAY_REQUEST_CODE = 101;
    private Switch mEnableSwitch;
    private Switch mReliabilitySwitch;
    private Switch mTopPanelSwitch;
    private SeekBar mRadiusSeekBar;
    private SeekBar mWidthSeekBar;
    private ColorPicker mColorPicker;

    /**
     * Set in onCreate and after returning from the settings page. onCheckedChanged calls
     * checkDrawOverlayPermission afresh and does not read this flag.
     */
    private boolean mIsOverlayPermissionGranted = false;
    /**
     * Current edge color. Broadcasts and the saved value are both taken from this field rather
     * than from the picker. It starts from the stored value, default 0.
     */
    private int mEdgeColor;
    private InterstitialAd interstitial;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mIsOverlayPermissionGranted = checkDrawOverlayPermission();

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        final AdRequest in_adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(in_adRequest);
        // This listener requests a new ad after each close, so showInterstitial usually finds one
        // already loaded the next time.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitial.loadAd(in_adRequest);
            }
        });




        // On success its image fills R.id.myOwnAd and opens the advertised app when tapped. On
        // failure the banner in R.id.adView is loaded instead.
        final AdvTypeChanger adv = new AdvTypeChanger(getApplicationContext());
        adv.setOnADVListener(new AdvListener() {
            @Override
            public void onAdvLoaded(final String title, final String url, final String packageName) {
                // The view work is posted to the UI thread because views may only be touched
                // there. Any exception while binding the image is swallowed.
                MainActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        try {
                            ImageView v = findViewById(R.id.myOwnAd);

                            v.setOnClickListener(new View.OnClickListener() {
                                /* Opens the advertised app in the store, falling back to the web page */
                                @Override
                                public void onClick(View v) {
                                    adv.setAdvClicked();

                                    Uri uri = Uri.parse("market://details?id=" + packageName);
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("http://play.google.com/store/apps/details?id=" + packageName)));
                                    }
                                }
                            });
                            // Picasso loads the image from url asynchronously into the same view
                            // that received the click listener.
                            Picasso.with(MainActivity.this).load(url).into(v);
                        } catch (Exception e) {

                        }
                    }});
            }

            @Override
            public void onAdvFailed() {

                //Display fallback ad.
                MainActivity.this.runOnUiThread(new Runnable() {

                    public void run() {

                        AdView adView = findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);

                    }});

            }
        });

        mEdgeColor = Tools.getIntPreferences(this, EXTRA_COLOR_VALUE, 0);
        mEnableSwitch = findViewById(R.id.enable);
        mReliabilitySwitch = findViewById(R.id.reliability);
        mTopPanelSwitch = findViewById(R.id.top_panel);
        mRadiusSeekBar = findViewById(R.id.radius_seek_bar);
        mWidthSeekBar = findViewById(R.id.width_seek_bar);
        mColorPicker = findViewById(R.id.color_picker);

        // Progress is restored before the seek-bar listeners are attached at the end of this
        // method, so restoring does not broadcast. Width is stored as raw progress, default 255,
        // and radius defaults to 20.
        mWidthSeekBar.setProgress(Tools.getIntPreferences(this, EXTRA_WIDTH_PERCENT_VALUE, 255));
        mRadiusSeekBar.setProgress(Tools.getIntPreferences(this, EXTRA_RADIUS_VALUE, 20));
        mColorPicker.setSelectedColor(mEdgeColor);

        // Switch listeners are attached before the saved states are restored below. Any restored
        // state that differs from the layout's fires onCheckedChanged, and for the enable switch a
        // restored true therefore starts the service and broadcasts.
        mEnableSwitch.setOnCheckedChangeListener(this);
        mReliabilitySwitch.setOnCheckedChangeListener(this);
        mTopPanelSwitch.setOnCheckedChangeListener(this);

        mReliabilitySwitch.setChecked(Tools.getBooleanPreferences(this, EXTRA_RELIABILITY_VALUE, true));
        mTopPanelSwitch.setChecked(Tools.getBooleanPreferences(this, EXTRA_TOP_PANEL_VALUE, true));

        // Without the permission the enable switch is forced off, whatever was stored.
        if (mIsOverlayPermissionGranted) {
            Log.i("tags", "STATE IS: " + Tools.getBooleanPreferences(this, EXTRA_ENABLE_VALUE, true));
            mEnableSwitch.setChecked(Tools.getBooleanPreferences(this, EXTRA_ENABLE_VALUE, true));
        } else {
            mEnableSwitch.setChecked(false);
        }

        mWidthSeekBar.setOnSeekBarChangeListener(this);
        mRadiusSeekBar.setOnSeekBarChangeListener(this);

        mColorPicker.setOnColorChangeListener(this);
    }


    @Override
    public void onBackPressed() {
        // RateBar.show() decides the outcome: when it returns false the activity finishes at once,
        // otherwise it stays open.
        RateBar rateBar = new RateBar(this);
        if(!rateBar.show()){
            finish();
        }



    }

    /**
     * Called when the enable switch is turned on without the permission. On API 23 and up, OK
     * opens the system overlay-permission page for this package if the permission is still
     * missing, and the result returns to onActivityResult with OVERLAY_REQUEST_CODE. Below API 23
     * the button only closes the dialog.
     */
    public void showDrawOverAppsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.overlay_permission));
        builder.setMessage(getResources().getString(R.string.overlay_permission_message));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(MainActivity.this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, OVERLAY_REQUEST_CODE);
                    }
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only updates the flag when the permission is now held. The enable switch stays off until
        // the user turns it on again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == OVERLAY_REQUEST_CODE) {
                if (Settings.canDrawOverlays(this)) {
                    Log.i("tags", "granted");
                    mIsOverlayPermissionGranted = true;
                }
            }
        }
    }

    /**
     * Below API 23 (M) overlay permission is granted at install, so this returns true there. From
     * M on it asks Settings.canDrawOverlays.
     */
    public boolean checkDrawOverlayPermission() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(MainActivity.this));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        broadcastParams();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Both bars are saved, whichever one was moved. The interstitial is attempted only when
        // the current millisecond count is odd, which is roughly every other release.
        Tools.writeIntPreferences(this, EXTRA_RADIUS_VALUE, mRadiusSeekBar.getProgress());
        Tools.writeIntPreferences(this, EXTRA_WIDTH_PERCENT_VALUE, mWidthSeekBar.getProgress());
        if (System.currentTimeMillis() % 2 == 1) {
            showInterstitial();
            Log.i("tags", "show");
        }
    }


    @Override
    public void onColorChange(int color) {
        mEdgeColor = color;
        broadcastParams();
    }

    @Override
    public void onColorStopTrackingTouch(int color) {
        Tools.writeIntPreferences(this, EXTRA_COLOR_VALUE, mEdgeColor);
    }


    /**
     * Sends the full current state rather than only what changed, so a receiver can rebuild every
     * setting from one intent.
     */
    public void broadcastParams() {
        Intent broadCastIntent = new Intent(CONFIGURATION_CHANGED_INTENT);
        broadCastIntent.putExtra(EXTRA_ENABLE_VALUE, mEnableSwitch.isChecked());
        broadCastIntent.putExtra(EXTRA_RELIABILITY_VALUE, mReliabilitySwitch.isChecked());
        broadCastIntent.putExtra(EXTRA_TOP_PANEL_VALUE, mTopPanelSwitch.isChecked());
        broadCastIntent.putExtra(EXTRA_RADIUS_VALUE, mRadiusSeekBar.getProgress());
        // Width is sent shifted by 50 but stored unshifted: progress 255 is saved as 255 and sent
        // as 305.
        broadCastIntent.putExtra(EXTRA_WIDTH_PERCENT_VALUE, mWidthSeekBar.getProgress() + 50);
        broadCastIntent.putExtra(EXTRA_COLOR_VALUE, mEdgeColor);
        sendBroadcast(broadCastIntent);
    }

    /**
     * Shows a ready ad. Otherwise it starts a load unless one is already running, so this call
     * shows nothing and a later call may.
     */
    public void showInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        } else if (!interstitial.isLoading()) {
            final AdRequest in_adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(in_adRequest);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case stores its own switch. Every path ends in the broadcast after the switch
        // block.
        switch (buttonView.getId()) {
            case R.id.enable:
                // Turning the switch off only broadcasts and stores false. Turning it on without
                // the permission opens the dialog and unchecks the switch. That re-enters this
                // method with the switch off, storing false and broadcasting, before this outer
                // call continues.
                if (mEnableSwitch.isChecked()) {
                    if (checkDrawOverlayPermission()) {
                        Log.i("tags", "start service");
                        Intent intent = new Intent(MainActivity.this, CornersHolder.class);
                        startService(intent);
                    } else {
                        showDrawOverAppsDialog();
                        buttonView.setChecked(false);
                    }
                }

                broadcastParams();

                Tools.writeBooleanPreferences(this, EXTRA_ENABLE_VALUE, mEnableSwitch.isChecked());
                showInterstitial();
                break;
            case R.id.reliability:
                Tools.writeBooleanPreferences(this, EXTRA_RELIABILITY_VALUE, mReliabilitySwitch.isChecked());
                // If enable was on, unchecking it re-enters this method through the enable case,
                // so after a reliability change the enable switch is off.
                mEnableSwitch.setChecked(false);
                break;
            case R.id.top_panel:
                Tools.writeBooleanPreferences(this, EXTRA_TOP_PANEL_VALUE, mTopPanelSwitch.isChecked());
                break;
        }
        broadcastParams();
    }
}
