// Stand-in for the ad service's listener: the stand-in ads never load, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
