/*
 * Plays one video in an embedded YouTube player, using the video id and title from the launching
 * intent's extras. onCreate reads the extras, then initializes the player view with this activity
 * as the listener. Once the player is ready, onInitializationSuccess attaches the two listener
 * fields and loads the id. The back arrow, the action bar home item and the system back key all go
 * through onBackPressed. For a notification launch it opens the main screen; otherwise it requests
 * an interstitial ad. A share button sends the video's watch link as plain text.
 */
package com.syvarix.universalnewsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import io.fabric.sdk.android.Fabric;

public class Vedio_Play_Activity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private YouTubePlayerView playerView;
    private String videoId;
    private TextView titleText;
    private TextView headerText;
    private ImageView backButton;
    private RelativeLayout shareButton;
    private InterstitialAd interstitialAd;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Toast.makeText(Vedio_Play_Activity.this,"Failed to Initialize youtube",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // The flag 1 is set and then 4 and 2 are added to it, so the three fullscreen control
        // flags end up combined rather than replacing each other.
        player.setFullscreenControlFlags(1);
        player.addFullscreenControlFlag(4);
        player.addFullscreenControlFlag(2);
        // Both listener fields are initialized when the activity object is constructed, before
        // onCreate, so they are non-null by the time this callback runs.
        player.setPlayerStateChangeListener(stateChangeListener);
        player.setPlaybackEventListener(playbackListener);

        // With no "id" extra nothing is loaded. A player restored from saved state already holds
        // the video, so play() resumes it instead of loading it again.
        if (videoId != null) {
            if (!wasRestored) {
                player.loadVideo(videoId);
            } else {
                player.play();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity first, but the code after it still runs.
        super.onBackPressed();
        // Only a "from" extra equal to "notification", ignoring case, takes this branch. The list
        // adapter's launch intent carries only "id" and "title", so launches from the list take
        // the ad branch.
        if(getIntent().getExtras().getString("from")!=null&&getIntent().getExtras().getString("from").equalsIgnoreCase("notification")){
            startActivity(new Intent(Vedio_Play_Activity.this,MainActivityAdavance.class));
            finish();
        }else{
            interstitialAd = new InterstitialAd(Vedio_Play_Activity.this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.full_screen));
            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);
            // The interstitial is shown as soon as it finishes loading; a load that fails never
            // reaches onAdLoaded, so no ad appears.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.show();

                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.vedio_play_layout);
        titleText = (TextView) findViewById(R.id.video_title_name);
        headerText = (TextView) findViewById(R.id.tvTitleHeader);
        backButton = (ImageView) findViewById(R.id.ivBackButton);
        shareButton=(RelativeLayout)findViewById(R.id.shareVedio);
        headerText.setText("Video Playing");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without extras videoId stays null, so onInitializationSuccess loads nothing and the
        // share button does nothing.
        if (getIntent().getExtras() != null) {
            videoId = getIntent().getExtras().getString("id");
            titleText.setText(getIntent().getExtras().getString("title"));

        }

        playerView = (YouTubePlayerView) findViewById(R.id.player);
        // Initialization is asynchronous; the result arrives in this activity's
        // onInitializationSuccess or onInitializationFailure.
        playerView.initialize(getResources().getString(R.string.youtubeApiKey), this);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoId!=null){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v="+videoId+getResources().getString(R.string.news_share_app_promo)+getResources().getString(R.string.app_link));
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, "Share The Video Link..."));

                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every callback is empty, so registering this listener changes no behavior.
     */
    YouTubePlayer.PlaybackEventListener playbackListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {

        }

        @Override
        public void onSeekTo(int i) {

        }

        @Override
        public void onBuffering(boolean b) {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }
    };

    /**
     * All six callbacks are empty, including onError, so player errors produce no message.
     */
    YouTubePlayer.PlayerStateChangeListener stateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String s) {

        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



}
