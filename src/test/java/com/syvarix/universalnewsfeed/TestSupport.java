package com.syvarix.universalnewsfeed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.FeedServer;

/** What the tests share: the feed server's documents, the database file, and waiting on the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    /** A fresh, empty document folder for the feed server, and a database holding the published version 2.4. */
    static File feeds() throws IOException {
        File folder = Files.createTempDirectory("feeds").toFile();
        System.setProperty("feeds", folder.getPath());
        FeedServer.start();
        database("{\"latestVersion\": 2.4}");
        return folder;
    }

    static void put(File feeds, String url, String body) throws IOException {
        File file = FeedServer.document(feeds, url);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    static void database(String json) throws IOException {
        File file = File.createTempFile("database", ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database", file.getPath());
    }

    /** Runs the main looper until the condition holds, while background threads answer. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** The launcher activity of the manifest, started as the system starts it. */
    static ActivityController<MainActivityAdavance> launch() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.syvarix.universalnewsfeed");
        return Robolectric.buildActivity(MainActivityAdavance.class, intent).setup();
    }
}
