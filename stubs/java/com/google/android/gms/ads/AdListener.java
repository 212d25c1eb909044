package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener: since no ad ever loads, nothing calls it.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
