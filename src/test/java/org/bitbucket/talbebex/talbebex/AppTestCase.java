package org.bitbucket.talbebex.talbebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Runs the app against the stand-in servers, one fresh process state per test. */
public abstract class AppTestCase {

    protected static File sData;

    @BeforeClass
    public static void startServers() throws Exception {
        sData = AppHost.startStandIns();
    }

    @After
    public void resetProcess() throws Exception {
        AppHost.resetRepositories();
    }

    protected MainActivity launch() throws Exception {
        AppHost.awaitRepositories();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected MainActivity openArchive() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.footer_archive_layout).performClick();
        RecyclerView rows = activity.findViewById(R.id.archive_all_videos_recyclerview);
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    /** Taps the category tab at position (0 is all videos) and returns the single-category list. */
    protected static RecyclerView openTab(MainActivity activity, int position) throws Exception {
        RecyclerView tabs = activity.findViewById(R.id.archive_category_recycler_view);
        tabs.scrollToPosition(position);
        AppHost.waitFor(() -> tabs.findViewHolderForAdapterPosition(position) != null);
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
        RecyclerView single = activity.findViewById(R.id.single_category_rv);
        AppHost.waitFor(() -> single.getVisibility() == View.VISIBLE && single.findViewHolderForAdapterPosition(0) != null);
        return single;
    }

    /** The text of the view with that id in the row at position of the list. */
    protected static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Waits as AppHost.waitFor does, drawing the screen each frame, which moves page scrolls on. */
    protected static void waitDrawing(Activity activity, Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(() -> {
            activity.getWindow().getDecorView().draw(new Canvas());
            return condition.call();
        });
    }

    /** The message of the alert shown last, or null. */
    protected static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static TextView popupText(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** A base URL where nothing listens. */
    protected static String deadUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }
}
