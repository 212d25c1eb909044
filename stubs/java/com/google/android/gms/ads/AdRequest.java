package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which can't be had: a request that no ad ever answers.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
