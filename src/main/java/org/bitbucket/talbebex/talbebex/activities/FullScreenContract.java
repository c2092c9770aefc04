/*
 * Pairs a presenter, which takes playback commands for either a list of sources or a live
 * schedule, with the view it drives to show a source, an error message, a loading state and the
 * player.
 */
package org.bitbucket.talbebex.talbebex.activities;

import java.util.List;

import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoSource;
import org.bitbucket.talbebex.talbebex.views.VideoControllerView;

public interface FullScreenContract {

    interface Presenter {
        void resumePlayback();

        void startVideoPlayback(List<VideoSource> videoSourceList, int position);

        void playNext();

        void playPrevious();

        void stopStreamTimer();
    }

    interface View {
        void showMessage(int resId);

        void showSource(VideoSource videoSource);

        void setSourceType(VideoControllerView.SourceType sourceType);

        void showPlayer();

        void showLoading();
    }
}
