// Stand-in for the ad SDK's AdListener, which no registry here serves.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
