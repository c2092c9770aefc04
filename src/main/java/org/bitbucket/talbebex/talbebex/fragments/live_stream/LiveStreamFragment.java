package org.bitbucket.talbebex.talbebex.fragments.live_stream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.activities.FullScreenActivity;
import org.bitbucket.talbebex.talbebex.activities.MainBinder;
import org.bitbucket.talbebex.talbebex.fragments.FragmentNavigationBinder;
import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.adapter.ProgramItemAdapter;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.bitbucket.talbebex.talbebex.utils.Constants;
import org.bitbucket.talbebex.talbebex.utils.DPadNavigator;
import org.bitbucket.talbebex.talbebex.utils.Utils;

public class LiveStreamFragment extends Fragment implements FragmentNavigationBinder, LiveStreamContract.View {
    /**
     * Static so a fragment recreated from saved state picks up the presenter and its cached
     * schedule. Every fragment created without saved state overwrites it.
     */
    public static LiveStreamContract.Presenter sKeptPresenter;
    final String TAG = "tv";
    /**
     * Detaches itself on the first click so repeated presses are ignored until onResume attaches
     * it again. The click is then forwarded as a D-pad center key-up.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.forceFocus(v);
            if (v.getId() == R.id.btnPlay) {
                mPlay.setOnClickListener(null);
                DPadNavigator.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER), v);
            }
        }
    };
    Resources resources;
    private LiveStreamContract.Presenter mPresenter;
    private ProgramItemAdapter mProgramsAdapter;
    private List<ProgramItem> mProgramsToShow;
    private Button mPlay;
    private RecyclerView mProgramsRv;
    private VideoView mVideoPreview;
    private TextView mTitle;
    private TextView mDuration;
    private TextView mDescription;
    private TextView mSchedule;
    private Context mContext;
    private RelativeLayout mMockUp;
    private Timer mTvScheduleTimer;
    private Timer mLiveStreamPreviewTimer;
    /**
     * Gates showPrograms, showCurrentProgram and the schedule timer. It is cleared when full
     * screen opens and in onHidden.
     */
    private boolean mIsVisible;
    private ProgramItem mCurrentProgram;
    /**
     * Starts at 0, so the first expansion of any other position also collapses position 0.
     */
    private int lastExpandedPosition;
    private MainBinder mMainBinder;
    //Focus column, named by the direction key that leads to it:
    // LEFT - play button
    // RIGHT - program list
    private int mColumn = Constants.Direction.LEFT;
    /**
     * Starts the preview muted; the preview timer then pauses it once it reports playing.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mVideoPreview.start();
            mp.setVolume(0, 0);
            startPreviewTimer();
        }
    };

    /**
     * Returning true marks the error as handled, so onCompletion is not called and preview
     * handling goes on as on success.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mVideoPreview.start();
            mp.setVolume(0, 0);
            startPreviewTimer();
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

        }
    };

    /**
     * The host activity must implement MainBinder, or this cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mMainBinder = (MainBinder) context;
        Log.e("myTagTitle", "onAttach Data");
    }

    /**
     * With saved state, reuses the static presenter instead of building a new one, so a cached
     * schedule survives recreation. A new process has none to reuse and builds one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("myTagTitle", "mPresenter onCreate " + mPresenter);
        if (savedInstanceState != null && sKeptPresenter != null) {
            mPresenter = sKeptPresenter;
            mPresenter.setView(this);
            Log.e("myTagTitlePreseter", "mPresenter old onCreate " + sKeptPresenter + " " + mPresenter);
        } else {
            mPresenter = new LiveStreamPresenter(this);
            sKeptPresenter = mPresenter;
            Log.e("myTagTitlePreseter", "mPresenter new onCreate " + mPresenter);
        }

    }

    /**
     * Stops schedule refreshes; startScheduleTimer only creates a timer while the field is null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mTvScheduleTimer != null) {
            mTvScheduleTimer.cancel();
            mTvScheduleTimer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_stream, container, false);
        resources = getResources();
        mMockUp = view.findViewById(R.id.rlMockup);
        mSchedule = view.findViewById(R.id.tvSchedule);
        mDuration = view.findViewById(R.id.tvDuration);
        mTitle = view.findViewById(R.id.tvTitle);
        mDescription = view.findViewById(R.id.tvDescription);
        mPlay = view.findViewById(R.id.btnPlay);
        mProgramsRv = view.findViewById(R.id.rvPrograms);
        mVideoPreview = view.findViewById(R.id.ivVideoPreview);
        // Only portrait marks the screen visible and starts refreshing here; in landscape that
        // waits for onShown.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupProgressBar(view);
            setupVideoPreview();
            mIsVisible = true;
            startScheduleTimer();
            applyTypefaces();
        } else {
            setupProgressBar(view);
            setupVideoPreview();
            applyTypefaces();
        }
        return view;
    }

    /**
     * Re-attaches the play listener that removes itself on click.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPlay.setOnClickListener(mClickListener);
    }

    /**
     * Dropped while not visible; otherwise stored and rendered on the UI thread.
     */
    @Override
    public void showPrograms(List<ProgramItem> schedule) {
        Log.e("LiveStream Fragment  ::", "Method called");
        if (mIsVisible) {
            mProgramsToShow = schedule;

            showProgramList();
        }

    }

