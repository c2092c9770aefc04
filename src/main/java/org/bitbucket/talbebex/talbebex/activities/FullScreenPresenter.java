/*
 * Drives a full-screen player in one of two modes, chosen by mSourceType. In VIDEO mode it plays a
 * list the caller supplies, by index, and resolves a missing video link over the network before
 * showing an item. In STREAM mode it fetches a schedule through ScheduleRepository and receives it
 * in onSuccess, acting as the repository's callback. A one-minute Timer then keeps showing the
 * latest entry that has started.
 */
package org.bitbucket.talbebex.talbebex.activities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.database.ScheduleRepository;
import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoSource;
import org.bitbucket.talbebex.talbebex.rest.callbacks.EntityCallback;
import org.bitbucket.talbebex.talbebex.rest.requests.KathTvRequest;
import org.bitbucket.talbebex.talbebex.views.VideoControllerView;

class FullScreenPresenter implements FullScreenContract.Presenter, RequestStateCallback<List<VideoSource>> {

    private FullScreenContract.View mView;

    /**
     * Shared by both modes: the copied playlist in VIDEO mode, or the schedule in STREAM mode,
     * which the timer task reads on the Timer's own thread.
     */
    private List<VideoSource> mVideoSources = null;

    private Timer mCurrentStreamTimer;

    private int mCurrentPlayingPosition = 0;

    /**
     * Starts as STREAM, so the first resumePlayback loads the schedule; only startVideoPlayback
     * switches it to VIDEO.
     */
    private VideoControllerView.SourceType mSourceType = VideoControllerView.SourceType.STREAM;

    FullScreenPresenter(FullScreenContract.View view) {
        this.mView = view;
    }

    @Override
    public void resumePlayback() {
        // VIDEO replays the current index; any other type re-requests the schedule, whose result
        // arrives in onSuccess.
        if (mSourceType == VideoControllerView.SourceType.VIDEO) {
            playPosition(mCurrentPlayingPosition);
        } else {
            loadSchedule();
        }
    }

    @Override
    public void startVideoPlayback(List<VideoSource> videoSourceList, int position) {
        mCurrentPlayingPosition = position;
        mVideoSources = new ArrayList<>(videoSourceList);
        // The schedule's timer would otherwise go on choosing sources from this list.
        stopStreamTimer();
        mSourceType = VideoControllerView.SourceType.VIDEO;
        mView.setSourceType(mSourceType);
        mView.showSource(mVideoSources.get(mCurrentPlayingPosition));
    }

    private void loadSchedule() {
        ScheduleRepository.getInstance().requestSchedule(this);
    }

    public void startStreamTimer() {

        stopStreamTimer();

        TimerTask updateList = new TimerTask() {
            @Override
            public void run() {
                // Walks from the last entry backwards and shows the first one whose start time has
                // passed. Example: start times 8:00, 9:00 and 10:00, checked at 9:30, skip 10:00
                // and show 9:00; if none has started, nothing is shown.
                for (int i = mVideoSources.size() - 1; i >= 0; i--) {
                    long now = System.currentTimeMillis();
                    if (mVideoSources.get(i).getStartTime() < now) {
                        mView.showSource(mVideoSources.get(i));
                        break;
                    }
                }
            }
        };

        // A delay of 0 makes the first check run at once, so the first entry shown by onSuccess is
        // soon replaced by the latest started one.
        mCurrentStreamTimer = new Timer();
        // update the UI timer task every minute
        mCurrentStreamTimer.schedule(updateList, 0, 60000);
    }

    @Override
    public void stopStreamTimer() {
        // Cancelling and then clearing the field makes repeated calls no-ops, and lets
        // startStreamTimer call this first so two timers never run together.
        if (mCurrentStreamTimer != null) {
            mCurrentStreamTimer.cancel();
            mCurrentStreamTimer = null;
        }
    }

    @Override
    public void playNext() {
        if (mSourceType == VideoControllerView.SourceType.VIDEO) {
            // Stops at the last index: with 5 sources at position 4, nothing happens. These calls
            // do nothing outside VIDEO mode.
            if (mCurrentPlayingPosition >= mVideoSources.size() - 1) return;
            mCurrentPlayingPosition++;
            playPosition(mCurrentPlayingPosition);
        }
    }

    @Override
    public void playPrevious() {
        if (mSourceType == VideoControllerView.SourceType.VIDEO) {
            if (mCurrentPlayingPosition <= 0) return;
            mCurrentPlayingPosition--;
            playPosition(mCurrentPlayingPosition);
        }
    }

    /**
     * Precondition: position is within mVideoSources. A source without a URL must be a VideoItem
     * for the cast below, and the resolved copy from entity.get(0) is shown instead of the stored
     * one.
     */
    private void playPosition(int position) {
        VideoSource videoSource = mVideoSources.get(position);

        if (videoSource.hasVideoUrl()) {
            showSource(videoSource);
        } else {
            // the video link is not resolved yet, request it before playing
            new KathTvRequest().resolveVideoLinks(
                    Collections.singletonList((VideoItem) videoSource), 0, new EntityCallback<List<VideoItem>>() {
                        @Override
                        public void onResult(List<VideoItem> entity) {
                            showSource(entity.get(0));
                        }
                    });
        }
    }

    private void showSource(VideoSource videoSource) {
        mView.showLoading();
        mView.showSource(videoSource);
        mView.showPlayer();
    }

    @Override
    public void onSuccess(List<VideoSource> entity) {
        // Keeps the list reference without copying it and needs at least one entry for get(0);
        // mSourceType is left as it was.
        mVideoSources = entity;

        mView.setSourceType(VideoControllerView.SourceType.STREAM);
        mView.showSource(mVideoSources.get(0));

        startStreamTimer();

        mView.showPlayer();
    }

    @Override
    public void onFailure(String message) {
        mView.showMessage(R.string.error_server_respond);
    }
}
