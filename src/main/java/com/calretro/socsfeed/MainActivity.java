/*
 * Shows the feed's posts in a list that loads page 1 on a pull and the next page on a tap on its
 * footer, and handles the options menu and the back key. startFresh and startLoadMore are the
 * RefreshableInterface callbacks handed to the list, and both go to loadPage. loadPage fetches and
 * parses on a worker thread, then on the main thread fills postAdapter, moves currentPage and
 * tells the list which kind of load has ended. currentPage is the one piece of state the two kinds
 * of load share.
 */
package com.calretro.socsfeed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calretro.dragtorefresh.RefreshableInterface;
import com.calretro.dragtorefresh.RefreshableListView;
import com.calretro.socsfeed.data.FeedParser;
import com.calretro.socsfeed.data.PostData;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The launcher: the feed's posts in a pull-to-refresh list, page 1 on a pull and the next page on
 * a tap on the footer.
 */
public class MainActivity extends AppCompatActivity implements RefreshableInterface {

    private RefreshableListView postListView;
    private ArrayAdapter<PostData> postAdapter;
    /**
     * The last page shown; load-more asks for the one after it.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // super.getView inflates or reuses the two-line row and puts the item's toString() into
        // text1; the override then replaces that with postTitle and sets text2 to postDate.
        postAdapter = new ArrayAdapter<PostData>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).postTitle);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).postDate);
                return row;
            }
        };
        postListView = findViewById(R.id.postListView);
        postListView.setAdapter(postAdapter);
        // The activity itself answers the list's refresh and load-more requests.
        postListView.setOnRefresh(this);
        // Puts the list into its refreshing state at start; the tests show page 1 arriving from it
        // without any pull.
        postListView.onRefreshStart();
    }

    @Override
    public void startFresh() {
        loadPage(1);
    }

    @Override
    public void startLoadMore() {
        // With currentPage 2 this fetches ?paged=3. A failed fetch leaves currentPage alone, so
        // the next tap asks for the same page again.
        loadPage(currentPage + 1);
    }

    /**
     * Fetches the page off the main thread, then shows it on the main thread. Page 1 replaces the
     * rows and later pages are appended; a failed fetch or a page past the last changes nothing.
     * Either way the list is told that the load is over.
     */
    private void loadPage(final int page) {
        // feed_url must carry no query of its own, because the page number is joined with '?';
        // page 2 gives feed_url followed by ?paged=2.
        final String address = getString(R.string.feed_url) + "?paged=" + page;
        // The network work runs off the main thread, where Android throws
        // NetworkOnMainThreadException.
        new Thread(() -> {
            List<PostData> posts = null;
            try (InputStream in = new URL(address).openStream()) {
                posts = FeedParser.parse(in);
            } catch (Exception e) {
                // Any failure (a bad address, I/O or malformed XML) is only logged and leaves
                // posts null.
                Log.w("MainActivity", "Could not load " + address, e);
            }
            // Copied into an effectively final local so that the main-thread lambda can read it.
            final List<PostData> loaded = posts;
            // The adapter and the list may only be changed on the main thread.
            runOnUiThread(() -> {
                if (loaded != null) {
                    // Clearing only for page 1 makes a pull replace the rows while later pages
                    // append to them.
                    if (page == 1) {
                        postAdapter.clear();
                    }
                    postAdapter.addAll(loaded);
                    // Set only on success, so a successful pull resets load-more to ask for page
                    // 2.
                    currentPage = page;
                }
                // Runs even when loaded is null, so the list leaves its loading state after a
                // failure too.
                if (page == 1) {
                    postListView.onRefreshComplete();
                } else {
                    postListView.onLoadingMoreComplete();
                }
            });
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A handled item returns true to mark the selection consumed; any other id goes to the
        // default handling.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before leaving while the "confirm on exit" setting is on.
     */
    @Override
    public void onBackPressed() {
        // With the setting on, back only shows the dialog: "no" has a null listener and just
        // dismisses it, and "yes" finishes the activity.
        if (new Shared_Preferences().Exit_getValue(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_exit)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> finish())
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }
}
