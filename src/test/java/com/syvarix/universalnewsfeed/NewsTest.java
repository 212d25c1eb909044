/*
 * Robolectric tests cover the news tabs and their rows, the offline panel, saved articles, the
 * swipeable article pager, the image download and the in-app web page. setUp registers a two-item
 * Google headlines feed and an empty NDTV feed by URL. Single tests replace or delete feed
 * documents, or remove the active network, to reach other paths. Tabs are reached through the
 * static MainNews_Frag.newsPager, and saved articles are written and read through Dbhelp directly,
 * so the tests check both the screens and the stored rows.
 */
package com.syvarix.universalnewsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubs.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Feed URL of the first news tab, which the main activity loads at start.
     */
    private static final String HEADLINES = "https://news.google.com/news/rss/?ned=in&gl=IN&hl=en-IN&output=rss&num=100";
    /**
     * Feed URL of the Science tab, found at position 5 of the news pager.
     */
    private static final String SCIENCE = "https://news.google.com/news/rss/headlines/section/topic/SCIENCE.en_in/Science?ned=in&hl=en-IN&output=rss&num=100";
    private File feeds;

    @Before
    public void setUp() throws Exception {
        feeds = TestSupport.feeds();
        // Two items are enough for the row tests, and an empty NDTV channel means no NDTV rows are
        // merged in.
        TestSupport.put(feeds, HEADLINES, google("G1", "G2"));
        TestSupport.put(feeds, "http://feeds.feedburner.com/ndtvnews-latest", "<rss>\n<channel></channel></rss>");
    }

    /**
     * Builds a Google-style RSS document with one item per title. Each item's link is the article
     * URL for that title, and its description is escaped HTML of the form "<p>About title</p>".
     */
    private static String google(String... titles) {
        StringBuilder feed = new StringBuilder("<rss><channel>");
        for (String title : titles) {
            feed.append("<item><title>").append(title).append("</title><link>https://news.example.org/").append(title)
                    .append("</link><description>&lt;p&gt;About ").append(title).append("&lt;/p&gt;</description></item>");
        }
        return feed.append("</channel></rss>").toString();
    }

    /**
     * Builds a row map with the keys the pager reads: title, an HTML description and link.
     */
    private static HashMap<String, String> article(String title) {
        HashMap<String, String> item = new HashMap<>();
        item.put("title", title);
        item.put("description", "<b>About</b> " + title);
        item.put("link", "https://news.example.org/" + title);
        return item;
    }

    /** The news tab at this position, shown as a tap on its title shows it. */
    private static View newsTab(int position) {
        // Idling lets the pager create the page before its fragment's view is read.
        MainNews_Frag.newsPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) MainNews_Frag.newsPager.getAdapter().instantiateItem(MainNews_Frag.newsPager, position)).getView();
    }

    private static List<String> titles(RecyclerView rows) {
        // Waits for the adapter and at least one laid-out row, so this helper cannot be used on a
        // list that is expected to be empty.
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        for (HashMap<String, String> row : ((RecyclerAdapterNdtv) rows.getAdapter()).items) {
            titles.add(row.get("title"));
        }
        return titles;
    }

    @Test
    public void scienceTabHasNoNdtvRowsAndPullToRefreshReloads() throws Exception {
        TestSupport.put(feeds, SCIENCE, google("S1", "S2", "S3"));
        MainActivityAdavance activity = TestSupport.launch().get();
        View tab = newsTab(5);
        RecyclerView rows = tab.findViewById(R.id.news_list);
        assertEquals(Arrays.asList("S1", "S2", "S3"), titles(rows));
        // The feed description is "<p>About S1</p>", and the row's text starts with "About S1", so
        // the markup is not shown as text.
        TestSupport.waitFor(() -> ((TextView) rows.getChildAt(0).findViewById(R.id.de)).getText().toString().startsWith("About S1"));

        TestSupport.put(feeds, SCIENCE, google("S4"));
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayout);
        // mListener is SwipeRefreshLayout's private listener field. Calling onRefresh on it
        // directly stands in for a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The document is replaced before the refresh, so a list holding only S4 shows that the
        // refresh fetched again.
        TestSupport.waitFor(() -> titles(rows).equals(Arrays.asList("S4")));
    }

    @Test
    public void anIndentedFeedIsReadAndAFailedNdtvFeedShowsThePanelOverItsRows() throws Exception {
        // Line breaks and spaces are added around channel and before the first item, to check that
        // the feed is still read.
        TestSupport.put(feeds, HEADLINES, google("G1", "G2").replace("<channel>", "\n  <channel>\n    "));
        // Deleting the NDTV document makes that fetch fail. The Google rows still appear, with the
        // panel shown over them.
        FeedServer.document(feeds, "http://feeds.feedburner.com/ndtvnews-latest").delete();
        MainActivityAdavance activity = TestSupport.launch().get();
        assertEquals(Arrays.asList("G1", "G2"), titles(activity.findViewById(R.id.news_list)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet).getVisibility());
    }

    @Test
    public void offlineShowsThePanelWhoseRetryLoadsAndWhoseLinkOpensSavedArticles() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that it can be put back before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivityAdavance activity = TestSupport.launch().get();
        View panel = activity.findViewById(R.id.no_internet);
        assertEquals(View.VISIBLE, panel.getVisibility());

        TextView savedArticles = panel.findViewById(R.id.savedArticleTextView);
        assertEquals("Read your Saved articles in offline mode.", savedArticles.getText().toString());
        savedArticles.performClick();
        assertEquals(SavedArticals.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The network must be back before Retry, otherwise the panel would stay visible.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        panel.findViewById(R.id.retryTextView).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(Arrays.asList("G1", "G2"), titles(activity.findViewById(R.id.news_list)));
    }

    @Test
    public void rowMenuSavesSharesAndOpens() {
        MainActivityAdavance activity = TestSupport.launch().get();
        RecyclerView rows = activity.findViewById(R.id.news_list);
        titles(rows);
        // This view inside the row opens the row's popup menu of Save, Share and Open.
        View options = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_layout_reportabuse);

        options.performClick();
        TestSupport.clickPopupItem("Save");
        assertEquals("News article is saved", ShadowToast.getTextOfLatestToast());
        assertEquals("G1", new Dbhelp(activity).getAllNews().get(0).get("title"));

        options.performClick();
        TestSupport.clickPopupItem("Share");
        // Sharing a row sends its link, followed by the promo text and the store link.
        assertEquals("https://news.example.org/G1" + activity.getString(R.string.news_share_app_promo) + activity.getString(R.string.app_link),
                TestSupport.sharedText(activity));

        options.performClick();
        TestSupport.clickPopupItem("Open");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsCollapingActivity.class.getName(), open.getComponent().getClassName());
        // The position extra is the index of the row that was used, so the pager opens on it.
        assertEquals(0, open.getIntExtra("position", -1));
    }

    @Test
    public void savedArticlesListNewestFirstAndDeletingTheLastShowsTheEmptyView() {
        Dbhelp db = new Dbhelp(RuntimeEnvironment.getApplication());
        // Saved as Older then Newer; the list is expected to show the newest first.
        db.saveNews("Older", "d", "https://news.example.org/older", null);
        db.saveNews("Newer", "d", "https://news.example.org/newer", null);
        SavedArticals saved = Robolectric.buildActivity(SavedArticals.class).setup().get();
        RecyclerView rows = saved.findViewById(R.id.news_list);
        assertEquals(Arrays.asList("Newer", "Older"), titles(rows));

        for (int i = 0; i < 2; i++) {
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_layout_reportabuse).performClick();
            TestSupport.clickPopupItem("Delete");
            // After the first delete one row is left, so the empty view stays invisible. After the
            // second delete it shows.
            assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, SavedArticals.emptyView.getVisibility());
            // The next pass looks up the view holder at position 0 again, so the layout must first
            // catch up with the adapter.
            TestSupport.waitFor(() -> rows.getChildCount() == rows.getAdapter().getItemCount());
        }
        assertTrue(db.getAllNews().isEmpty());
    }

    @Test
    public void clearAllAfterYesEmptiesTheSavedArticles() {
        Dbhelp db = new Dbhelp(RuntimeEnvironment.getApplication());
        db.saveNews("Kept", "d", "https://news.example.org/kept", null);
        SavedArticals saved = Robolectric.buildActivity(SavedArticals.class).setup().get();

        shadowOf(saved).clickMenuItem(R.id.clear_all);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing Yes clears the saved rows, then hides the list and shows the empty view.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(db.getAllNews().isEmpty());
        assertEquals(View.VISIBLE, SavedArticals.emptyView.getVisibility());
        assertEquals(View.INVISIBLE, saved.findViewById(R.id.news_list).getVisibility());
    }

    private static NewsCollapingActivity pager(Intent intent) {
        return Robolectric.buildActivity(NewsCollapingActivity.class, intent).setup().get();
    }

    /**
     * The position extra is always 1 here, so the pager opens on the second article. from decides
     * whether the Save menu item is offered.
     */
    private static Intent articles(String from, HashMap<String, String>... items) {
        return new Intent(RuntimeEnvironment.getApplication(), NewsCollapingActivity.class)
                .putExtra("content", new ArrayList<>(Arrays.asList(items))).putExtra("position", 1).putExtra("from", from);
    }

    private static Fragment page(NewsCollapingActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.horizantalViewPager);
        // Fetches the fragment for a page from the pager's adapter, so that page's view can be
        // inspected.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    @Test
    public void pagerOpensAtTheTappedRowAndShowsTheSwipeHintOnce() {
        NewsCollapingActivity activity = pager(articles("", article("A"), article("B"), article("C")));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.horizantalViewPager)).getCurrentItem());
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // The swipe hint is recognised by the R.id.li view inside its dialog.
        assertTrue(hint.findViewById(R.id.li) != null);

        pager(articles("", article("A"), article("B")));
        // The second pager shows no new dialog, so the hint appears only once.
        assertSame(hint, ShadowDialog.getLatestDialog());

        // Even with no extras the activity sets up, and back finishes it.
        NewsCollapingActivity withoutExtras = Robolectric.buildActivity(NewsCollapingActivity.class).setup().get();
        withoutExtras.onBackPressed();
        assertTrue(withoutExtras.isFinishing());
    }

    @Test
    public void articleShowsTitleAndDescriptionAndReadMoreOpensACustomTab() {
        NewsCollapingActivity activity = pager(articles("", article("A"), article("B")));
        View view = page(activity, 1).getView();
        assertEquals("B", ((TextView) view.findViewById(R.id.titleTv)).getText().toString());
        // The description "<b>About</b> B" is shown as "About B", with the bold markup rendered
        // rather than printed.
        assertEquals("About B", ((TextView) view.findViewById(R.id.desTv)).getText().toString());

        view.findViewById(R.id.readMore).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://news.example.org/B", tab.getDataString());
        // The Chrome package and the custom tabs session extra together mark this as a Custom Tabs
        // launch, not a plain browser intent.
        assertEquals("com.android.chrome", tab.getPackage());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    /** Whether the action bar, the toolbar of the page made last, shows Save. */
    private static boolean saveShown(NewsCollapingActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Toolbar toolbar : TestSupport.views(activity.getWindow().getDecorView(), Toolbar.class)) {
            if (toolbar.getMenu().findItem(R.id.save) != null) {
                return toolbar.getMenu().findItem(R.id.save).isVisible();
            }
        }
        throw new AssertionError("no menu");
    }

    @Test
    public void articleMenuHidesSaveForSavedArticles() {
        // Articles opened from the lists offer Save, while those opened with from set to
        // savedArticles do not.
        assertTrue(saveShown(pager(articles("", article("A"), article("B")))));
        assertFalse(saveShown(pager(articles("savedArticles", article("A"), article("B")))));
    }

    @Test
    public void imageDownloadAsksForTheStoragePermissionThenSavesAPng() throws Exception {
        // Copying a real PNG into the feed document for this URL gives the dialog an image to
        // load.
        File png = FeedServer.document(feeds, "https://i.ytimg.com/vi/image/mqdefault.jpg");
        png.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/ic_image.png").toPath(), png.toPath());
        HashMap<String, String> item = article("B");
        item.put("image", "https://i.ytimg.com/vi/image/mqdefault.jpg");
        NewsCollapingActivity activity = pager(articles("", article("A"), item));
        // The storage state is set to mounted so that the save can write to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        page(activity, 1).getView().findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.image_news);
        dialog.findViewById(R.id.imagedownlode).performClick();
        // The download button is clicked again only after the image view holds a bitmap, and that
        // click is the one whose permission request is checked.
        TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        dialog.findViewById(R.id.imagedownlode).performClick();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Once the permission is granted, the same button writes image.png to the root of external
        // storage.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.imagedownlode).performClick();
        byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "image.png").toPath());
        // Bytes 1 to 3 of every PNG file are the ASCII letters PNG, so this shows a PNG was
        // written.
        assertEquals("PNG", new String(saved, 1, 3, "US-ASCII"));
    }

    @Test
    public void liveScoresListsElevenSitesAndATapOpensTheSite() {
        MainActivityAdavance activity = TestSupport.launch().get();
        // Position 8 is the Live Scores tab, which lists sites instead of feed rows.
        RecyclerView sites = newsTab(8).findViewById(R.id.news_list);
        TestSupport.waitFor(() -> sites.getChildCount() > 0);
        assertEquals(11, sites.getAdapter().getItemCount());

        sites.getChildAt(0).findViewById(R.id.nav_news_site_layout).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Show_News.class.getName(), site.getComponent().getClassName());
        // The first site opens in Show_News, with the site's address passed as the link extra.
        assertEquals("http://www.cricbuzz.com/", site.getStringExtra("link"));
    }

    @Test
    public void liveScoresRefreshOfflineShowsTheNoInternetAlert() {
        TestSupport.launch();
        View tab = newsTab(8);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Refreshing with no active network shows the alert instead of reloading.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(tab.findViewById(R.id.swipeRefreshLayout), "mListener").onRefresh();
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void webPageLoadsSharesRefreshesAndZoomsText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Show_News.class).putExtra("link", "https://www.goal.com/").putExtra("title", "Goal");
        Show_News activity = Robolectric.buildActivity(Show_News.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web);
        // The page must use the NestedWebView subclass, so that the web view can take part in
        // nested scrolling.
        assertTrue(web instanceof NestedWebView);
        assertEquals("https://www.goal.com/", shadowOf(web).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals("https://www.goal.com/" + activity.getString(R.string.news_share_app_promo) + activity.getString(R.string.app_link),
                TestSupport.sharedText(activity));

        web.loadUrl("https://www.goal.com/news");
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Refresh loads the link extra again, not the page the web view moved to.
        assertEquals("https://www.goal.com/", shadowOf(web).getLastLoadedUrl());

        SeekBar fontSize = activity.findViewById(R.id.seek_bar);
        shadowOf(activity).clickMenuItem(R.id.font_change);
        assertEquals(View.VISIBLE, fontSize.getVisibility());
        fontSize.setProgress(6);
        // A seek bar progress of 6 gives a text zoom of 150.
        assertEquals(150, web.getSettings().getTextZoom());
        // Releasing the seek bar hides it again.
        shadowOf(fontSize).getOnSeekBarChangeListener().onStopTrackingTouch(fontSize);
        assertEquals(View.GONE, fontSize.getVisibility());
    }

    @Test
    public void webPageErrorShowsTheLocalPageAndBackWalksTheHistory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Show_News.class).putExtra("link", "https://www.goal.com/");
        Show_News activity = Robolectric.buildActivity(Show_News.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web);

        // The error callback is handled even with null request and error arguments.
        shadowOf(web).getWebViewClient().onReceivedError(web, null, null);
        assertEquals("file:///android_asset/h.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Check your Internet Connection/Click on Refresh", ShadowToast.getTextOfLatestToast());
        // Opening the asset shows that h.html is shipped, since open throws when the file is
        // missing.
        activity.getAssets().open("h.html").close();

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back steps through the web history while it can, and only finishes the activity once no
        // history is left.
        shadowOf(web).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedArticleTapOpensItWithSaveHidden() {
        new Dbhelp(RuntimeEnvironment.getApplication()).saveNews("Kept", "d", "https://news.example.org/kept", null);
        SavedArticals saved = Robolectric.buildActivity(SavedArticals.class).setup().get();
        RecyclerView rows = saved.findViewById(R.id.news_list);
        titles(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(saved).getNextStartedActivity();
        // Rows opened from the saved list carry from set to savedArticles.
        assertEquals("savedArticles", open.getStringExtra("from"));
        // Only one article is saved, so the position is set to 0 before the pager is built from
        // this intent.
        assertFalse(saveShown(pager(open.putExtra("position", 0))));
    }
}
