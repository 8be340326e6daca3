/*
 * Drives MainActivity under Robolectric against a local feed server, started from the FeedServer
 * program as a separate JVM, and checks the pull, load-more, back and menu paths plus one
 * FeedParser case. The helpers read the list through its HeaderViewListAdapter, where position 0
 * is the pull header and the last position is the load-more footer. waitUntil polls while draining
 * the main looper, so the results loadPage posts with runOnUiThread get applied. Each test that
 * needs the server starts it, and stopServer stops it afterwards.
 */
package com.calretro.socsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.calretro.socsfeed.data.FeedParser;
import com.calretro.socsfeed.data.PostData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs MainActivity against the stand-in feed server, stubs/FeedServer.java, serving
 * stubs/posts.tsv (a page of 5 posts and a page of 1) on the port that feed_url names.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Process server;
    private MainActivity main;
    private HeaderViewListAdapter rows;

    private void serveSamplePosts() throws Exception {
        // The port is taken from feed_url itself, so the server listens exactly where the app will
        // fetch.
        String port = String.valueOf(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.feed_url)).getPort());
        // Runs the .java file directly on the same JVM through the single-file source launcher.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FeedServer.java", port,
                "stubs/posts.tsv").start();
        server.getInputStream().read(); // it prints once it listens
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            // waitFor makes sure the process is gone and its port is free before the next test
            // starts another.
            server.destroy();
            server.waitFor();
        }
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows = (HeaderViewListAdapter) ((ListView) main.findViewById(R.id.postListView)).getAdapter();
    }

    private View header() {
        return rows.getView(0, null, null);
    }

    private View footer() {
        return rows.getView(rows.getCount() - 1, null, null);
    }

    private boolean refreshing() {
        return header().findViewById(R.id.head_progressBar).getVisibility() == View.VISIBLE;
    }

    private boolean loadingMore() {
        return footer().findViewById(R.id.footer_progressBar).getVisibility() == View.VISIBLE;
    }

    private int posts() {
        // The header and footer are the two rows that are not posts.
        return rows.getCount() - 2;
    }

    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds. Each round idles the paused main looper so
        // queued runOnUiThread work runs, and the final assert fails the test on a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void pull(float distance) {
        View list = main.findViewById(R.id.postListView);
        // A single drag straight down by distance pixels, starting from y 10.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 10 + distance, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
    }

    @Test
    public void opensWithTheFirstPage() throws Exception {
        serveSamplePosts();
        open();
        waitUntil(() -> !refreshing());
        assertEquals(5, posts());
        // Position 1 is the first post, after the header. Its fields joined by tabs must give back
        // the first line of the posts file unchanged, which checks the server's output and the
        // parser together.
        PostData first = (PostData) rows.getItem(1);
        assertEquals(Files.readAllLines(Paths.get("stubs/posts.tsv")).get(0), String.join("\t", first.postGuid,
                first.postLink, first.postTitle, first.postDesc, first.postDate, first.postContent, first.postThumbUrl));
    }

    @Test
    public void aFailedFetchCompletesAndOnlyAFullPullReloads() throws Exception {
        // Opens before any server runs, so the first fetch fails; the refresh must still end, with
        // no posts.
        open();
        waitUntil(() -> !refreshing());
        assertEquals(0, posts());
        serveSamplePosts();
        // A 319-pixel drag must leave the header at its -160 top padding without refreshing, while
        // 320 starts a refresh.
        pull(319);
        assertFalse(refreshing());
        assertEquals(-160, header().getPaddingTop());
        pull(320);
        assertTrue(refreshing());
        waitUntil(() -> !refreshing());
        assertEquals(5, posts());
    }

    @Test
    public void footerTapsAppendTheNextPageOnceUntilTheLastAndAPullReplacesThem() throws Exception {
        serveSamplePosts();
        open();
        waitUntil(() -> !refreshing());
        // A second tap while the first load is running must not fetch again: only page 2's one
        // post is added, giving 6.
        footer().performClick();
        footer().performClick();
        waitUntil(() -> !loadingMore());
        assertEquals(6, posts());
        assertEquals("Project fair", ((PostData) rows.getItem(6)).postTitle);
        // Page 3 is past the last page, so the server answers 404; the load still starts and ends,
        // and the count stays at 6.
        footer().performClick();
        assertTrue(loadingMore());
        waitUntil(() -> !loadingMore());
        assertEquals(6, posts());
        // A successful pull replaces everything with page 1's 5 posts and resets currentPage, so
        // the next tap starts loading again.
        pull(320);
        waitUntil(() -> !refreshing());
        assertEquals(5, posts());
        footer().performClick();
        assertTrue(loadingMore());
    }

    @Test
    public void backAsksWhileConfirmOnExitIsOn() {
        open();
        main.onBackPressed();
        // The negative button only dismisses the dialog, so the activity must not be finishing;
        // the positive button calls finish().
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLeavesAtOnceWhileConfirmOnExitIsOff() {
        // Robolectric gives each test fresh preferences, so turning the setting off here does not
        // reach the other back test.
        new Shared_Preferences().Exit_Confirmation(RuntimeEnvironment.getApplication(), false);
        open();
        main.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuOpensSettingsAndAbout() {
        open();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_about, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thumbnailIsTheMediaThumbnailElseTheEnclosure() throws Exception {
        // The XML declares no namespaces; it still parses because FeedParser turns namespace
        // processing off.
        String rss = "<rss><channel><item><enclosure url=\"e1\"/><media:thumbnail url=\"t1\"/></item>"
                + "<item><enclosure url=\"e2\"/></item></channel></rss>";
        List<PostData> posts = FeedParser.parse(new ByteArrayInputStream(rss.getBytes()));
        assertEquals("t1", posts.get(0).postThumbUrl);
        assertEquals("e2", posts.get(1).postThumbUrl);
    }
}
