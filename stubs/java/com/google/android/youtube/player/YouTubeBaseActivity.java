package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API, which can't be had: the activity type that hosts a
 * YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
