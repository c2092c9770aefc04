package org.bitbucket.talbebex.talbebex.fragments.live_stream;

import java.io.IOException;
import java.util.List;

import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;

/**
 * Contract between the live stream screen and its presenter.
 */
public interface LiveStreamContract {

    /**
     * The fragment's View methods may be reached from a worker thread, so they post UI work
     * themselves.
     */
    interface View {

        void showPrograms(List<ProgramItem> schedule);

        void showError(String errorMessage);

        void showCurrentProgram(ProgramItem programItem);
    }

    interface Presenter {

        //refresh tv schedule with current time
        void refreshSchedule() throws IOException;

        // the view that the results go to, the fragment shown after a recreation
        void setView(View view);
    }
}
