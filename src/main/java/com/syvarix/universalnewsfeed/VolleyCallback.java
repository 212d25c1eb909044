/*
 * Receives a result string through onSuccess and declares no failure callback.
 */
package com.syvarix.universalnewsfeed;

public interface VolleyCallback {
    void onSuccess(String result);
}
