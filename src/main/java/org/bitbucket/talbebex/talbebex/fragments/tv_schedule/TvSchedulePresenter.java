/*
 * Builds the schedule screen's data. loadSchedule asks the repository for every program; onSuccess
 * keeps them and, on a new thread, derives one item per calendar date and passes that list to the
 * view's showDates. showProgramsForDate later filters the kept programs by day and hands them to
 * showPrograms, while failures go to showError. Both lists are set only in onSuccess, so
 * findTodayIndex and showProgramsForDate need it to have run first.
 */
package org.bitbucket.talbebex.talbebex.fragments.tv_schedule;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.bitbucket.talbebex.talbebex.database.ScheduleRepository;
import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.bitbucket.talbebex.talbebex.utils.TimeConverter;

class TvSchedulePresenter implements RequestStateCallback<List<ProgramItem>>, TvScheduleContract.Presenter {

    private List<ProgramItem> mSchedulePrograms, mScheduleDates;
    private TvScheduleContract.View mView;

    TvSchedulePresenter(TvScheduleContract.View schedule) {

        mView = schedule;

    }

    /**
     * Returns the last date whose start time is today, or 0 when none is; for dates [yesterday,
     * today, tomorrow] this gives 1.
     */
    public int findTodayIndex() {

        int index = 0;
        for (int i = 0; i < mScheduleDates.size(); i++) {
            if (TimeConverter.isToday(new Date(mScheduleDates.get(i).getStartTime())))
                index = i;
        }

        return index;
    }

    public void loadSchedule(Context context) {

        ScheduleRepository.getInstance().requestSchedule(this);
    }

    public void showProgramsForDate(Date date) {

        List<ProgramItem> programItems = new LinkedList<>();

        for (ProgramItem item : mSchedulePrograms) {

            if (TimeConverter.isSameDay(new Date(item.getStartTime()), date)) {

                programItems.add(item);
            }
        }

        // The result keeps the order of the full program list.
        mView.showPrograms(new ArrayList<>(programItems));
    }

    @Override
    public void onSuccess(final List<ProgramItem> value) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                mSchedulePrograms = value;
                List<ProgramItem> programItems = new LinkedList<>();
                Set<String> programsDates = new HashSet<>();

                // keep the first program of every date
                for (ProgramItem item : value) {

                    // HashSet.add returns false for a date string already seen, so only the first
                    // program of each day is kept, in list order.
                    if (programsDates.add(TimeConverter.formatDate(new Date(item.getStartTime())).toLowerCase()))

                        programItems.add(item);
                }
                mScheduleDates = new ArrayList<>(programItems);

                mView.showDates(mScheduleDates);

                Log.e("myTag", "Dates" + String.valueOf(mScheduleDates));

            }
        }).start();
    }

    @Override
    public void onFailure(String errorMessage) {
        mView.showError(errorMessage);
    }

}
