package org.bitbucket.talbebex.talbebex.fragments.tv_schedule;

import java.util.List;

import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;

/**
 * Contract between the view and the presenter of the schedule screen
 */

public interface TvScheduleContract {

    //View MVP
    interface View{

        /**
         * Receives only the programs whose start falls on the selected day.
         */
        void showPrograms(List<ProgramItem> programsList);

        /**
         * Receives one item per calendar day, namely the first program of that day.
         */
        void showDates(List<ProgramItem> datesList);

        void showError(String errorString);

    }
    //Presenter MVP
    interface Presenter{

    }
}
