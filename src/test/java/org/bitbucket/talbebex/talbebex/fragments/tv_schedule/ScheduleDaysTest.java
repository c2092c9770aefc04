/*
 * Tests how TvSchedulePresenter handles days, and the day names from TimeConverter. Programmes at
 * fixed hours on chosen days go to the presenter, which must give one date per day, find today's
 * place among them and filter programmes for a chosen day. TimeConverter must name yesterday,
 * today and tomorrow, and call other days OTHER.
 */
package org.bitbucket.talbebex.talbebex.fragments.tv_schedule;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.bitbucket.talbebex.talbebex.AppTestCase;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.bitbucket.talbebex.talbebex.utils.TimeConverter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDaysTest extends AppTestCase {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static class RecordingView implements TvScheduleContract.View {
        /**
         * Counted down when the dates arrive, since load waits on it before the assertions run.
         */
        final CountDownLatch mDatesShown = new CountDownLatch(1);
        List<ProgramItem> dates;
        List<ProgramItem> programs;

        @Override
        public void showPrograms(List<ProgramItem> programsList) {
            programs = programsList;
        }

        @Override
        public void showDates(List<ProgramItem> datesList) {
            dates = datesList;
            mDatesShown.countDown();
        }

        @Override
        public void showError(String errorString) {
        }
    }

    /** Programmes at 09:00 and 20:00 (device time) on each of the given days from today. */
    private List<ProgramItem> schedule(int... days) {
        // Start times are built in device time and written as Berlin strings, so ProgramItem,
        // reading them as Berlin time, lands on the same instant.
        SimpleDateFormat berlin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        berlin.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        List<ProgramItem> items = new ArrayList<>();
        for (int day : days) {
            for (int hour : new int[]{9, 20}) {
                Calendar start = Calendar.getInstance();
                start.add(Calendar.DATE, day);
                start.set(Calendar.HOUR_OF_DAY, hour);
                start.set(Calendar.MINUTE, 0);
                items.add(new ProgramItem(mContext, berlin.format(start.getTime()),
                        berlin.format(new Date(start.getTimeInMillis() + 3600000)), day + "/" + hour, ""));
            }
        }
        return items;
    }

    private TvSchedulePresenter load(RecordingView view, List<ProgramItem> items) throws Exception {
        TvSchedulePresenter presenter = new TvSchedulePresenter(view);
        presenter.onSuccess(items);
        // Waits up to five seconds for the dates; the test then reads them either way.
        view.mDatesShown.await(5, TimeUnit.SECONDS);
        return presenter;
    }

    @Test
    public void oneDateADayTodayFoundAndProgrammesOfTheChosenDay() throws Exception {
        RecordingView view = new RecordingView();
        TvSchedulePresenter presenter = load(view, schedule(-1, 0, 1, 2));
        // Eight programmes over four days give four dates, each being the first programme of its
        // day.
        assertEquals(4, view.dates.size());
        assertEquals("-1/9", view.dates.get(0).getTitle());
        assertEquals("2/9", view.dates.get(3).getTitle());
        // Today is the second day given, so its index is 1.
        assertEquals(1, presenter.findTodayIndex());

        presenter.showProgramsForDate(new Date(view.dates.get(2).getStartTime()));
        // The third date is tomorrow, so both of its programmes come back in start order.
        assertEquals("[1/9, 1/20]", titles(view.programs));

        RecordingView noToday = new RecordingView();
        // With no programme today, the index falls back to 0, the first date.
        assertEquals(0, load(noToday, schedule(1, 2)).findTodayIndex());
    }

    private static String titles(List<ProgramItem> items) {
        List<String> titles = new ArrayList<>();
        for (ProgramItem item : items) titles.add(item.getTitle());
        return titles.toString();
    }

    @Test
    public void daysAroundTodayAreNamed() {
        Calendar day = Calendar.getInstance();
        assertEquals(TimeConverter.Dates.TODAY, TimeConverter.classifyDate(TimeConverter.formatDate(day.getTime())));
        day.add(Calendar.DATE, -1);
        assertEquals(TimeConverter.Dates.YESTERDAY, TimeConverter.classifyDate(TimeConverter.formatDate(day.getTime())));
        // From yesterday, adding 2 days lands on tomorrow, and adding 1 more lands on the day
        // after, which has no name.
        day.add(Calendar.DATE, 2);
        assertEquals(TimeConverter.Dates.TOMORROW, TimeConverter.classifyDate(TimeConverter.formatDate(day.getTime())));
        day.add(Calendar.DATE, 1);
        assertEquals(TimeConverter.Dates.OTHER, TimeConverter.classifyDate(TimeConverter.formatDate(day.getTime())));
    }
}
