/*
 * When the messaging token is refreshed, reads the current token, subscribes this device to the
 * "news" topic and logs the token, so the topic subscription is repeated on every refresh.
 */
package com.syvarix.universalnewsfeed;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstaceId extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String tokenId = FirebaseInstanceId.getInstance().getToken();
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        Log.i("token",tokenId);
    }
}
