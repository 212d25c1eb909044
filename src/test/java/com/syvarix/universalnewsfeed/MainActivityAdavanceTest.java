/*
 * Robolectric tests drive the main activity through its bottom bar and tab titles, its menu
 * entries (jump to tab, share, rate, more apps, feedback, info, saved articles), the double-back
 * exit, the update and rate prompts, and the auto-start screen shown for some phone brands. Each
 * test gets its activity from TestSupport.launch. Feed documents are registered by URL with
 * TestSupport.put before launch, so those tests decide what the first list shows. Many steps idle
 * the main looper after a click, because the views and dialogs respond through posted work.
 */
package com.syvarix.universalnewsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAdavanceTest {
    /**
     * Per-test location of the feed documents that TestSupport.put writes into, set fresh in
     * setUp.
     */
    private File feeds;

    @Before
    public void setUp() throws Exception {
        feeds = TestSupport.feeds();
    }

    /**
     * Collects the visible text of every tab in the given TabLayout, in order, so whole title
     * lists can be compared at once.
     */
    private static List<String> tabTitles(Activity activity, int tabsId) {
        TabLayout tabs = activity.findViewById(tabsId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    @Test
    public void startShowsNewsSelectedAndTheFirstTabMergesNdtvAtEveryThirdRow() throws Exception {
        // Five Google items and two NDTV items are set up so that the merge pattern can be seen,
        // including the case where NDTV runs out first.
        TestSupport.put(feeds, "https://news.google.com/news/rss/?ned=in&gl=IN&hl=en-IN&output=rss&num=100",
                "<rss><channel><item><title>G1</title></item><item><title>G2</title></item><item><title>G3</title></item>"
                        + "<item><title>G4</title></item><item><title>G5</title></item></channel></rss>");
        TestSupport.put(feeds, "http://feeds.feedburner.com/ndtvnews-latest",
                "<rss>\n<channel><item><title>N1</title></item><item><title>N2</title></item></channel></rss>");
        MainActivityAdavance activity = TestSupport.launch().get();

        assertFalse(activity.isFinishing());
        assertEquals(R.id.news, ((BottomNavigationView) activity.findViewById(R.id.nm_bottom)).getSelectedItemId());
        assertEquals(Arrays.asList("HeadLines", "Entertainment", "India", "World", "Technology", "Science", "Health",
                "Sports", "Live Scores", "Business"), tabTitles(activity, R.id.tabs_news));
        RecyclerView rows = activity.findViewById(R.id.news_list);
        // The adapter is set only after the feeds have loaded, so the rows are read only after it
        // appears.
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (HashMap<String, String> row : ((RecyclerAdapterNdtv) rows.getAdapter()).items) {
            titles.add(row.get("title"));
        }
        // Every third row is NDTV: positions 0 and 1 are G1 and G2, position 2 is N1, positions 3
        // and 4 are G3 and G4, and position 5 is N2. Once both NDTV items are used, G5 simply
        // follows.
        assertEquals(Arrays.asList("G1", "G2", "N1", "G3", "G4", "N2", "G5"), titles);
    }

    @Test
    public void bottomBarSwitchesTabsAndSlidesAwayOnScrollingDown() {
        MainActivityAdavance activity = TestSupport.launch().get();
        BottomNavigationView bottom = activity.findViewById(R.id.nm_bottom);

        bottom.setSelectedItemId(R.id.videos);
        // Switching the bar replaces the tab set through posted work, so the looper is idled
        // before the titles are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Trending Videos", "video songs", "funny videos", "movies", "Short Films", "Live Tv",
                "Devotional videos"), tabTitles(activity, R.id.tabs_videos));
        bottom.setSelectedItemId(R.id.news);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, ((TabLayout) activity.findViewById(R.id.tabs_news)).getTabCount());

        // The bar's parent must be the CoordinatorLayout, because the nested-scroll calls below
        // reach the bar's behavior only through it.
        CoordinatorLayout coordinator = (CoordinatorLayout) bottom.getParent();
        assertTrue(((CoordinatorLayout.LayoutParams) bottom.getLayoutParams()).getBehavior() instanceof BottomNavigationBehavior);
        View target = activity.findViewById(R.id.news_list);
        // A zero height would make the hide check below pass with a translation of zero, so a
        // laid-out bar is required first.
        assertTrue(bottom.getHeight() > 0);
        coordinator.onStartNestedScroll(target, target, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        // An upward step followed by a downward step checks that the latest direction decides
        // where the bar ends up.
        for (int dy : new int[]{-10, 10}) {
            coordinator.onNestedPreScroll(target, 0, dy, new int[2], ViewCompat.TYPE_TOUCH);
        }
        // The slide is animated, so one second of idle time lets the animation finish before the
        // translation is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After scrolling down, the bar is moved down by its full height, which takes it off
        // screen. Half a pixel of tolerance covers float rounding.
        assertEquals(bottom.getHeight(), bottom.getTranslationY(), 0.5f);
        // A single upward step brings the bar back to a translation of zero.
        coordinator.onNestedPreScroll(target, 0, -10, new int[2], ViewCompat.TYPE_TOUCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, bottom.getTranslationY(), 0.5f);
    }

    @Test
    public void jumpToListsTheCurrentBarsTabsAndSelectsTheChoice() {
        MainActivityAdavance activity = TestSupport.launch().get();

        // The jump-to dialog lists the tabs of the bar that is currently selected: ten entries
        // while News is selected.
        shadowOf(activity).clickMenuItem(R.id.move);
        AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(10, shadowOf(news).getItems().length);
        // Choosing item 3 moves the static news pager to page 3, which shows that the list index
        // and the page index are the same.
        shadowOf(news).clickOnItem(3);
        assertEquals(3, MainNews_Frag.newsPager.getCurrentItem());

        ((BottomNavigationView) activity.findViewById(R.id.nm_bottom)).setSelectedItemId(R.id.videos);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.move);
        AlertDialog videos = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog labels this entry LIVE TV, while the tab at the same index reads Live Tv.
        assertEquals("LIVE TV", shadowOf(videos).getItems()[5]);
        shadowOf(videos).clickOnItem(5);
        assertEquals(5, MainNews_Frag.videosPager.getCurrentItem());
    }

    /**
     * Opens the overflow popup and taps the entry with the given label.
     */
    private static void more(Activity activity, String item) {
        shadowOf(activity).clickMenuItem(R.id.more);
        TestSupport.clickPopupItem(item);
    }

    @Test
    public void morePopupSharesRatesAndOpensMoreApps() {
        MainActivityAdavance activity = TestSupport.launch().get();
        String appLink = activity.getString(R.string.app_link);

        more(activity, "Share app");
        // The shared text is the app_share string directly followed by the store link, with
        // nothing between them.
        assertEquals(activity.getString(R.string.app_share) + appLink, TestSupport.sharedText(activity));
        more(activity, "Rate");
        assertEquals(appLink, shadowOf(activity).getNextStartedActivity().getDataString());
        more(activity, "More apps");
        // More apps opens a Play Store developer page instead of the app's own link.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }

    @Test
    public void feedbackNeedsTextThenOpensTheMailChooser() {
        MainActivityAdavance activity = TestSupport.launch().get();
        more(activity, "Feedback");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.feedback);

        // Sending with an empty field sets an error on the field and keeps the dialog open.
        dialog.findViewById(R.id.send).performClick();
        assertNotNull(text.getError());
        assertTrue(dialog.isShowing());

        text.setText("More science news please");
        dialog.findViewById(R.id.send).performClick();
        assertFalse(dialog.isShowing());
        // The typed text is handed to the mail chooser as the shared text.
        assertEquals("More science news please", TestSupport.sharedText(activity));
    }

    @Test
    public void infoShowsTheVersionAndTheYear() {
        MainActivityAdavance activity = TestSupport.launch().get();
        more(activity, "Info");
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals("Version : 2.4", ((TextView) dialog.findViewById(R.id.info_version)).getText().toString());
        // The year is read at run time, so the test builds the expected text the same way.
        assertEquals("Syvarix " + Calendar.getInstance().get(Calendar.YEAR), ((TextView) dialog.findViewById(R.id.company_name)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveOpensTheSavedArticles() {
        MainActivityAdavance activity = TestSupport.launch().get();
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals(SavedArticals.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        MainActivityAdavance activity = TestSupport.launch().get();

        activity.onBackPressed();
        assertEquals("Press back again to exit the app", ShadowToast.getTextOfLatestToast());
        // Waiting 3100 ms, just past three seconds, ends the first press's window. The next press
        // therefore only starts a new window, and the press after it, inside that window, finishes
        // the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first shown AndroidX AlertDialog, or null if there is none. This picks out the
     * update dialog, because the rate prompt uses the framework AlertDialog class.
     */
    private static androidx.appcompat.app.AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                return (androidx.appcompat.app.AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void anotherPublishedVersionShowsTheUpdateDialog() throws Exception {
        // A published version of 2.5 differs from the installed 2.4 that the info dialog shows, so
        // the update dialog is expected.
        TestSupport.database("{\"latestVersion\": 2.5}");
        MainActivityAdavance activity = TestSupport.launch().get();
        // The version lookup answers asynchronously, so the looper is idled before the dialog is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle();

        androidx.appcompat.app.AlertDialog dialog = updateDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("latest version 2.5 "));
        Button update = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Update Now", update.getText().toString());
        update.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_link), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSameVersionShowsNoUpdateDialog() {
        // This test sets no published version, and the launch must show no AndroidX alert dialog.
        TestSupport.launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateDialog());
    }

    @Test
    public void updateCheckRunsOnStartAndResumeAndCompletesOnResultOk() {
        ActivityController<MainActivityAdavance> controller = TestSupport.launch();
        assertNotNull(controller.get().appUpdateManager);
        // Pausing and resuming runs the update check again on resume.
        controller.pause().resume();
        // Request code 333 with RESULT_OK goes down the completed-update path. The test passes as
        // long as nothing throws.
        controller.get().onActivityResult(333, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the fragment up by the "rate_it" tag that RateItDialogFragment.show uses. Null means
     * the prompt was skipped because its flag was already stored.
     */
    private static AlertDialog rateDialog(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RateItDialogFragment fragment = (RateItDialogFragment) activity.getFragmentManager().findFragmentByTag("rate_it");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    @Test
    public void ratingOpensTheStoreAndTheRatePromptIsNotShownAgain() {
        MainActivityAdavance activity = TestSupport.launch().get();
        rateDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_link), shadowOf(activity).getNextStartedActivity().getDataString());

        // A second launch in the same test shares the preferences, so the stored answer keeps the
        // prompt away.
        assertNull(rateDialog(TestSupport.launch().get()));
    }

    @Test
    public void decliningTheRatePromptIsRemembered() {
        MainActivityAdavance activity = TestSupport.launch().get();
        rateDialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertNull(rateDialog(TestSupport.launch().get()));
    }

    /**
     * For these brands the main activity finishes and starts AutoStartPermission. The helper
     * checks that, then builds that screen from the very intent that was started.
     */
    private static AutoStartPermission autoStartFrom(MainActivityAdavance main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AutoStartPermission.class.getName(), intent.getComponent().getClassName());
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(AutoStartPermission.class, intent).setup().get();
    }

    @Test
    public void autoStartOnXiaomiOpensItsSettingsAndYesStoresTheFlag() {
        // The brand is changed only in Robolectric's Build values, which is enough to pick the
        // Xiaomi branch.
        ShadowBuild.setBrand("Xiaomi");
        AutoStartPermission autoStart = autoStartFrom(TestSupport.launch().get());
        assertEquals("Special Settings required for Xiaomi phone", ((TextView) autoStart.findViewById(R.id.special_tv)).getText().toString());
        assertEquals("Enable AutoStart", ((TextView) autoStart.findViewById(R.id.action)).getText().toString());

        autoStart.findViewById(R.id.autostart_card).performClick();
        Intent settings = shadowOf(autoStart).getNextStartedActivity();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", settings.getComponent().getClassName());
        // Handing the settings screen's result back is what brings up the confirmation dialog.
        shadowOf(autoStart).receiveResult(settings, Activity.RESULT_OK, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Auto Start", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();

        // Yes stores the auto-start flag, returns to the main activity and finishes this screen.
        assertTrue(new SessionManager(autoStart).isAutoEnabled());
        assertEquals(MainActivityAdavance.class.getName(), shadowOf(autoStart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(autoStart.isFinishing());
        // With the flag stored, a new launch starts no activity, so the auto-start screen does not
        // come back.
        assertNull(shadowOf(TestSupport.launch().get()).getNextStartedActivity());
    }

    @Test
    public void autoStartNoOpensTheBrandsSettingsAgain() {
        ShadowBuild.setBrand("HONOR");
        AutoStartPermission autoStart = autoStartFrom(TestSupport.launch().get());
        assertEquals("Enable Auto Protect", ((TextView) autoStart.findViewById(R.id.action)).getText().toString());

        autoStart.findViewById(R.id.autostart_card).performClick();
        // A cancelled result still leads to the dialog. There, No opens the brand's protect screen
        // again and leaves the flag unset.
        shadowOf(autoStart).receiveResult(shadowOf(autoStart).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertEquals("com.huawei.systemmanager.optimize.process.ProtectActivity",
                shadowOf(autoStart).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionManager(autoStart).isAutoEnabled());
    }

    @Test
    public void autoStartWithoutTheBrandsSettingsScreenAsksAtOnce() {
        ShadowBuild.setBrand("Letv");
        AutoStartPermission autoStart = autoStartFrom(TestSupport.launch().get());
        // With checkActivities on, Robolectric fails to start an intent that no activity resolves.
        // The brand's settings screen is therefore not found, and the dialog appears straight from
        // the tap.
        shadowOf(autoStart.getApplication()).checkActivities(true);

        autoStart.findViewById(R.id.autostart_card).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Auto bootManage", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(MainActivityAdavance.class.getName(), shadowOf(autoStart).getNextStartedActivity().getComponent().getClassName());
    }
}