    private void setupProgressBar(View view) {
        ProgressBar indeterminateBar = view.findViewById(R.id.progressBarIndeterminate);
        indeterminateBar.setIndeterminate(true);
        indeterminateBar.getIndeterminateDrawable().setColorFilter(ContextCompat
                .getColor(mContext, R.color.btn_default), PorterDuff.Mode.SRC_IN);

    }

    /**
     * Listeners are set before the URI so they are in place when loading starts.
     */
    private void setupVideoPreview() {
        mVideoPreview.setOnPreparedListener(mOnPreparedListener);
        mVideoPreview.setOnErrorListener(mOnErrorListener);
        mVideoPreview.setOnCompletionListener(mOnCompletionListener);
        mVideoPreview.setVideoURI(Uri.parse("http://livestream.example/hls/live.m3u8"));
    }

    private void applyTypefaces() {
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),
                Constants.Font.ROBOTO_CONDENSED_LIGHT);
        mTitle.setTypeface(typeface);

        typeface = Typeface.createFromAsset(mContext.getAssets(),
                Constants.Font.ROBOTO_CONDENSED);
        mDuration.setTypeface(typeface);
        mPlay.setTypeface(typeface);

        typeface = Typeface.createFromAsset(mContext.getAssets(),
                Constants.Font.ROBOTO);
        mDescription.setTypeface(typeface);
    }

    /**
     * Hides the placeholder so focusFirstItem no longer treats the screen as loading, then shows a
     * timed alert.
     */
    @Override
    public void showError(String errorMessage) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMockUp.setVisibility(View.GONE);
                Utils.showTimedAlert(mContext, getString(R.string.error), errorMessage);

            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Also stores the program that the play button passes to full screen. Ignored while not
     * visible.
     */
    @Override
    public void showCurrentProgram(final ProgramItem streamingProgram) {
        if (mIsVisible) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String translatedDuration;
                    String[] durationParts = streamingProgram.getDuration().split(" ");
                    for (int i = 0; i < durationParts.length; i++) {
                        Log.e("myTag", durationParts[i]);
                    }

                    // Four tokens are read as count, unit, count, unit. For example, "1 Stunde 30
                    // Minuten" becomes "1 " + hour label + " 30 " + minute label.
                    if (durationParts.length == 4) {
                        translatedDuration = durationParts[0] + " " + (durationParts[1].toLowerCase().contains("stunde") ? getString(R.string.live_stream_hour) : getString(R.string.live_stream_hour))
                                + " " + durationParts[2] + " " + (durationParts[3].toLowerCase().contains("minute") ? getString(R.string.live_stream_minute) : getString(R.string.live_stream_hour));
                        mDuration.setText(translatedDuration);
                    } else {
                        mDuration.setText(streamingProgram.getDuration().trim().split(" ")[0] + " " +
                                (((streamingProgram.getDuration().toLowerCase().contains("minute")) ? getString(R.string.live_stream_minute) : getString(R.string.live_stream_hour))));

                    }
                    mTitle.setText(streamingProgram.getTitle());
                    mDescription.setText(streamingProgram.getDescription());
                    mCurrentProgram = streamingProgram;
                }
            });
        }
    }

    /**
     * The adapter is built once with the first list; later calls re-attach it and refresh it.
     */
    private void showProgramList() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgramsRv.setLayoutManager(new LinearLayoutManager(mContext));
                if (mProgramsAdapter == null) {
                    mProgramsAdapter = new ProgramItemAdapter(mProgramsToShow, mContext);
                    // When a different position expands, the previously
                    // expanded one is collapsed first, so only the newest position is tracked.
                    mProgramsAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                        @Override
                        public void onListItemExpanded(int position) {
                            if (lastExpandedPosition != -1 && position != lastExpandedPosition) {
                                mProgramsAdapter.collapseParent(lastExpandedPosition);
                            }
                            lastExpandedPosition = position;
                            //Scroll to position
                            ((LinearLayoutManager) mProgramsRv.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                            mProgramsAdapter.setSelectedPosition(position);
                        }

                        @Override
                        public void onListItemCollapsed(int position) {

                        }
                    });

                    mProgramsRv.setAdapter(mProgramsAdapter);
                } else {
                    mProgramsRv.setAdapter(mProgramsAdapter);
                    mProgramsAdapter.notifyDataSetChanged();
                }

                mMockUp.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Needs the adapter and list from showProgramList. A position past the end wraps to 0; for
     * example, pos 5 on a 5-item list selects 0.
     */
    public void scrollToProgram(final int pos) {

        if (mProgramsAdapter.getCurrentParentViewHolder().isExpanded()) {
            mProgramsAdapter.clickCurrentParentViewHolder();
            mProgramsAdapter.notifyDataSetChanged();
        }
        if (pos < mProgramsToShow.size()) {
            mProgramsRv.scrollToPosition(pos);
            mProgramsAdapter.setSelectedPosition(pos);
        } else {
            mProgramsRv.scrollToPosition(0);
            mProgramsAdapter.setSelectedPosition(0);
        }
    }

    /**
     * Marks the screen visible and starts refreshing; a timer that is already running is kept.
     */
    @Override
    public void onShown() {
        Log.e("myTagTitle", "onOpenFragment");
        mIsVisible = true;
        startScheduleTimer();
    }

    /**
     * While the placeholder still shows (no list and no error yet), the focus returns to the
     * headers; otherwise it goes to the play button.
     */
    @Override
    public void focusFirstItem() {
        if (mMockUp != null) {
            if (mMockUp.getVisibility() == View.VISIBLE) {
                mMainBinder.returnToHeaders();
            } else {
                setFocusColumn(Constants.Direction.LEFT);
            }
        }
    }

    /**
     * Left and right jump straight to a column. Down and up move within the current column: +1 or
     * -1 in the list, or play-button handling in the left column.
     */
    @Override
    public void onDirectionKey(int direction) {
        switch (direction) {
            case Constants.Direction.LEFT:
            case Constants.Direction.RIGHT:
                //Set focus to appropriate column
                setFocusColumn(direction);
                break;
            case Constants.Direction.DOWN:
                switch (mColumn) {
                    case Constants.Direction.LEFT:
                        Utils.forceFocus(mPlay);
                        break;
                    case Constants.Direction.RIGHT:
                        //Scroll the program list to the next position
                        Utils.forceFocus(mProgramsRv);

                        // Until the schedule has loaded there is no list to move in.
                        if (mProgramsAdapter != null) {
                            scrollToProgram(mProgramsAdapter.getSelectedPosition() + 1);
                        }
                        break;
                }

                break;
            case Constants.Direction.UP:
                switch (mColumn) {
                    case Constants.Direction.LEFT:
                        mMainBinder.returnToHeaders();
                        break;
                    case Constants.Direction.RIGHT:
                        Utils.forceFocus(mProgramsRv);
                        // At the top of the list, or with no list loaded yet, there is no previous
                        // item, so this collapses the list, returns to the play button and then
                        // to the headers.
                        if (mProgramsAdapter == null || mProgramsAdapter.getSelectedPosition() == 0) {
                            //Leaving the top of the list: move focus back to the play button column
                            setProgramsExpanded(false);
                            setFocusColumn(Constants.Direction.LEFT);
                            mMainBinder.returnToHeaders();
                            return;
                        } else
                        //Scroll the program list to the previous position
                        {
                            scrollToProgram(mProgramsAdapter.getSelectedPosition() - 1);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The play button opens full screen only after the connectivity check succeeds. Any other view
     * except the preview moves focus into the program list.
     */
    @Override
    public void onCenterKey(View passedView) {
        if (passedView.getId() == R.id.btnPlay) {
            Utils.checkInternetConnection(new RequestStateCallback() {
                @Override
                public void onSuccess(Object data) {
                    Intent intent = new Intent(mContext, FullScreenActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(FullScreenActivity.CURRENT_LIVESTREAM_PROGRAM_DATA, mCurrentProgram);
                    // Clearing this makes the next schedule tick cancel its own timer.
                    mIsVisible = false;
                    startActivityForResult(intent, 0);
                }

                @Override
                public void onFailure(String errorMessage) {
                    // No screen opens, so the play button takes clicks again at once.
                    mPlay.setOnClickListener(mClickListener);
                    Utils.showTimedAlert(mContext, getString(R.string.error_internet_connection_title),
                            getString(R.string.error_internet_connection_message));
                }
            }, mContext);

        } else if (passedView.getId() != R.id.ivVideoPreview) {
            if (mProgramsAdapter != null) {
                mProgramsAdapter.setNeedItemHighLight(true);
                mColumn = Constants.Direction.RIGHT;
                Utils.forceFocus(mProgramsRv);
                mProgramsAdapter.clickCurrentParentViewHolder();
                mProgramsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops schedule refreshes and blocks list and current-program updates until onShown
     * runs again.
     */
    @Override
    public void onHidden() {
        mIsVisible = false;
        if (mTvScheduleTimer != null) {
            mTvScheduleTimer.cancel();
            mTvScheduleTimer = null;
        }
    }

    /**
     * Only LEFT (play button) and RIGHT (program list) are handled; other values are ignored.
     */
    private void setFocusColumn(int column) {
        switch (column) {
            case Constants.Direction.RIGHT:
                mColumn = Constants.Direction.RIGHT;
                Utils.forceFocus(mProgramsRv);
                setProgramsExpanded(true);
                break;
            case Constants.Direction.LEFT:
                mColumn = Constants.Direction.LEFT;
                Utils.forceFocus(mPlay);
                setProgramsExpanded(false);
                break;
        }
    }

    private void setProgramsExpanded(boolean needExpand) {
        if (mProgramsAdapter != null) {
            mProgramsAdapter.setNeedItemHighLight(needExpand);
            mProgramsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * At most one timer runs. It fires at once and then every 60000 ms (one minute). Each tick
     * uses its own thread because refreshSchedule may do I/O. Once not visible, the tick cancels
     * the timer so onShown can start a fresh one; it does so on the UI thread, where the
     * field is set, and only if the screen has not become visible again meanwhile.
     */
    private void startScheduleTimer() {
        if (mTvScheduleTimer == null) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mIsVisible) {
                        new Thread() {
                            public void run() {
                                try {
                                    Log.e("myTagTitle", "mPresenter in timer " + mPresenter);
                                    mPresenter.refreshSchedule();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!mIsVisible && mTvScheduleTimer != null) {
                                    mTvScheduleTimer.cancel();
                                    mTvScheduleTimer = null;
                                }
                            }
                        });
                    }
                }
            };
            mTvScheduleTimer = new Timer();
            mTvScheduleTimer.schedule(timerTask, 0, 60000);
        }
    }

    /**
     * Stops schedule refreshes and the preview check when the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTvScheduleTimer != null) {
            mTvScheduleTimer.cancel();
            mTvScheduleTimer = null;
        }
        if (mLiveStreamPreviewTimer != null) {
            mLiveStreamPreviewTimer.cancel();
        }
    }


    /**
     * First check at 500 ms, then every 100 ms until the preview reports playing; it pauses once
     * and cancels the timer. A new start, when the preview prepares or fails again, replaces the
     * earlier check.
     */
    private void startPreviewTimer() {
        if (mLiveStreamPreviewTimer != null) {
            mLiveStreamPreviewTimer.cancel();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mVideoPreview.isPlaying()) {
                    mVideoPreview.pause();
                    mLiveStreamPreviewTimer.cancel();
                }
            }
        };
        mLiveStreamPreviewTimer = new Timer();
        mLiveStreamPreviewTimer.schedule(timerTask, 500, 100);
    }
}
