/*
 * Hosts full-screen playback for either a live stream or an archive playlist, chosen by whether
 * the launching intent carries the archive video list. The activity is the view for a
 * FullScreenPresenter. The presenter's calls to setSourceType, showSource and showPlayer store the
 * source and build a fresh ExoPlayer for it, and showPlayer also starts a one-second progress
 * timer. Input arrives as on-screen clicks, controller callbacks and hardware keys, and all of
 * them lead to the same play/pause, next/previous and ten-second seek actions. The overlay
 * controls hide after three seconds without input and reappear on the next click or key.
 */
package org.bitbucket.talbebex.talbebex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.fragments.archive.adapter.CategoryWiseAdapter;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoSource;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.bitbucket.talbebex.talbebex.utils.TimeConverter;
import org.bitbucket.talbebex.talbebex.views.VideoControllerView;
import org.bitbucket.talbebex.talbebex.views.VideoControllerView.SourceType;

public class FullScreenActivity extends AppCompatActivity implements FullScreenContract.View, VideoControllerView.OnControlListener {

    /**
     * Parcelable list of VideoItem; its presence alone selects archive mode in onCreate.
     */
    public static final String ARCHIVE_VIDEOS = "org.bitbucket.talbebex.talbebex.ARCHIVE_VIDEOS";
    /**
     * Index into the archive list of the video to start with; 0 when the extra is absent.
     */
    public static final String ARCHIVE_PLAY_POSITION = "org.bitbucket.talbebex.talbebex.ARCHIVE_PLAY_POSITION";
    /**
     * Serializable ProgramItem used in live mode for the duration label and the controller length.
     */
    public static final String CURRENT_LIVESTREAM_PROGRAM_DATA = "org.bitbucket.talbebex.talbebex.CURRENT_LIVESTREAM_PROGRAM_DATA";
    /**
     * Seek step in milliseconds, 10 seconds, used by forward and rewind.
     */
    private static final int SCROLL_INTERVAL = 10000;

    private RelativeLayout mParentLayout;
    private TextView mTitle;
    private TextView mDuration;
    private SimpleExoPlayerView mVideoView;
    private VideoControllerView mVideoController;

    /**
     * Source last passed to showSource; null until then, and the progress timer skips its updates
     * while it is null.
     */
    private VideoSource mCurrentProgram;
    /**
     * Set by setSourceType; showPlayer uses it to pick a file or HLS source, and the progress
     * timer uses it to pick wall-clock or player progress.
     */
    private SourceType mSourceType;
    private FullScreenContract.Presenter mPresenter;
    /**
     * Created only on the first showPlayer and cancelled in onDestroy.
     */
    private Timer mProgressBarTimer;
    private CountDownTimer mTitleVisibilityTimer;
    /**
     * True when the intent has no archive list; touch seeking on the progress bar is skipped while
     * it is set.
     */
    private boolean mIsLivestream;
    /**
     * Replaced on every showPlayer and null until the first one runs.
     */
    private SimpleExoPlayer mPlayer;

    /**
     * Views, listeners and the presenter are set up before initArchive or initLivestream, because
     * both use the views and initArchive starts playback through the presenter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        mParentLayout = (RelativeLayout) findViewById(R.id.fullScreenParentLayout);
        // A tap on the layout goes to mOnClickListener, which shows the controls and restarts the
        // hide timer; its id matches no button case, so nothing else happens.
        mParentLayout.setOnClickListener(mOnClickListener);
        mTitle = (TextView) findViewById(R.id.tvLiveStreamTitle);
        mDuration = (TextView) findViewById(R.id.tvLiveStreamDuration);

        mVideoController = (VideoControllerView) findViewById(R.id.video_controller);
        mVideoController.setOnControlListener(this);

        mPresenter = new FullScreenPresenter(this);

        mVideoView = (SimpleExoPlayerView) findViewById(R.id.videoView);
        // Fixed-width mode fills the width and lets the height follow the video's aspect ratio.
        mVideoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

        bindControllerButtons();
        // getExtras() is expected to be non-null; the live branch then relies on the program extra
        // being present.
        if (getIntent().getExtras().containsKey(ARCHIVE_VIDEOS)) {
            mIsLivestream = false;
            initArchive();
        } else {
            mIsLivestream = true;
            initLivestream();
        }
    }

    /**
     * Asks the presenter to resume and starts the countdown that hides the overlay again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.resumePlayback();
        restartHideTimer();
    }

    @Override
    public void onControlButton(final VideoControllerView.ControlButton button) {
        // The player, the presenter and the controller view are used on the UI thread only, as by
        // the timers and clicks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (button) {
                    case PLAY:
                        // playWhenReady true means playing, so this pauses and shows the paused
                        // state; otherwise it resumes and clears that state.
                        if (mPlayer.getPlayWhenReady()) {
                            mPlayer.setPlayWhenReady(false);
                            mVideoController.setPaused(true);
                        } else {
                            mPlayer.setPlayWhenReady(true);
                            mVideoController.setPaused(false);
                        }
                        break;
                    case NEXT:
                        mPresenter.playNext();
                        break;
                    case PREVIOUS:
                        mPresenter.playPrevious();
                        break;
                    case FORWARD:
                        seekForward();
                        break;
                    case REWIND:
                        seekBackward();
                        break;
                }
            }
        });
    }

    /**
     * Seeks 10 s ahead of the current position, e.g. 65,000 ms becomes 75,000 ms.
     */
    private void seekForward() {
        seekToPosition(mPlayer.getCurrentPosition() + SCROLL_INTERVAL);
    }

