package com.syvarix.universalnewsfeed;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubs.FeedServer;

/**
 * The README's start command: opens the manifest's launcher activity with the sample feeds and
 * database in stubs/ (or those that -Dfeeds and -Dfirebase.database name) and prints what the
 * first news tab shows. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("feeds") == null) {
            System.setProperty("feeds", "stubs/feeds");
        }
        if (System.getProperty("firebase.database") == null) {
            System.setProperty("firebase.database", "stubs/database.json");
        }
        FeedServer.start();
        MainActivityAdavance activity = TestSupport.launch().get();
        RecyclerView rows = activity.findViewById(R.id.news_list);
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        System.out.println("Started " + activity.getLocalClassName() + ", first news tab:");
        for (HashMap<String, String> row : ((RecyclerAdapterNdtv) rows.getAdapter()).items) {
            System.out.println("  " + row.get("title"));
        }
    }
}
