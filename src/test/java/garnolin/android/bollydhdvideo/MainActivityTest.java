/*
 * Drives MainActivity under Robolectric against a temporary JSON database whose path goes in the
 * system property firebase.database.file, which Query reads on each poll. Helpers build lists
 * whose updatedOn order differs from key order, compute the expected titles, rewrite the file and
 * advance the main looper, re-show a page and bind all its rows, and tap rows or click Share. The
 * tests check each page's limit and order, the cached list, the play intent for a tap, the share
 * intent per page, and the empty and failing cases.
 */
package garnolin.android.bollydhdvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import garnolin.android.bollydhdvideo.app.ApplicationData;
import garnolin.android.bollydhdvideo.config.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the launcher activity against a database file and checks what each job shows and starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Page positions, in the order MainActivity builds its fragments.
     */
    private static final int LATEST = 0;
    private static final int TOP30 = 1;
    private static final int OLD_HITS = 2;

    /**
     * The current test's file; start(null) and update reuse it, so it must be set first.
     */
    private File database;

    @After
    public void tearDown() {
        // Without this, the next test would read this test's temporary file instead of the default
        // sample.
        System.clearProperty("firebase.database.file");
    }

    /** Runs as the README's start command too: the sample database in stubs/. */
    @Test
    public void startShowsThreeListsAndShare() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof ApplicationData);
        ViewPager pager = pager(activity);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Latest", pager.getAdapter().getPageTitle(LATEST));
        assertEquals("Top 30", pager.getAdapter().getPageTitle(TOP30));
        assertEquals("Old Hits", pager.getAdapter().getPageTitle(OLD_HITS));
        assertFalse(rows(activity, LATEST).isEmpty());
        assertEquals("Share", shadowOf(activity).getOptionsMenu().findItem(R.id.action_share).getTitle());
    }

    @Test
    public void latestShowsTheNewest50NewestFirst() throws IOException {
        // Starting with 120 rows and updating to 130 means the page must show data from a poll
        // after its first load; the 130 values are distinct.
        MainActivity activity = start(database(120, 120, 120));
        update(database(130, 130, 130));
        assertEquals(titles(130, 50, true), rows(activity, LATEST));
    }

    @Test
    public void top30ShowsTheNewest30InAscendingOrder() throws IOException {
        MainActivity activity = start(database(120, 120, 120));
        update(database(130, 130, 130));
        assertEquals(titles(130, 30, false), rows(activity, TOP30));
    }

    @Test
    public void oldHitsShowsTheNewest100NewestFirst() throws IOException {
        MainActivity activity = start(database(120, 120, 120));
        // Old Hits is two pages from the first one, so its fragment does not exist at start;
        // showing it before the update lets its listener see the change.
        pager(activity).setCurrentItem(OLD_HITS, false);
        update(database(130, 130, 130));
        assertEquals(titles(130, 100, true), rows(activity, OLD_HITS));
    }

    @Test
    public void cachedListIsShownAgainUntilCleared() throws IOException {
        MainActivity activity = start(database(3, 3, 3));
        Files.write(database.toPath(), database(5, 5, 5).toString().getBytes());

        // The file now holds 5 rows, yet Latest must show its 3 earlier rows, m919, m838 and m0,
        // until ApplicationData.clear runs.
        assertEquals(titles(3, 50, true), rows(activity, LATEST));
        ((ApplicationData) activity.getApplication()).clear();
        assertEquals(titles(5, 50, true), rows(activity, LATEST));
    }

    @Test
    public void tapPlaysTheRowsVideo() throws IOException {
        MainActivity activity = start(database(3, 3, 3));
        installYouTube(activity);

        tap(activity, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Config.DEVELOPER_KEY, intent.getStringExtra("developer_key"));
        // Row 1 of updatedOn 0, 919 and 838, newest first.
        assertEquals("v838", intent.getStringExtra("video_id"));
    }

    @Test
    public void shareSendsTheShownPagesText() throws IOException {
        MainActivity activity = start(database(3, 3, 3));

        assertEquals("text/plain", share(activity).getType());
        pager(activity).setCurrentItem(TOP30, false);
        assertEquals("text/html", share(activity).getType());
        pager(activity).setCurrentItem(OLD_HITS, false);
        Intent send = share(activity);
        assertEquals("text/plain", send.getType());
        assertEquals("This is the text that will be shared.", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    }

    @Test
    public void unreadableDatabaseClosesTheDialogAndLeavesTheListEmpty() throws IOException {
        database = File.createTempFile("database", ".json");
        // A truncated JSON object: parsing throws JsonParseException, so the poll stops and
        // onCancelled runs.
        Files.write(database.toPath(), "{\"Data\":".getBytes());
        MainActivity activity = start(null);

        assertTrue(rows(activity, LATEST).isEmpty());
        // Every dialog shown while loading must have been dismissed after the failure.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void emptyPathAndMissedTapsStartNothing() throws IOException {
        // Latest is an empty object, so its page gets no rows, while the other two lists hold 3
        // each.
        MainActivity activity = start(database(0, 3, 3));
        // No YouTube app.
        pager(activity).setCurrentItem(TOP30, false);
        tap(activity, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty path, and no row under the tap.
        installYouTube(activity);
        assertTrue(rows(activity, LATEST).isEmpty());
        assertNull(((ApplicationData) activity.getApplication()).getLatestMovies());
        // On the empty Latest list, the tap lands where RecyclerTouchListener finds no row.
        tap(activity, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The page's first view let go of its listener: one update, one load.
        ShadowLog.clear();
        // Three rows differ from the empty result last read, so the poll one second later fires.
        update(database(3, 3, 3));
        assertEquals(1, ShadowLog.getLogsForTag("LatestFragment").stream()
                .filter(log -> log.msg.startsWith("===Data Loaded")).count());
    }

    /** Child i of a list has an updatedOn that is out of order with its key. */
    private static int value(int i) {
        // Example: value(1) is 919, value(2) is 838 and value(3) is 757, while the keys k1, k2 and
        // k3 ascend; since 919 and 1000 share no factor, the values for i below 1000 never repeat.
        return i * 919 % 1000;
    }

    /**
     * Mirrors the query: sort by updatedOn ascending, keep the last limit, then reverse for newest
     * first. Example: titles(3, 50, true) sorts 0, 919, 838 into 0, 838, 919, keeps all three
     * because 3 minus 50 clamps to 0, and gives m919, m838, m0.
     */
    private static List<String> titles(int count, int limit, boolean newestFirst) {
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            values.add(value(i));
        }
        Collections.sort(values);
        List<String> titles = new ArrayList<>();
        for (int value : values.subList(Math.max(0, count - limit), count)) {
            titles.add("m" + value);
        }
        if (newestFirst) {
            Collections.reverse(titles);
        }
        return titles;
    }

    private static JsonObject database(int latest, int top30, int oldHits) {
        JsonObject data = new JsonObject();
        data.add("Latest", list(latest));
        data.add("Top30", list(top30));
        data.add("OldHits", list(oldHits));
        JsonObject root = new JsonObject();
        root.add("Data", data);
        return root;
    }

    private static JsonObject list(int count) {
        JsonObject list = new JsonObject();
        for (int i = 0; i < count; i++) {
            JsonObject movie = new JsonObject();
            movie.addProperty("title", "m" + value(i));
            movie.addProperty("videoID", "v" + value(i));
            movie.addProperty("updatedOn", value(i));
            // Title, video id and updatedOn share one value, so a row's title reveals its place in
            // the order.
            list.add("k" + i, movie);
        }
        return list;
    }

    private MainActivity start(JsonObject content) throws IOException {
        if (content != null) {
            database = File.createTempFile("database", ".json");
            Files.write(database.toPath(), content.toString().getBytes());
        }
        // Set before the activity starts, because every poll reads this property.
        System.setProperty("firebase.database.file", database.getPath());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Writes the database anew once the shown pages have loaded, and lets their listeners read it. */
    private void update(JsonObject content) throws IOException {
        // Runs the pending first polls, so each shown page loads and remembers the old content
        // before the write.
        shadowOf(Looper.getMainLooper()).idle();
        Files.write(database.toPath(), content.toString().getBytes());
        // One second matches the poll interval, so each active listener rereads the file once and
        // fires on the change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Shows the page anew, from another page two away, and reads every row the adapter binds. */
    private static List<String> rows(MainActivity activity, int page) {
        // For Latest and Old Hits, the page jumped to is two away, beyond FragmentPagerAdapter's
        // default of one page on either side, so the target's view is destroyed and built again on
        // return.
        pager(activity).setCurrentItem(page == OLD_HITS ? LATEST : OLD_HITS, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager(activity).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(activity, page);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding directly reads every item, not only the rows laid out on the test screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView).getText().toString());
        }
        return titles;
    }

    private static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.pager);
    }

    private static RecyclerView list(MainActivity activity, int page) {
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
    }

    private static void installYouTube(MainActivity activity) {
        // Matches the package and action of the play intent, so resolveActivity finds this
        // activity.
        ComponentName player = new ComponentName("com.google.android.youtube", "Player");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(player);
        packageManager.addIntentFilterForActivity(player,
                new IntentFilter("com.google.android.youtube.player.PLAY_VIDEO"));
    }

    private static void tap(MainActivity activity, int position) {
        RecyclerView list = list(activity, pager(activity).getCurrentItem());
        View row = list.getChildAt(position);
        float x = list.getWidth() / 2f;
        float y = row == null ? list.getHeight() - 1 : row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN by 10 ms, far inside the long-press timeout, so the detector reports a
        // single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Intent share(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }
}