    /**
     * Seeks 10 s back, e.g. 30,000 ms becomes 20,000 ms.
     */
    private void seekBackward() {
        seekToPosition(mPlayer.getCurrentPosition() - SCROLL_INTERVAL);
    }

    private void seekToPosition(long position) {
        // The seek is dropped when the player reports the current window as not seekable.
        if (mPlayer.isCurrentWindowSeekable()) {
            mPlayer.seekTo(position);
        }
    }

    /**
     * Cancels the pending hide countdown so it does not fire while paused; onResume starts a new
     * one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mTitleVisibilityTimer != null) {
            mTitleVisibilityTimer.cancel();
        }
    }

    /**
     * Live mode reads its ProgramItem from the intent; the difference of its end and start times
     * becomes the controller's total length.
     */
    private void initLivestream() {
        ProgramItem item = (ProgramItem) getIntent().getSerializableExtra(CURRENT_LIVESTREAM_PROGRAM_DATA);
        mDuration.setText(item.getDuration());
        mVideoController.setWholeDuration(item.getEndTime() - item.getStartTime());
    }

    private void initArchive() {
        Intent intent = getIntent();
        List<VideoItem> videoItems = intent.getParcelableArrayListExtra(ARCHIVE_VIDEOS);
        int playPosition = intent.getIntExtra(ARCHIVE_PLAY_POSITION, 0);
        // The playlist comes in the intent, or, where the intent carries none, from the adapter's
        // static tempItemsData. playPosition must index into it.
        if (videoItems == null) {
            videoItems = CategoryWiseAdapter.tempItemsData;
        }
        VideoItem videoItem = videoItems.get(playPosition);
        mTitle.setText(videoItem.getTitle());

        // The raw List cast removes the VideoItem element type for the presenter call.
        mPresenter.startVideoPlayback((List) videoItems, playPosition);
    }

