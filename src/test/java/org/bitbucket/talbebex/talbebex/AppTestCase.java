/*
 * Base of the app tests. The servers start once per class, each test first waits for the
 * repositories the Application builds, and after each test they are cleared so the next one starts
 * like a new process. The helpers launch MainActivity, walk the archive's nested lists, catch the
 * activity it starts, and read saved files, alerts and private fields. Nearly every wait goes
 * through AppHost.waitFor, so a check that throws IllegalStateException or NullPointerException is
 * retried until the 20 s run out.
 */
package org.bitbucket.talbebex.talbebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.bitbucket.talbebex.talbebex.activities.FullScreenActivity;
import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.bitbucket.talbebex.talbebex.database.ArchiveRepository;
import org.bitbucket.talbebex.talbebex.database.ScheduleRepository;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/** Runs the app against the stand-in servers, one fresh process state per test. */
public abstract class AppTestCase {

    protected static File sData;

    @BeforeClass
    public static void startServers() throws Exception {
        sData = AppHost.startStandIns();
    }

    /** The Application sets up the repositories on a thread of its own; it is done first. */
    @Before
    public void awaitApplication() throws Exception {
        AppHost.awaitRepositories();
    }

    @After
    public void resetProcess() throws Exception {
        // Runs even after a failed test, so a half-built repository never carries into the next
        // one.
        AppHost.resetRepositories();
    }

    /** Repositories as a new process of the app makes them, with the settings in force now. */
    protected static void restartRepositories() throws Exception {
        // Clearing first matches a new process, where initialize runs with both fields empty.
        AppHost.resetRepositories();
        ScheduleRepository.initialize(RuntimeEnvironment.getApplication());
        ArchiveRepository.initialize(RuntimeEnvironment.getApplication());
    }

    /** The file the schedule is saved in, complete once the app's first load has saved it. */
    protected static File awaitSavedSchedule() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "programs");
        AppHost.waitFor(() -> {
            // A missing or half-written file makes the stream throw an IOException (EOFException
            // and StreamCorruptedException are subclasses), read here as not yet; a
            // ClassNotFoundException is not caught and ends the wait.
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject() != null;
            } catch (IOException notYet) {
                return false;
            }
        });
        return file;
    }

    /** Waits until the app's first load has saved the archive, which ends with its date. */
    protected static void awaitSavedArchive() throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("archive_video_items.db");
        AppHost.waitFor(() -> {
            if (!file.exists()) return false;
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // Until the creation_dates table exists the query throws SQLiteException, read as not
            // yet; a row whose date is 0 or less does not count as saved either.
            try (Cursor c = db.rawQuery("SELECT creation_date FROM creation_dates", null)) {
                return c.moveToFirst() && c.getLong(0) > 0;
            } catch (SQLiteException notYet) {
                return false;
            } finally {
                db.close();
            }
        });
    }

    protected MainActivity launch() throws Exception {
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // views are attached when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Launches in the UI mode of a television, which the qualifiers alone do not set. */
    protected MainActivity launchOnTelevision() throws Exception {
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        return launch();
    }

    /** Robolectric's activity does not follow the focus of its views; a device's does. */
    protected static View syncFocus(MainActivity activity) {
        // Focus is read from the decor view's tree and handed to the shadow, so the key events
        // dispatched next go where a device would send them.
        View focused = activity.getWindow().getDecorView().findFocus();
        shadowOf(activity).setCurrentFocus(focused);
        return focused;
    }

    protected static void press(MainActivity activity, int keyCode) {
        syncFocus(activity);
        // Both halves are sent like a real key press, then the main looper is idled so work posted
        // while handling them has run before the caller checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    protected MainActivity openArchive() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.footer_archive_layout).performClick();
        RecyclerView rows = activity.findViewById(R.id.archive_all_videos_recyclerview);
        // The click switches page; the wait ends once the rows list has an adapter and its first
        // row is laid out.
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    /** The videos list of the all-videos row at that position, once its first video is shown. */
    protected static RecyclerView allVideosRow(MainActivity activity, int row) throws Exception {
        RecyclerView rows = activity.findViewById(R.id.archive_all_videos_recyclerview);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled there and the wait covers the layout.
        rows.scrollToPosition(row);
        AppHost.waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null);
        // Each row holds its own videos list, found inside the row's view, and its first cell is
        // awaited the same way.
        RecyclerView videos = rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.archive_video_recycler_view);
        AppHost.waitFor(() -> videos.findViewHolderForAdapterPosition(0) != null);
        return videos;
    }

    /** Taps the category tab at position (0 is all videos) and returns the single-category list. */
    protected static RecyclerView openTab(MainActivity activity, int position) throws Exception {
        RecyclerView tabs = activity.findViewById(R.id.archive_category_recycler_view);
        tabs.scrollToPosition(position);
        AppHost.waitFor(() -> tabs.findViewHolderForAdapterPosition(position) != null);
        // The tab is clicked only once it is laid out; the single-category list counts as open
        // when it is visible and has a first row.
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
        RecyclerView single = activity.findViewById(R.id.single_category_rv);
        AppHost.waitFor(() -> single.getVisibility() == View.VISIBLE && single.findViewHolderForAdapterPosition(0) != null);
        return single;
    }

    /** The full-screen player that the activity started, created as the host would. */
    protected static FullScreenActivity startedPlayer(MainActivity activity) throws Exception {
        // peek leaves the intent queued and get then takes it, so a later call sees the next
        // started activity, if there is one.
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
    }

    /** A private field of the object, such as the full-screen player's mPlayer or mCurrentProgram. */
    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses, so the
        // field must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Whether the timer was cancelled, which then takes no more tasks. */
    protected static boolean cancelled(Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException once the timer has been cancelled or its
            // thread has ended, which gives the answer true.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            timer.cancel();
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    protected static SimpleExoPlayer player(FullScreenActivity activity) throws Exception {
        return (SimpleExoPlayer) field(activity, "mPlayer");
    }

    /** The text of the view with that id in the row at position of the list. */
    protected static String rowText(RecyclerView list, int position, int id) {
        // Throws NullPointerException when the row is not laid out, which inside AppHost.waitFor
        // means try again.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Waits as AppHost.waitFor does, drawing the screen each frame, which moves page scrolls on. */
    protected static void waitDrawing(Activity activity, Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(() -> {
            // A fresh unbacked Canvas is enough, because what matters is that drawing runs
            // computeScroll on the child views, not the pixels.
            activity.getWindow().getDecorView().draw(new Canvas());
            return condition.call();
        });
    }

    /** The message of the alert shown last, or null. */
    protected static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed counts as none.
        if (dialog == null || !dialog.isShowing()) return null;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static TextView popupText(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** A base URL where nothing listens. */
    protected static String deadUrl() throws Exception {
        // Binding port 0 makes the system pick a free port, and the socket is closed on leaving
        // the try block, before the URL is used.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }
}
