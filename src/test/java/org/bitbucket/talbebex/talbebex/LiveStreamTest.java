package org.bitbucket.talbebex.talbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;


import org.bitbucket.talbebex.talbebex.activities.FullScreenActivity;
import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest extends AppTestCase {

    /** The title of the programme on air now, read from the stand-in's booklet. */
    private static String onAirTitle() throws Exception {
        String xml = new String(Files.readAllBytes(new File(sData, "tvhost/sendungen.xml").toPath()), "UTF-8");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        Matcher m = Pattern.compile("bill_time=\"([^\"]+)\" end_time=\"([^\"]+)\">\\s*<description title=\"([^\"]+)\"").matcher(xml);
        Date now = new Date();
        while (m.find()) {
            if (!format.parse(m.group(1)).after(now) && format.parse(m.group(2)).after(now)) return m.group(3);
        }
        throw new AssertionError("no programme on air");
    }

    private MainActivity launchLoaded() throws Exception {
        MainActivity activity = launch();
        RecyclerView programs = activity.findViewById(R.id.rvPrograms);
        AppHost.waitFor(() -> programs.getAdapter().getItemCount() == 5 && programs.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    @Test
    public void pageShowsProgrammeOnAirAndUpcomingOnesWithPopup() throws Exception {
        MainActivity activity = launchLoaded();
        assertEquals(View.GONE, activity.findViewById(R.id.rlMockup).getVisibility());
        assertEquals(onAirTitle(), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        RecyclerView programs = activity.findViewById(R.id.rvPrograms);
        View row = programs.findViewHolderForAdapterPosition(0).itemView;
        String firstTitle = ((TextView) row.findViewById(R.id.tvProgName)).getText().toString();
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
        FullScreenActivity player = startedPlayer(activity);
        assertEquals(onAirTitle(), ((ProgramItem) player.getIntent().getSerializableExtra(FullScreenActivity.CURRENT_LIVESTREAM_PROGRAM_DATA)).getTitle());
        TextView title = player.findViewById(R.id.tvLiveStreamTitle);
        AppHost.waitFor(() -> onAirTitle().equals(title.getText().toString()) && player(player) != null);
        assertTrue(player(player).getPlayWhenReady());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.next_button).getVisibility());

        player.findViewById(R.id.pause_button).performClick();
        assertFalse(player(player).getPlayWhenReady());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, title.getVisibility());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertEquals(View.VISIBLE, title.getVisibility());
        assertTrue(player(player).getPlayWhenReady());
    }

    @Test
    public void playWithoutConnectionShowsTheAlert() throws Exception {
        MainActivity activity = launchLoaded();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnPlay).performClick();
        AppHost.waitFor(() -> alertMessage() != null);
        assertEquals(activity.getString(R.string.error_internet_connection_message), alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deadTvHostShowsTheErrorAlert() throws Exception {
        // a first start: nothing saved yet
        assertTrue(awaitSavedSchedule().delete());
        String url = System.getProperty("ktv.tvhost.url");
        System.setProperty("ktv.tvhost.url", deadUrl());
        try {
            restartRepositories();
            MainActivity activity = launch();
            AppHost.waitFor(() -> alertMessage() != null);
            assertEquals(View.GONE, activity.findViewById(R.id.rlMockup).getVisibility());
        } finally {
            System.setProperty("ktv.tvhost.url", url);
        }
    }
}