    /**
     * Runs at most once. A java.util.Timer fires the task at once and then every 1000 ms on its
     * own thread, so each tick moves to the UI thread before it touches views or the player.
     */
    private void startProgressTimer() {
        if (mProgressBarTimer == null) {
            TimerTask progressBarUpdater = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentProgram != null) {
                                // Stream progress is wall-clock time since the source's start: a
                                // program that began 90,000 ms ago shows 90,000, whatever the
                                // player reports.
                                if (mSourceType == SourceType.STREAM) {
                                    mVideoController.setProgress(System.currentTimeMillis() - mCurrentProgram.getStartTime());
                                } else if (mPlayer.getPlayWhenReady()) {
                                    mVideoController.setProgress(mPlayer.getCurrentPosition());
                                    mVideoController.setLoading(false);
                                    // ExoPlayer returns a negative duration while it is unknown,
                                    // so the controller length is replaced only once a real
                                    // duration is known.
                                    if (mPlayer.getDuration() >= 0) {
                                        mVideoController.setWholeDuration(mPlayer.getDuration());
                                    }
                                }
                            }
                        }
                    });
                }
            };
            mProgressBarTimer = new Timer();
            mProgressBarTimer.schedule(progressBarUpdater, 0, 1000);
        }
    }

    /**
     * Stores the source on the calling thread, then sets the title, the duration label and the
     * controller length on the UI thread; showPlayer later reads the same field to build the media
     * source.
     */
    @Override
    public void showSource(final VideoSource source) {
        mCurrentProgram = source;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTitle.setText(mCurrentProgram.getTitle());
                mDuration.setText(TimeConverter.formatDuration(FullScreenActivity.this, new Date(mCurrentProgram.getStartTime()),
                        new Date(mCurrentProgram.getEndTime())));
                mVideoController.setWholeDuration(mCurrentProgram.getEndTime() - mCurrentProgram.getStartTime());
            }
        });
    }

    /**
     * The field is set at once so that a following showPlayer sees it; the controller itself is
     * updated on the UI thread.
     */
    @Override
    public void setSourceType(final SourceType sourceType) {
        mSourceType = sourceType;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoController.setSourceType(sourceType);
            }
        });
    }

    /**
     * Builds and starts a new player on the UI thread from the stored source type and source, so
     * setSourceType and showSource must come first. It then makes sure the progress timer is
     * running.
     */
    @Override
    public void showPlayer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops and releases the previous player so the old source does not keep playing
                // and its resources go before a new player is built.
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                }
                MediaSource videoSource = null;
                String userAgent = Util.getUserAgent(FullScreenActivity.this, "com.ktv.app");
                // VIDEO plays the source's own URL through a progressive extractor source.
                if (mSourceType == SourceType.VIDEO) {
                    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(FullScreenActivity.this, userAgent, null);
                    videoSource =
                            new ExtractorMediaSource(Uri.parse(mCurrentProgram.getVideoUrl()),
                                    dataSourceFactory, extractorsFactory, null, null);
                    preparePlayer(videoSource);
                } else if (mSourceType == SourceType.STREAM) {
                    // STREAM does not read mCurrentProgram's URL and plays a fixed HLS playlist
                    // address; the Handler is bound to the UI thread this code runs on.
                    Handler handler = new Handler();
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(FullScreenActivity.this, userAgent, null);
                    videoSource = new HlsMediaSource(Uri.parse("http://stream.example/live/channel.m3u8"),
                            dataSourceFactory, handler, null);
                    preparePlayer(videoSource);

                }
                if (mPlayer != null) {
                    mPlayer.setPlayWhenReady(true);
                }
            }
        });
        // Runs on the caller's thread outside the runnable; the timer is created only on the first
        // call.
        startProgressTimer();
    }

    /**
     * Creates the player with adaptive track selection driven by a bandwidth meter. It attaches
     * the player to the view with ExoPlayer's built-in controller turned off, because
     * VideoControllerView supplies the controls. Then it prepares the source with playback set to
     * start when ready.
     */
    private void preparePlayer(MediaSource videoSource) {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        mPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        mVideoView.setUseController(false);
        mVideoView.setPlayer(mPlayer);
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare(videoSource);
    }

    /**
     * Puts the controller into its loading state; the progress timer clears it once a video is
     * playing.
     */
    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoController.setLoading(true);
            }
        });
    }

    /**
     * Cancels any running countdown and starts a single three-second one that only hides the
     * overlay when it ends. Clicks, key presses and onResume all call this, so the controls stay
     * visible while input keeps coming.
     */
    private void restartHideTimer() {
        if (mTitleVisibilityTimer != null) {
            mTitleVisibilityTimer.cancel();
        }
        mTitleVisibilityTimer = new CountDownTimer(3000, 3000) {
            // The interval equals the total time, so the ticks have no work to do.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                setControlsVisible(false);
            }
        }.start();
    }

    /**
     * Shows or hides the title, duration and controller together; INVISIBLE keeps their layout
     * space, so the layout does not shift.
     */
    private void setControlsVisible(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mTitle.setVisibility(View.VISIBLE);
                    mDuration.setVisibility(View.VISIBLE);
                    mVideoController.setVisibility(View.VISIBLE);
                } else {
                    mTitle.setVisibility(View.INVISIBLE);
                    mDuration.setVisibility(View.INVISIBLE);
                    mVideoController.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Shared by the parent layout and the controller's buttons. Every click first shows the
     * controls and restarts the hide timer, then acts by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setControlsVisible(true);
            restartHideTimer();
            switch (v.getId()) {
                case R.id.pause_button:
                    if (mPlayer.getPlayWhenReady()) {
                        mPlayer.setPlayWhenReady(false);
                        mVideoController.setPaused(true);
                    } else {
                        mPlayer.setPlayWhenReady(true);
                        mVideoController.setPaused(false);
                    }
                    break;
                case R.id.next_button:
                    mPresenter.playNext();
                    break;
                case R.id.previous_button:
                    mPresenter.playPrevious();
                    break;
                case R.id.forward_button:
                    seekForward();
                    break;
                case R.id.rewind_button:
                    seekBackward();
                    break;
            }
        }
    };

    /**
     * Turns a touch on the progress bar into a seek. The x position first becomes a whole percent
     * of the bar width and then a time: x = 540 on a 1080-pixel bar gives 50, so a 600,000 ms
     * video seeks to 300,000 ms. Returning false leaves the event to the bar's own handling.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (view.getId() == R.id.progressbar) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        // Nothing is seeked in live mode or before a player exists.
                        if (!mIsLivestream && mPlayer != null) {
                            long duration = mPlayer.getDuration();
                            long seekPosition = ((duration * ((x * 100) / view.getWidth())) / 100);
                            mPlayer.seekTo(seekPosition);
                        }
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Back passes straight through. Any other key-down restarts the hide timer and runs its mapped
     * action. If the overlay was already showing, the event also goes to the controller; if it was
     * hidden, the key only shows the overlay and is consumed. Key-ups and other actions go to the
     * default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            }

            restartHideTimer();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_BUTTON_L1:
                    seekBackward();
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_BUTTON_R1:
                    seekForward();
                    break;
                // L2 multiplies the volume by 1.5 and R2 by 0.5.
                case KeyEvent.KEYCODE_BUTTON_L2:
                    increaseVolume();
                    break;
                case KeyEvent.KEYCODE_BUTTON_R2:
                    decreaseVolume();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    setPlaybackPaused(true);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    setPlaybackPaused(false);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Play/pause toggles exactly like the on-screen play button.
                    onControlButton(VideoControllerView.ControlButton.PLAY);
                    break;
                default:
                    break;
            }

            // The title stands for the whole overlay, because setControlsVisible changes all three
            // views together.
            if (mTitle.getVisibility() == View.VISIBLE) {
                setControlsVisible(true);
                return mVideoController.dispatchKeyEvent(event);
            } else {
                setControlsVisible(true);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Scales the current volume by 1.5, e.g. 0.5 becomes 0.75.
     */
    private void increaseVolume() {
        mPlayer.setVolume(mPlayer.getVolume() * 1.5f);
    }

    /**
     * Halves the current volume, e.g. 0.8 becomes 0.4.
     */
    private void decreaseVolume() {
        mPlayer.setVolume(mPlayer.getVolume() * .5f);
    }

    /**
     * Unlike the PLAY toggle, this sets an explicit state, so pressing the pause key twice keeps
     * the player paused.
     */
    private void setPlaybackPaused(boolean paused) {
        mVideoController.setPaused(paused);
        if (paused) {
            mPlayer.setPlayWhenReady(false);
        } else {
            mPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * message is a string resource id, shown as a short toast.
     */
    @Override
    public void showMessage(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops and releases the player whenever the activity leaves the screen; only showPlayer
     * builds a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timers' threads would otherwise go on ticking and hold this activity.
        if (mProgressBarTimer != null) {
            mProgressBarTimer.cancel();
        }
        mPresenter.stopStreamTimer();
    }

    /**
     * Routes the controller's five buttons to the click listener the parent layout also uses,
     * which tells them apart by id, and routes the progress bar to the touch listener.
     */
    private void bindControllerButtons() {
        mVideoController.getPreviousButton().setOnClickListener(mOnClickListener);
        mVideoController.getRewindButton().setOnClickListener(mOnClickListener);
        mVideoController.getPauseButton().setOnClickListener(mOnClickListener);
        mVideoController.getForwardButton().setOnClickListener(mOnClickListener);
        mVideoController.getNextButton().setOnClickListener(mOnClickListener);
        mVideoController.getProgressBar().setOnTouchListener(mOnTouchListener);
    }
}
