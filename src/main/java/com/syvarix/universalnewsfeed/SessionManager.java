/*
 * Stores one boolean, the auto-enabled flag, in the private "App" shared preferences. The editor
 * is made once and reused, commit writes each change synchronously, and the flag reads false until
 * first set.
 */
package com.syvarix.universalnewsfeed;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private String prefsName = "App";
    private String autoEnabledKey = "perAutoEnabled";

    public SessionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void setAutoEnabled(boolean autoEnabled) {
        editor.putBoolean(autoEnabledKey, autoEnabled);
        editor.commit();
    }

    public boolean isAutoEnabled() {
        return prefs.getBoolean(autoEnabledKey, false);
    }
}
