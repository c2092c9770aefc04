/*
 * Covers the archive page of MainActivity: lists loaded from the portal, reloads from the saved
 * database, series that open as their episodes, search, the error on a first start without data,
 * and D-pad use in a television layout. Tests that need another portal point the ktv.portal.url
 * property at it, call restartRepositories so the app starts over, and put the property back in
 * finally. Tests that must start without saved data first wait for the app's own save to finish
 * and then delete the database, so the save cannot land after the delete.
 */
package org.bitbucket.talbebex.talbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.bitbucket.talbebex.talbebex.fragments.archive.adapter.AllVideosAdapter;
import org.bitbucket.talbebex.talbebex.fragments.archive.adapter.CategoryAdapter;
import org.bitbucket.talbebex.talbebex.fragments.archive.adapter.VideoArchiveAdapter;
import org.bitbucket.talbebex.talbebex.standin.VideoPortalStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest extends AppTestCase {

    @Test
    public void firstLaunchShowsTheCategoriesFromThePortal() throws Exception {
        MainActivity activity = openArchive();
        RecyclerView rows = activity.findViewById(R.id.archive_all_videos_recyclerview);
        // There are nine all-videos rows, one per category, while the tabs count ten: All videos
        // at 0, then the nine categories.
        assertEquals(9, rows.getAdapter().getItemCount());
        assertEquals("Documentaries", rowText(rows, 0, R.id.category_name));
        RecyclerView videos = allVideosRow(activity, 0);
        assertEquals("Pilgrimage to the mountains", rowText(videos, 0, R.id.archive_video_title));
        assertEquals("59 Min", rowText(videos, 0, R.id.archive_video_duration));
        assertSideBySide(videos);
        // a row bound again keeps its one divider
        rows.getAdapter().notifyDataSetChanged();
        // notifyDataSetChanged rebinds row 0, and the wait also needs the layout pass to be over,
        // so the decoration count is read after the rebind.
        AppHost.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null && !rows.isComputingLayout());
        assertEquals(1, ((RecyclerView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.archive_video_recycler_view)).getItemDecorationCount());

        RecyclerView tabs = activity.findViewById(R.id.archive_category_recycler_view);
        assertEquals(10, tabs.getAdapter().getItemCount());
        assertEquals("All videos", rowText(tabs, 0, R.id.archive_category_title));
    }

    @Test
    public void laterLaunchReadsTheDatabaseWithoutThePortal() throws Exception {
        openArchive();
        // The second launch can use the database only once the first load has written it.
        awaitSavedArchive();

        String url = System.getProperty("ktv.portal.url");
        // With the portal unreachable the rows can only come from the database, so the same nine
        // rows and first name show that the reload worked.
        System.setProperty("ktv.portal.url", deadUrl());
        try {
            restartRepositories();
            RecyclerView rows = openArchive().findViewById(R.id.archive_all_videos_recyclerview);
            assertEquals(9, rows.getAdapter().getItemCount());
            assertEquals("Documentaries", rowText(rows, 0, R.id.category_name));
        } finally {
            System.setProperty("ktv.portal.url", url);
        }
    }

    /** The first two cells of the list stand side by side, neither over the other. */
    private static void assertSideBySide(RecyclerView list) {
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // Equal tops and no horizontal overlap rule out a single column, where the second cell
        // would sit below the first.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(first.getRight() <= second.getLeft());
    }

    @Test
    public void seriesOpensItsEpisodesAndBackReturns() throws Exception {
        MainActivity activity = openArchive();
        // all-videos row 5 is the talks, its first cell the series, which opens as a grid
        allVideosRow(activity, 5).findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView rows = activity.findViewById(R.id.archive_all_videos_recyclerview);
        // The series replaces the rows list with its three episodes, laid out as a grid, hence the
        // side-by-side check.
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 3 && rows.findViewHolderForAdapterPosition(1) != null);
        assertTrue(rowText(rows, 0, R.id.archive_video_title).startsWith("Sunday talk: "));
        assertSideBySide(rows);

        // tab 6 is the sixth category, the talks: one series of three
        RecyclerView single = openTab(activity, 6);
        // The talks tab shows the series as a single row until it is opened.
        assertEquals(1, single.getAdapter().getItemCount());
        assertEquals("Sunday talk", rowText(single, 0, R.id.single_category_video_title));

        single.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.waitFor(() -> single.getAdapter().getItemCount() == 3 && single.findViewHolderForAdapterPosition(2) != null);
        assertTrue(rowText(single, 0, R.id.single_category_video_title).startsWith("Sunday talk: "));

        // Only an ACTION_UP of BACK is sent, and the single-category list must go back from the
        // three episodes to the one series row.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.waitFor(() -> single.getAdapter().getItemCount() == 1 && single.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Sunday talk", rowText(single, 0, R.id.single_category_video_title));
    }

    @Test
    public void searchFindsTitlesAndSaysWhenNothingMatches() throws Exception {
        MainActivity activity = openArchive();
        TextView search = activity.findViewById(R.id.main_activity_header_left_tv);
        // On the archive page the header's left text reads Search and opens the search bar.
        assertEquals("Search", search.getText().toString());
        search.performClick();
        View bar = activity.findViewById(R.id.searchbar_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());

        EditText query = activity.findViewById(R.id.searchbar_tv);
        query.setText("ORGAN");
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would; ORGAN in capitals
        // still finds Organ concert, so case does not matter to the match.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView single = activity.findViewById(R.id.single_category_rv);
        AppHost.waitFor(() -> single.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, single.getAdapter().getItemCount());
        assertEquals("Organ concert", rowText(single, 0, R.id.single_category_video_title));

        query.setText("no such video");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match shows a popup, not an empty list; its text is read from the
        // latest popup window.
        assertEquals("Video not found", popupText(R.id.titleText).getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Closing hides the bar and empties the query, and tapping Search again brings the bar
        // back.
        activity.findViewById(R.id.searchbar_close_icon).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("", query.getText().toString());
        search.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void unreachableOrFailingPortalOnAFirstStartShowsTheError() throws Exception {
        awaitSavedArchive();
        assertTrue(RuntimeEnvironment.getApplication().deleteDatabase("archive_video_items.db"));
        // a portal without the archive answers 404
        VideoPortalStandIn failing = new VideoPortalStandIn(Files.createTempDirectory("portal").toFile());
        String url = System.getProperty("ktv.portal.url");
        try {
            // Two failures are tried in turn: a base URL with nothing behind it, and a running
            // portal over an empty directory.
            for (String portal : new String[]{deadUrl(), failing.url()}) {
                System.setProperty("ktv.portal.url", portal);
                // The latest dialog is kept so the wait can tell the new alert from one left by
                // the previous round.
                Dialog before = ShadowDialog.getLatestDialog();
                restartRepositories();
                MainActivity activity = launch();
                activity.findViewById(R.id.footer_archive_layout).performClick();
                // the alert made; the host does not keep one showing that comes while the page is
                // still being made
                AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != before && "Failed to get data from server"
                        .contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
                // Besides the alert, the archive falls back to its empty view.
                assertEquals(View.VISIBLE, activity.findViewById(R.id.archive_empty_view).getVisibility());
            }
        } finally {
            System.setProperty("ktv.portal.url", url);
            failing.stop();
        }
    }

    /** The archive page on a television, once the pages have loaded and settled. */
    private MainActivity openArchiveOnTelevision() throws Exception {
        MainActivity activity = launchOnTelevision();
        RecyclerView rows = activity.findViewById(R.id.archive_all_videos_recyclerview);
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(0) != null);
        // the schedule lists its first programmes a moment after its dates are bound
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // btnArchive opens the archive page in the television layout, and the idle lets the switch
        // finish.
        activity.findViewById(R.id.btnArchive).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String video(String id, String title, long crdate, String tags) {
        // Builds one portal item as JSON text. duration, categories and deleted take fixed values,
        // so only id, title, crdate and tags vary between items.
        return "{\"id\": \"" + id + "\", \"title\": \"" + title + "\", \"crdate\": \"" + crdate
                + "\", \"duration\": \"60\", \"categories\": \"Doku\", \"tags\": \"" + tags + "\", \"deleted\": \"0\"}";
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void tvBackFromASeriesReturnsToItsCell() throws Exception {
        awaitSavedArchive();
        assertTrue(RuntimeEnvironment.getApplication().deleteDatabase("archive_video_items.db"));
        // documentaries: a film, then a series of two, older
        File dir = Files.createTempDirectory("portal").toFile();
        // Crdates 300, 200 and 100 put the film first; Part one and Part two share the tag Series
        // and form the one series cell after it.
        Files.write(new File(dir, "getdata.json").toPath(), ("{\"status\": \"ok\", \"data\": [" + video("1", "Film", 300, "")
                + ", " + video("2", "Part one", 200, "Series") + ", " + video("3", "Part two", 100, "Series") + "]}").getBytes("UTF-8"));
        VideoPortalStandIn portal = new VideoPortalStandIn(dir);
        String url = System.getProperty("ktv.portal.url");
        System.setProperty("ktv.portal.url", portal.url());
        try {
            restartRepositories();
            MainActivity activity = openArchiveOnTelevision();
            RecyclerView rows = activity.findViewById(R.id.archive_all_videos_recyclerview);
            // down to the tabs, right to the documentaries, down to the film, right to the series
            for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT}) {
                press(activity, key);
                // Each press is followed by a second of looper time, so focus moves and scrolls
                // settle before the next one.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            // Centre on the series cell opens its two parts in place of the rows.
            AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 2 && "Part one".equals(rowText(rows, 0, R.id.archive_video_title)));
            press(activity, KeyEvent.KEYCODE_BACK);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("Film", rowText(rows, 0, R.id.archive_video_title));
            // After Back the rows show the category again, and the selection is cell 1, the series
            // that was opened, not the film at 0.
            assertEquals(1, ((VideoArchiveAdapter) rows.getAdapter()).getSelectedItem());
        } finally {
            System.setProperty("ktv.portal.url", url);
            portal.stop();
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void tvDpadStaysOnAnEmptyCategoryAndShowsTheSelectedTab() throws Exception {
        MainActivity activity = openArchiveOnTelevision();
        RecyclerView rows = activity.findViewById(R.id.archive_all_videos_recyclerview);
        // Down moves focus to the tabs, and the two Rights go from tab 0 to tab 2.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // tab 2: the retreats, all of them deleted
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Zero items: tab 2 has nothing to show, yet focus must not leave it.
        assertEquals(0, rows.getAdapter().getItemCount());
        RecyclerView tabs = activity.findViewById(R.id.archive_category_recycler_view);
        int selected = ContextCompat.getColor(activity, R.color.btn_default);
        for (int tab = 0; tab < 3; tab++) {
            Drawable background = tabs.findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.archive_category_title).getBackground();
            // Only tab 2 may show the btn_default colour. getCurrent is read because the
            // background can be a state list whose shown drawable is the ColorDrawable.
            assertEquals(tab == 2, background.getCurrent() instanceof ColorDrawable && ((ColorDrawable) background.getCurrent()).getColor() == selected);
        }
        // Down on the empty list has nowhere to go, so focus stays on tab 2 and Left then selects
        // tab 1.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ((CategoryAdapter) tabs.getAdapter()).getSelectedItemPosition());

        // all videos: down to its first row, down to the retreats' empty row, centre there
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first Down reached row 0 and the second row 1, the retreats' empty row.
        assertEquals(1, ((AllVideosAdapter) rows.getAdapter()).getSelectedRow());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Centre on an empty row starts no player and leaves the selected row where it was.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ((AllVideosAdapter) rows.getAdapter()).getSelectedRow());
    }
}
