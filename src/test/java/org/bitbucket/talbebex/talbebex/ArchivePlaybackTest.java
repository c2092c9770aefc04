/*
 * Plays archive videos in FullScreenActivity, started either by tapping a cell and catching it
 * with startedPlayer, or by building the activity straight from an intent of VideoItems. playing
 * is the shared wait: the private mCurrentProgram, the title on screen and the player's
 * play-when-ready must all agree before the resolved URL is read. Expected URLs start with FILES,
 * followed by the folder the file was found in.
 */
package org.bitbucket.talbebex.talbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.bitbucket.talbebex.talbebex.activities.FullScreenActivity;
import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.bitbucket.talbebex.talbebex.fragments.archive.adapter.CategoryWiseAdapter;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoSource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ArchivePlaybackTest extends AppTestCase {

    private static final String FILES = "http://videos.example/kaltura/content/entry/data/0/";

    private static View tabRow(MainActivity activity, int tab, int row) throws Exception {
        RecyclerView single = openTab(activity, tab);
        // openTab waits only for row 0, so a later row gets its own wait.
        AppHost.waitFor(() -> single.findViewHolderForAdapterPosition(row) != null);
        return single.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Waits until the player plays the video titled so, and returns its URL. */
    private static String playing(FullScreenActivity activity, String title) throws Exception {
        TextView shown = activity.findViewById(R.id.tvLiveStreamTitle);
        // Before mCurrentProgram is set the cast yields null and getTitle throws
        // NullPointerException, which waitFor takes as not yet.
        AppHost.waitFor(() -> title.equals(((VideoSource) field(activity, "mCurrentProgram")).getTitle())
                && title.equals(shown.getText().toString())
                && player(activity).getPlayWhenReady());
        return ((VideoSource) field(activity, "mCurrentProgram")).getVideoUrl();
    }

    @Test
    public void videoOfACategoryListPlaysInFullScreen() throws Exception {
        MainActivity activity = openArchive();
        // tab 1: documentaries
        View row = tabRow(activity, 1, 1);
        // The cell's duration is checked before the tap, so the row is known to be the video that
        // should play.
        assertEquals("45 Min", ((TextView) row.findViewById(R.id.single_category_video_duration)).getText().toString());
        row.performClick();
        FullScreenActivity player = startedPlayer(activity);
        assertEquals(FILES + "0/0_a2_0_video.mp4", playing(player, "The old abbey"));
        // All five transport buttons must be visible for an archive video.
        for (int id : new int[]{R.id.previous_button, R.id.rewind_button, R.id.pause_button, R.id.forward_button, R.id.next_button}) {
            assertEquals(View.VISIBLE, player.findViewById(id).getVisibility());
        }
    }

    @Test
    public void videoOfAnAllVideosRowPlaysInFullScreen() throws Exception {
        // tempItemsData is static, so it can still hold a list from an earlier test in the same
        // class loader; clearing it makes the playback rely only on what this tap provides.
        CategoryWiseAdapter.tempItemsData = null;
        MainActivity activity = openArchive();
        // Row 0 is the documentaries, and its cell 1 is the same video that tab 1 row 1 plays, so
        // the expected URL is the same.
        allVideosRow(activity, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        FullScreenActivity player = startedPlayer(activity);
        assertEquals(FILES + "0/0_a2_0_video.mp4", playing(player, "The old abbey"));
    }

    @Test
    public void seriesAreLeftOutOfThePlaylistAndTheTappedVideoStays() throws Exception {
        MainActivity activity = openArchive();
        // tab 4: music, the children's choir series first, then the organ concert
        tabRow(activity, 4, 1).performClick();
        FullScreenActivity player = startedPlayer(activity);
        assertEquals(FILES + "2/0_a8_0_video.mp4", playing(player, "Organ concert"));
        // With the series dropped, the music tab leaves a playlist of one: the organ concert that
        // was tapped.
        assertEquals(1, CategoryWiseAdapter.tempItemsData.size());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsAndResolveFirst() throws Exception {
        // Two VideoItems are built by hand, and only the first gets a URL set, so the second is
        // resolved when next reaches it.
        ArrayList<VideoItem> videos = new ArrayList<>();
        videos.add(new VideoItem("0_a1", "Pilgrimage to the mountains", "", "1", "1", "3540", "1", "Doku", "", "1"));
        videos.add(new VideoItem("0_a4", "Sunday talk: Faith", "", "1", "1", "1860", "1", "Vortrag", "Sunday talk", "1"));
        videos.get(0).setVideoUrl("kaltura/content/entry/data/0/0/0_a1_0_video.mp4");
        Intent intent = new Intent().putParcelableArrayListExtra(FullScreenActivity.ARCHIVE_VIDEOS, videos)
                .putExtra(FullScreenActivity.ARCHIVE_PLAY_POSITION, 0);
        FullScreenActivity player = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        playing(player, "Pilgrimage to the mountains");
        SimpleExoPlayer first = player(player);

        // Previous at position 0 stays on the first video.
        player.findViewById(R.id.previous_button).performClick();
        assertEquals(FILES + "0/0_a1_0_video.mp4", playing(player, "Pilgrimage to the mountains"));
        // the next one is not resolved yet: its file lies under the bucket's retry folder 2
        player.findViewById(R.id.next_button).performClick();
        assertEquals(FILES + "2/0_a4_0_video.mp4", playing(player, "Sunday talk: Faith"));
        // the first player was released, so it holds no source any more
        assertTrue(player(player) != first && !first.isCurrentWindowSeekable());
        // Next at the last item stays on it, with the URL unchanged.
        player.findViewById(R.id.next_button).performClick();
        assertEquals(FILES + "2/0_a4_0_video.mp4", playing(player, "Sunday talk: Faith"));

        // The player is held across the seeks, so every check below reads the same instance.
        SimpleExoPlayer exo = player(player);
        player.findViewById(R.id.forward_button).performClick();
        player.findViewById(R.id.forward_button).performClick();
        player.findViewById(R.id.rewind_button).performClick();
        // Starting at 0, two forwards and one rewind land at 10000 ms when each step moves 10 s.
        assertEquals(10000, exo.getCurrentPosition());
        player.findViewById(R.id.pause_button).performClick();
        assertTrue(!exo.getPlayWhenReady());

        ImageView pause = player.findViewById(R.id.pause_button);
        // Media keys go through dispatchKeyEvent. PLAY and PAUSE set play-when-ready and swap the
        // pause button's drawable to match.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertTrue(exo.getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertTrue(!exo.getPlayWhenReady());
        assertEquals(R.drawable.ic_live_stream_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void videoWithoutAFileInTheBucketStillOpensWithNoLink() throws Exception {
        // 0_c1 has a thumbnail and no video file; 0_x9 has no file at all, so all eleven tries fail
        for (String id : new String[]{"0_c1", "0_x9"}) {
            ArrayList<VideoItem> videos = new ArrayList<>();
            videos.add(new VideoItem(id, "Upload " + id, "", "1", "1", "60", "1", "Doku", "", "1"));
            Intent intent = new Intent().putParcelableArrayListExtra(FullScreenActivity.ARCHIVE_VIDEOS, videos);
            // Each id gets a fresh activity. Its title must still show and its player must start,
            // only with hasVideoUrl false.
            FullScreenActivity player = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
            playing(player, "Upload " + id);
            assertTrue(!((VideoSource) field(player, "mCurrentProgram")).hasVideoUrl());
        }
    }

    @Test
    public void withoutConnectionTheAlertShowsAndNothingOpensUntilItIsBack() throws Exception {
        MainActivity activity = openArchive();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back for the second tap.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        allVideosRow(activity, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.waitFor(() -> alertMessage() != null);
        assertEquals(activity.getString(R.string.error_internet_connection_message), alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The row is fetched again, since the click goes to whatever holder is laid out now; this
        // time the first documentary plays.
        allVideosRow(activity, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(FILES + "0/0_a1_0_video.mp4", playing(startedPlayer(activity), "Pilgrimage to the mountains"));
    }
}
