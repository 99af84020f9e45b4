// Stand-in for the ad SDK's banner AdView, which no registry here serves: a loaded banner shows
// as a plain solid placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private static final int BANNER_COLOR = 0xFF1E88E5;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(BANNER_COLOR);
    }
}
