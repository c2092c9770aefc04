/*
 * Robolectric tests of the live stream page and of the full-screen player it starts. The page's
 * schedule is read from tvhost/sendungen.xml under sData, and onAirTitle works out from the same
 * file which programme should be on air now; the page and the player must both show that title.
 * Timers are fetched by field name with field() and are held before the activity or page is taken
 * through pause, stop and destroy, so cancelled() can check them afterwards. Tests that make the
 * TV host unreachable first delete the saved schedule, then change a system property and restore
 * it in finally.
 */
package org.bitbucket.talbebex.talbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;


import org.bitbucket.talbebex.talbebex.activities.FullScreenActivity;
import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.LiveStreamFragment;
import org.bitbucket.talbebex.talbebex.views.NavButton;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest extends AppTestCase {

    /** The title of the programme on air now, read from the stand-in's booklet. */
    private static String onAirTitle() throws Exception {
        // The booklet is decoded as UTF-8 and scanned with a regex that takes bill_time, end_time
        // and the description title that directly follows them. Times are parsed in Berlin time,
        // so the result does not depend on the machine's time zone.
        String xml = new String(Files.readAllBytes(new File(sData, "tvhost/sendungen.xml").toPath()), "UTF-8");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        Matcher m = Pattern.compile("bill_time=\"([^\"]+)\" end_time=\"([^\"]+)\">\\s*<description title=\"([^\"]+)\"").matcher(xml);
        Date now = new Date();
        // The first entry whose start is not after now and whose end is after now wins. A
        // programme starting exactly now counts, and one ending exactly now does not. For example,
        // at 11:00 the entries 10:00–11:00 and 11:00–12:00 give the second.
        while (m.find()) {
            if (!format.parse(m.group(1)).after(now) && format.parse(m.group(2)).after(now)) return m.group(3);
        }
        throw new AssertionError("no programme on air");
    }

    private MainActivity launchLoaded() throws Exception {
        MainActivity activity = launch();
        RecyclerView programs = activity.findViewById(R.id.rvPrograms);
        // Waits for five programmes and for row 0 to be laid out, since the tests read and click
        // that row straight away.
        AppHost.waitFor(() -> programs.getAdapter().getItemCount() == 5 && programs.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    @Test
    public void pageShowsProgrammeOnAirAndUpcomingOnesWithPopup() throws Exception {
        MainActivity activity = launchLoaded();
        // Once the schedule is loaded, rlMockup must be gone and the title must match the
        // programme on air by the clock.
        assertEquals(View.GONE, activity.findViewById(R.id.rlMockup).getVisibility());
        assertEquals(onAirTitle(), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        RecyclerView programs = activity.findViewById(R.id.rvPrograms);
        View row = programs.findViewHolderForAdapterPosition(0).itemView;
        String firstTitle = ((TextView) row.findViewById(R.id.tvProgName)).getText().toString();
        // Clicking a row's llParent opens a popup whose title equals the row's programme name;
        // closeText must hide that popup again.
        row.findViewById(R.id.llParent).performClick();
        assertEquals(firstTitle, popupText(R.id.titleText).getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        popupText(R.id.closeText).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void playOpensTheStreamOnTheProgrammeOnAir() throws Exception {
        MainActivity activity = launchLoaded();
        activity.findViewById(R.id.btnPlay).performClick();
        // The intent carries the on-air ProgramItem under CURRENT_LIVESTREAM_PROGRAM_DATA. The
        // player's own title and its player object arrive later, hence the wait.
        FullScreenActivity player = startedPlayer(activity);
        assertEquals(onAirTitle(), ((ProgramItem) player.getIntent().getSerializableExtra(FullScreenActivity.CURRENT_LIVESTREAM_PROGRAM_DATA)).getTitle());
        TextView title = player.findViewById(R.id.tvLiveStreamTitle);
        AppHost.waitFor(() -> onAirTitle().equals(title.getText().toString()) && player(player) != null);
        assertTrue(player(player).getPlayWhenReady());
        // For a live stream the next button stays invisible.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.next_button).getVisibility());

        player.findViewById(R.id.pause_button).performClick();
        assertFalse(player(player).getPlayWhenReady());

        // After three idle seconds the title overlay is hidden. A media-play key then shows it
        // again and resumes playback.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, title.getVisibility());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertEquals(View.VISIBLE, title.getVisibility());
        assertTrue(player(player).getPlayWhenReady());
    }

    @Test
    public void streamPlayerTakesOneStepAPressAndEndsItsTimersWithIt() throws Exception {
        MainActivity activity = launchLoaded();
        activity.findViewById(R.id.btnPlay).performClick();
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent is built into a FullScreenActivity by hand, so the test holds the
        // controller and drives pause, stop and destroy itself.
        ActivityController<FullScreenActivity> controller = Robolectric.buildActivity(FullScreenActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        FullScreenActivity player = controller.get();
        Object presenter = field(player, "mPresenter");
        // Both the player and the presenter's stream timer are awaited before the two Timer
        // references are taken, since they exist only some time after setup.
        AppHost.waitFor(() -> player(player) != null && field(presenter, "mCurrentStreamTimer") != null);
        Timer progress = (Timer) field(player, "mProgressBarTimer");
        Timer stream = (Timer) field(presenter, "mCurrentStreamTimer");

        // a stream shows play alone: fast-forward leaves the highlight there, and one press of
        // centre pauses once, at once, with the focus on the button as the D-pad leaves it
        assertTrue(player.findViewById(R.id.pause_button).requestFocus());
        // Each key is sent as a down and an up event, like a real press. Fast-forward must leave
        // the focus where it is, and centre must pause exactly once, so playback ends paused with
        // the play icon shown.
        for (int key : new int[]{KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_DPAD_CENTER}) {
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertFalse(player(player).getPlayWhenReady());
        ImageView pause = player.findViewById(R.id.pause_button);
        assertEquals(R.drawable.ic_live_stream_play, shadowOf(pause.getDrawable()).getCreatedFromResId());

        // Tearing the activity down must cancel both its own progress bar timer and its
        // presenter's stream timer.
        controller.pause().stop().destroy();
        assertTrue(cancelled(progress));
        assertTrue(cancelled(stream));
    }

    @Test
    public void playWithoutConnectionShowsTheAlert() throws Exception {
        MainActivity activity = launchLoaded();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, play must show the connection alert and start no activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnPlay).performClick();
        AppHost.waitFor(() -> alertMessage() != null);
        assertEquals(activity.getString(R.string.error_internet_connection_message), alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A first start, nothing saved yet, with the TV host unreachable; returns its address to restore. */
    private static String firstStartWithADeadTvHost() throws Exception {
        // Deleting the saved schedule file leaves the next start nothing stored to fall back on;
        // the assert fails the test if the delete does not happen.
        assertTrue(awaitSavedSchedule().delete());
        String url = System.getProperty("ktv.tvhost.url");
        System.setProperty("ktv.tvhost.url", deadUrl());
        // The old address is returned so the caller's finally block can restore it.
        return url;
    }

    @Test
    public void deadTvHostShowsTheErrorAlert() throws Exception {
        String url = firstStartWithADeadTvHost();
        try {
            // restartRepositories runs inside try, after the property change, so the address is
            // restored even if the start fails.
            restartRepositories();
            MainActivity activity = launch();
            // an alert may also come from a page of an earlier test whose timer asks the schedule
            AppHost.waitFor(() -> alertMessage() != null && activity.findViewById(R.id.rlMockup).getVisibility() == View.GONE);
        } finally {
            System.setProperty("ktv.tvhost.url", url);
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void tvKeysInTheProgrammeColumnWithoutASchedule() throws Exception {
        String url = firstStartWithADeadTvHost();
        try {
            restartRepositories();
            MainActivity activity = launchOnTelevision();
            // The alert shows that the schedule failed to load before any key is pressed.
            AppHost.waitFor(() -> alertMessage() != null);
            // into the page, right to the programme column, then down and up there
            for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP}) {
                press(activity, key);
            }
            // Without a schedule, the focus must end on a NavButton and not be lost in the empty
            // programme column.
            assertTrue(syncFocus(activity) instanceof NavButton);
        } finally {
            System.setProperty("ktv.tvhost.url", url);
        }
    }

    /**
     * Throws rather than returning null, so a missing live page fails the test at once.
     */
    private static LiveStreamFragment liveFragment(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LiveStreamFragment) return (LiveStreamFragment) fragment;
        }
        throw new AssertionError("no live stream page");
    }

    @Test
    public void previewCheckIsReplacedWhenThePreviewPreparesAgainAndEndsWithThePage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LiveStreamFragment fragment = liveFragment(controller.get());
        VideoView preview = controller.get().findViewById(R.id.ivVideoPreview);
        // The preview's prepared listener is called twice by hand, and each call sets
        // mLiveStreamPreviewTimer. The first timer must be cancelled when the second replaces it,
        // and the second when the activity is destroyed.
        MediaPlayer.OnPreparedListener prepared = shadowOf(preview).getOnPreparedListener();
        prepared.onPrepared(new MediaPlayer());
        Timer first = (Timer) field(fragment, "mLiveStreamPreviewTimer");
        prepared.onPrepared(new MediaPlayer());
        Timer second = (Timer) field(fragment, "mLiveStreamPreviewTimer");
        assertTrue(cancelled(first));
        controller.pause().stop().destroy();
        assertTrue(cancelled(second));
    }

    @Test
    public void livePageComesBackInANewProcess() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the first page's load ends first, so no late answer of it runs once the page is gone
        RecyclerView first = controller.get().findViewById(R.id.rvPrograms);
        AppHost.waitFor(() -> first.getAdapter().getItemCount() == 5);
        Bundle saved = new Bundle();
        // State is saved before pause, stop and destroy, the order in which it happens before a
        // process is ended.
        controller.saveInstanceState(saved).pause().stop().destroy();
        // a new process keeps the saved state but none of the static fields
        LiveStreamFragment.sKeptPresenter = null;
        // The new activity is set up from the saved Bundle. It must load the five programmes again
        // and show the programme on air.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        RecyclerView programs = activity.findViewById(R.id.rvPrograms);
        AppHost.waitFor(() -> programs.getAdapter().getItemCount() == 5);
        assertEquals(onAirTitle(), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }
}
