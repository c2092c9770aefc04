/*
 * Requests the schedule from the repository until one arrives, then caches it and on each later
 * refresh re-marks every cached item by whether its start time lies in the future. Both paths end
 * in selectUpcomingPrograms, which sends the view the running program and up to five upcoming
 * ones. A failed request goes to showError.
 */
package org.bitbucket.talbebex.talbebex.fragments.live_stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bitbucket.talbebex.talbebex.database.ScheduleRepository;
import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.bitbucket.talbebex.talbebex.utils.TimeConverter;

class LiveStreamPresenter implements RequestStateCallback<List<ProgramItem>>,LiveStreamContract.Presenter {

    private LiveStreamContract.View mView;
    /**
     * Stays null until the first onSuccess, so each refresh before that requests again.
     */
    private List<ProgramItem> mProgramsFromXml;

    LiveStreamPresenter(LiveStreamContract.View view) {
        mView = view;
    }

    @Override
    public void refreshSchedule() throws IOException {
        if (mProgramsFromXml==null){
            ScheduleRepository.getInstance().requestSchedule(this);
        }else {
            for (ProgramItem item : mProgramsFromXml) {
                item.setActual(TimeConverter.isInFuture(new Date(item.getStartTime())));
            }
            selectUpcomingPrograms();
        }
    }

    @Override
    public void setView(LiveStreamContract.View view) {
        mView = view;
    }

    @Override
    public void onSuccess(List<ProgramItem> tvSchedule) {
        this.mProgramsFromXml = tvSchedule;
        selectUpcomingPrograms();
    }


    @Override
    public void onFailure(String errorMessage) {
        mView.showError(errorMessage);
    }

    private void selectUpcomingPrograms(){
        List<ProgramItem> upcomingProgrammes = new ArrayList<ProgramItem>();
        for (int i = 0; i < mProgramsFromXml.size(); i++) {
            // Caps the list at five; the loop still scans to the end.
            if (mProgramsFromXml.get(i).isActual() && upcomingProgrammes.size() < 5) {
                upcomingProgrammes.add(mProgramsFromXml.get(i));
                // the program before the first upcoming one is the one running now
                if (upcomingProgrammes.size() == 1 && i > 0) {
                    // If the first item is already upcoming, i is 0 and no current program is
                    // sent; if item 3 is the first upcoming one, item 2 is shown.
                    mView.showCurrentProgram(mProgramsFromXml.get(i-1));
                }
            }
        }
        // Sent even when empty, when nothing lies ahead.
        mView.showPrograms(upcomingProgrammes);
    }

}
