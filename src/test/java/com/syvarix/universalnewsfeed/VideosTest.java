/*
 * Tests the videos screens under Robolectric. videos() opens the main screen on the videos bottom
 * tab, and videoTab pages the static MainNews_Frag.videosPager to a tab and returns that
 * fragment's view. titles then waits until the tab's list holds the expected number of rows. The
 * chart, channel and live-TV tabs are fed from documents put in the feed folder or from a database
 * JSON. The player tests start Vedio_Play_Activity directly and read what the YouTubePlayerView
 * stub kept.
 */
package com.syvarix.universalnewsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /**
     * Search URL template: %s takes a channel id, and each channel's document is put under the URL
     * it yields.
     */
    private static final String SEARCH = "https://www.googleapis.com/youtube/v3/search?key=youtube-api-key&channelId=%s&part=snippet,id&order=date&maxResults=50";
    private File feeds;

    @Before
    public void setUp() throws Exception {
        feeds = TestSupport.feeds();
    }

    private static MainActivityAdavance videos() {
        MainActivityAdavance activity = TestSupport.launch().get();
        ((BottomNavigationView) activity.findViewById(R.id.nm_bottom)).setSelectedItemId(R.id.videos);
        // Idles so the fragment work from the tab change runs before the pager is used.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View videoTab(int position) {
        // videosPager is a static field, so videos() must have opened the main screen first.
        MainNews_Frag.videosPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Asks the pager's adapter for the fragment at this position and returns its root view.
        return ((Fragment) MainNews_Frag.videosPager.getAdapter().instantiateItem(MainNews_Frag.videosPager, position)).getView();
    }

    private static List<String> titles(RecyclerView rows, int count) {
        // The list fills from background answers, so this waits until the adapter holds exactly
        // count items before reading titles.
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count);
        List<String> titles = new ArrayList<>();
        for (HashMap<String, String> video : ((VediosRecyclerAdapter) rows.getAdapter()).videos) {
            titles.add(video.get("title"));
        }
        return titles;
    }

    private static String search(String... videos) {
        // The first item is a channel result whose id has no videoId. Each name then becomes one
        // video item used as both id and title: search("A1") adds {"id": {"videoId": "A1"},
        // "snippet": {"title": "A1"}}.
        StringBuilder items = new StringBuilder("{\"items\": [{\"id\": {\"kind\": \"youtube#channel\"}, \"snippet\": {\"title\": \"A channel\"}}");
        for (String video : videos) {
            items.append(", {\"id\": {\"videoId\": \"").append(video).append("\"}, \"snippet\": {\"title\": \"").append(video).append("\"}}");
        }
        return items.append("]}").toString();
    }

    @Test
    public void trendingListsTheChartAndATapOpensThePlayer() throws Exception {
        TestSupport.put(feeds, "https://www.googleapis.com/youtube/v3/videos?part=snippet&chart=mostPopular&regionCode=IN&maxResults=50&key=youtube-api-key",
                "{\"items\": [{\"id\": \"v1\", \"snippet\": {\"title\": \"First\"}}, {\"id\": \"v2\", \"snippet\": {\"title\": \"Second\"}}]}");
        MainActivityAdavance activity = videos();
        RecyclerView rows = videoTab(0).findViewById(R.id.news_list);
        assertEquals(Arrays.asList("First", "Second"), titles(rows, 2));
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        assertEquals("First", ((TextView) rows.getChildAt(0).findViewById(R.id.video_title)).getText().toString());

        // Clicking the row's layout is expected to start the player with that video's id and
        // title.
        rows.getChildAt(0).findViewById(R.id.video_item_layout).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Vedio_Play_Activity.class.getName(), play.getComponent().getClassName());
        assertEquals("v1", play.getStringExtra("id"));
        assertEquals("First", play.getStringExtra("title"));
    }

    @Test
    public void categoryMergesTheFourChannelsRoundRobinSkippingNonVideos() throws Exception {
        TestSupport.put(feeds, String.format(SEARCH, "UCNApqoVYJbYSrni4YsbXzyQ"), search("A1", "A2"));
        TestSupport.put(feeds, String.format(SEARCH, "UCX_uPA_dGf7wXjuMEaSKLJA"), search("B1", "B2", "B3"));
        // This channel's document is an empty body, so it adds no videos.
        TestSupport.put(feeds, String.format(SEARCH, "UCintIUOJEktQBfhEI9XXpuw"), "");
        TestSupport.put(feeds, String.format(SEARCH, "UC3MLnJtqc_phABBriLRhtgQ"), search("D1"));
        videos();
        RecyclerView rows = videoTab(1).findViewById(R.id.news_list);
        // Round-robin order: round one takes A1, B1 and D1 (the empty channel gives none), round
        // two A2 and B2, round three B3. No channel entry from a search appears.
        assertEquals(Arrays.asList("A1", "B1", "D1", "A2", "B2", "B3"), titles(rows, 6));
    }

    @Test
    public void categoryGoesOnPastAChannelWhoseRequestFails() throws Exception {
        // Only these three channels get documents, so any other channel request of tab 2 finds
        // nothing to serve.
        TestSupport.put(feeds, String.format(SEARCH, "UCasOSKWb0hUSdKlybiCMgkg"), search("B1"));
        TestSupport.put(feeds, String.format(SEARCH, "UCALeHfwxZslowXw-ug7tT7g"), search("C1"));
        TestSupport.put(feeds, String.format(SEARCH, "UCzVPlhwpWSrvTuGJ9-BP8vA"), search("D1"));
        videos();
        View tab = videoTab(2);
        assertEquals(Arrays.asList("B1", "C1", "D1"), titles(tab.findViewById(R.id.news_list), 3));
        // The progress bar is expected hidden once loading ends, despite the failed request.
        assertEquals(View.GONE, tab.findViewById(R.id.id_progessbar).getVisibility());
    }

    @Test
    public void liveTvListsTheDatabaseChildrenInTheirOrderAndARefreshReplacesThem() throws Exception {
        // The JSON lists child b before a, yet a's title is expected first, so the list follows
        // child key order, not file order.
        TestSupport.database("{\"latestVersion\": 2.4, \"liveTv\": {\"b\": {\"id\": \"tv2\", \"title\": \"Channel two\"},"
                + " \"a\": {\"id\": \"tv1\", \"title\": \"Channel one\"}}}");
        videos();
        View tab = videoTab(5);
        assertEquals(Arrays.asList("Channel one", "Channel two"), titles(tab.findViewById(R.id.news_list), 2));
        assertEquals(View.GONE, tab.findViewById(R.id.id_progessbar).getVisibility());

        // Reads the listener the app set on the SwipeRefreshLayout, so onRefresh can be called as
        // a pull would call it.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(tab.findViewById(R.id.swipeRefreshLayout), "mListener");
        refresh.onRefresh();
        // Two refreshes still leave two rows, so each refresh replaces the list instead of adding
        // to it.
        refresh.onRefresh();
        assertEquals(Arrays.asList("Channel one", "Channel two"), titles(tab.findViewById(R.id.news_list), 2));
    }

    @Test
    public void videoTabsOfflineShowThePanel() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app is expected to treat itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        videos();
        // Checks the category tab 1 and the live-TV tab 5.
        for (int tab : new int[]{1, 5}) {
            assertEquals(View.VISIBLE, videoTab(tab).findViewById(R.id.no_internet).getVisibility());
        }
    }

    private static Vedio_Play_Activity player(Intent intent) {
        Vedio_Play_Activity activity = Robolectric.buildActivity(Vedio_Play_Activity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), Vedio_Play_Activity.class)).setup().get();
        // Idles so the stub's posted initialization success reaches the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playerShowsTheTitleLoadsTheVideoAndShares() {
        Vedio_Play_Activity activity = player(new Intent().putExtra("id", "v1").putExtra("title", "First"));
        assertEquals("First", ((TextView) activity.findViewById(R.id.video_title_name)).getText().toString());
        assertEquals("Video Playing", ((TextView) activity.findViewById(R.id.tvTitleHeader)).getText().toString());
        YouTubePlayerView view = activity.findViewById(R.id.player);
        // The stub view kept the key passed to initialize and the id passed to loadVideo.
        assertEquals(activity.getString(R.string.youtubeApiKey), view.developerKey);
        assertEquals("v1", view.player.videoId);

        activity.findViewById(R.id.shareVedio).performClick();
        // The expected text joins the watch URL, the promo string and the app link with no
        // separator.
        assertEquals("https://www.youtube.com/watch?v=v1" + activity.getString(R.string.news_share_app_promo) + activity.getString(R.string.app_link),
                TestSupport.sharedText(activity));

        activity.findViewById(R.id.ivBackButton).performClick();
        // The header back button only finishes, starting nothing.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playerOpenedFromANotificationGoesBackToTheMainScreen() {
        // With from=notification, back is expected to start the main screen instead.
        Vedio_Play_Activity activity = player(new Intent().putExtra("id", "v1").putExtra("from", "notification"));
        activity.onBackPressed();
        assertEquals(MainActivityAdavance.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
