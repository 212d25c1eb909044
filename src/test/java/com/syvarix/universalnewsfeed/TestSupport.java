/*
 * Shared helpers for the Robolectric tests. feeds and put fill a temporary folder that FeedServer
 * serves documents from, and database points the firebase.database property at a JSON file.
 * waitFor, clickPopupItem and launch drive the main looper and activities. Since feeds and
 * database work by setting system properties, tests call them before launching anything.
 */
package com.syvarix.universalnewsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.FeedServer;

/** What the tests share: the feed server's documents, the database file, and waiting on the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    /** A fresh, empty document folder for the feed server, and a database holding the published version 2.4. */
    static File feeds() throws IOException {
        File folder = Files.createTempDirectory("feeds").toFile();
        // Set before FeedServer.start, which takes no argument, so the folder reaches the server
        // through this property.
        System.setProperty("feeds", folder.getPath());
        FeedServer.start();
        // Each test starts with a database holding only latestVersion 2.4; tests that need more
        // call database again.
        database("{\"latestVersion\": 2.4}");
        return folder;
    }

    static void put(File feeds, String url, String body) throws IOException {
        // FeedServer.document maps the URL to a file inside the folder, whose parent folders may
        // not exist yet, hence the mkdirs.
        File file = FeedServer.document(feeds, url);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    static void database(String json) throws IOException {
        // Each call makes a new temporary file and repoints the property, so the last call wins.
        File file = File.createTempFile("database", ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database", file.getPath());
    }

    /** Runs the main looper until the condition holds, while background threads answer. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper by 10 ms so that posted and delayed work runs, then checks.
            // The 20 ms real sleep lets background threads deliver their answers before the next
            // round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps waiting until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** Clicks the item with this title in the popup menu that is showing. */
    static void clickPopupItem(String title) {
        // Runs pending work so the popup's window exists before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            for (ListView list : views(root, ListView.class)) {
                for (int i = 0; i < list.getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof MenuItem && title.equals(String.valueOf(((MenuItem) item).getTitle()))) {
                        // Clicks by position with no view; the position and id are both i.
                        list.performItemClick(null, i, i);
                        // Runs the click handler before returning.
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
        }
        fail("no popup item " + title);
    }

    /**
     * Depth-first and pre-order: a matching root comes before any of its descendants.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The text that a chooser started by the activity shares. */
    static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share is expected to be wrapped in a chooser; the text is read from the wrapped
        // intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The launcher activity of the manifest, started as the system starts it. */
    static ActivityController<MainActivityAdavance> launch() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Uses the package's launch intent, so the activity gets the same intent as when started
        // from the launcher; setup then takes it through create, start and resume.
        Intent intent = packageManager.getLaunchIntentForPackage("com.syvarix.universalnewsfeed");
        return Robolectric.buildActivity(MainActivityAdavance.class, intent).setup();
    }
}
