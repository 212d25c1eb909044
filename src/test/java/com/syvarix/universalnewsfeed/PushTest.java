/*
 * Drives the app's push handling under Robolectric. Most tests deliver a message as the extras of
 * an intent started on MyFirebaseMessagingService. They then read the notification it posts
 * through the shadow NotificationManager and check the intent that a tap would start. News and
 * video messages need documents put into the feed server's folder first, because the notification
 * text is the title of a fetched item. The last two tests cover the token service and
 * NoSwipeViewPager.
 */
package com.syvarix.universalnewsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A fresh document folder from TestSupport.feeds for each test; put writes the feed responses
     * into it.
     */
    private File feeds;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        feeds = TestSupport.feeds();
        // The application's notification manager, whose Robolectric shadow records posted
        // notifications by id.
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Arguments alternate key and value, so deliver("msgType", "news", "position", "1") gives the
     * extras msgType=news and position=1. An odd count makes data[i + 1] run past the array.
     */
    private static void deliver(String... data) {
        Intent intent = new Intent();
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // Creates the service with the intent and sends it one start command.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** The notification with this id, once it is posted, and the intent that its tap starts. */
    private Intent tapOf(int id, String title, String text) {
        // Waits for the text as well as the id, because a later message reuses the same id and an
        // earlier notification may still be showing under it.
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification(id) != null
                && text.equals(shadowOf(notifications).getNotification(id).extras.getString(Notification.EXTRA_TEXT)));
        Notification notification = shadowOf(notifications).getNotification(id);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent of the content PendingIntent is what a tap on the notification would
        // launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newsMessageNotifiesThatItemAndItsTapOpensThePagerThere() throws Exception {
        TestSupport.put(feeds, "https://news.google.com/news/rss/?ned=in&gl=IN&hl=en-IN&output=rss&num=100",
                "<rss><channel><item><title>G1</title><description>1</description></item><item><title>G2</title><description>2</description></item>"
                        + "<item><title>G3</title><description>3</description></item></channel></rss>");
        TestSupport.put(feeds, "http://feeds.feedburner.com/ndtvnews-latest", "<rss>\n<channel><item><title>N1</title></item></channel></rss>");
        // An unreadable position and position 3, one past the three G items, are sent before the
        // valid ones. Id 1 is then expected to show G1, and after position 1, G2.
        deliver("msgType", "news", "position", "x");
        deliver("msgType", "news", "position", "3");
        deliver("msgType", "news", "position", "0");
        tapOf(1, "News", "G1");
        deliver("msgType", "news", "position", "1");

        Intent tap = tapOf(1, "News", "G2");
        assertEquals(1, tap.getIntExtra("position", -1));
        assertEquals(NewsCollapingActivity.class.getName(), tap.getComponent().getClassName());
        // The tap carries the whole list of three G items, not just the chosen one.
        assertEquals(3, ((ArrayList<?>) tap.getSerializableExtra("content")).size());
        NewsCollapingActivity pager = Robolectric.buildActivity(NewsCollapingActivity.class, tap).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.horizantalViewPager)).getCurrentItem());
        // Back from a pager opened this way is expected to start the main screen.
        pager.onBackPressed();
        assertEquals(MainActivityAdavance.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videosMessageNotifiesThatChartVideoAndItsTapOpensThePlayer() throws Exception {
        TestSupport.put(feeds, "https://www.googleapis.com/youtube/v3/videos?part=snippet&chart=mostPopular&regionCode=IN&maxResults=50&key=youtube-api-key",
                "{\"items\": [{\"id\": \"v1\", \"snippet\": {\"title\": \"First\"}}, {\"id\": \"v2\", \"snippet\": {\"title\": \"Second\"}}]}");
        // A one-element array lets the listener lambda count, since lambdas capture only
        // effectively final locals.
        int[] finished = {0};
        // Registered before any message is sent, so every finished request on the app's Volley
        // queue is counted.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished[0]++;
            }
        });
        deliver("msgType", "videos", "position", "x");
        deliver("msgType", "videos", "position", "2");
        // Waits for both earlier requests to finish before sending position 1, so the position-1
        // notification should be the last one posted under id 2.
        TestSupport.waitFor(() -> finished[0] == 2);
        deliver("msgType", "videos", "position", "1");

        Intent tap = tapOf(2, "videos", "Second");
        assertEquals(Vedio_Play_Activity.class.getName(), tap.getComponent().getClassName());
        assertEquals("v2", tap.getStringExtra("id"));
    }

    @Test
    public void plainMessageNotifiesUnderTheAppNameAndOpensTheMainScreen() {
        deliver("message", "Hello readers");

        Intent tap = tapOf(0, RuntimeEnvironment.getApplication().getString(R.string.app_name), "Hello readers");
        assertEquals(MainActivityAdavance.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void messageWithNeitherKeyShowsNothing() {
        deliver("other", "x");
        // A condition that holds at once still runs the main looper for one 10 ms step, so any
        // posted work runs before the count is checked.
        TestSupport.waitFor(() -> true);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void tokenRefreshSubscribesToNewsAndLogsTheToken() {
        // One start command on the token service. The test expects a news topic subscription, and
        // the current token as the first log entry under the tag token.
        Robolectric.buildService(MyFirebaseInstaceId.class).create().startCommand(0, 1);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("token").get(0).msg);
    }

    @Test
    public void noSwipeViewPagerIgnoresTouchesUntilPagingIsEnabled() {
        NoSwipeViewPager pager = new NoSwipeViewPager(RuntimeEnvironment.getApplication(), null);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        // The same down event at 10,10 is sent before and after enabling, so only the paging flag
        // differs between the two results.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);

        assertFalse(pager.onTouchEvent(down));
        pager.setPagingEnabled(true);
        assertTrue(pager.onTouchEvent(down));
    }
}
