/*
 * Tests the live-stream schedule rules: how the XML parser treats events, how LiveStreamPresenter
 * picks the programme on air and those after it, and how long ScheduleRepository answers from a
 * schedule saved in the app's files. Times are set relative to now and written as Berlin
 * wall-clock strings, so the tests hold on any day.
 */
package org.bitbucket.talbebex.talbebex.fragments.live_stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.bitbucket.talbebex.talbebex.AppHost;
import org.bitbucket.talbebex.talbebex.AppTestCase;
import org.bitbucket.talbebex.talbebex.database.ScheduleRepository;
import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ParsedXmlSchedule;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.bitbucket.talbebex.talbebex.utils.ParserXML;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest extends AppTestCase {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Formats in Berlin time, in the yyyy-MM-dd HH:mm:ss form that bill_time uses; the parser test
     * reads its 10:00 back through this.
     */
    private static String berlin(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        return format.format(new Date(millis));
    }

    /**
     * Gives a 30-minute programme starting the given number of minutes from now, titled by that
     * offset; for example, item(-90) is P-90 and ended an hour ago.
     */
    private ProgramItem item(long startOffsetMinutes) {
        long start = System.currentTimeMillis() + startOffsetMinutes * 60000;
        return new ProgramItem(mContext, berlin(start), berlin(start + 1800000), "P" + startOffsetMinutes, "d");
    }

    @Test
    public void parserReadsEachEventAndLeavesOutOneWithoutSynopsis() {
        String xml = "<sendungen>"
                + "<event bill_time=\"2026-12-15 10:00:00\" end_time=\"2026-12-15 11:30:00\"><description title=\"Mass\" long_synopsis=\"Holy Mass\"/></event>"
                + "<event bill_time=\"2026-12-15 11:30:00\" end_time=\"2026-12-15 12:00:00\"><description title=\"Untold\"/></event>"
                + "<event bill_time=\"2026-12-15 12:00:00\" end_time=\"2026-12-15 12:30:00\"><description title=\"News\" long_synopsis=\"\"/></event>"
                + "</sendungen>";
        final List<ProgramItem> items = new ArrayList<>();
        // The assertions follow straight after this call, so the result must reach the callback
        // before parseProgramList returns.
        new ParserXML(mContext).parseProgramList(xml, new RequestStateCallback<List<ProgramItem>>() {
            @Override
            public void onSuccess(List<ProgramItem> result) {
                items.addAll(result);
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        });
        // The event without a long_synopsis attribute is left out, while the one with an empty
        // synopsis is kept with an empty description.
        assertEquals(2, items.size());
        assertEquals("Mass", items.get(0).getTitle());
        assertEquals("Holy Mass", items.get(0).getDescription());
        // Characters 11 to 15 of the Berlin string are HH:mm, so the 10:00 bill time round-trips
        // as Berlin time.
        assertEquals("10:00", berlin(items.get(0).getStartTime()).substring(11, 16));
        assertEquals(90 * 60000, items.get(0).getEndTime() - items.get(0).getStartTime());
        assertEquals("News", items.get(1).getTitle());
        assertEquals("", items.get(1).getDescription());
    }

    /**
     * Keeps only the last programme and list it was given; errors are ignored, so a failure shows
     * as null fields.
     */
    private static class RecordingView implements LiveStreamContract.View {
        ProgramItem current;
        List<ProgramItem> programs;

        @Override
        public void showPrograms(List<ProgramItem> schedule) {
            programs = schedule;
        }

        @Override
        public void showError(String errorMessage) {
        }

        @Override
        public void showCurrentProgram(ProgramItem programItem) {
            current = programItem;
        }
    }

    @Test
    public void programmeBeforeTheFirstUpcomingIsOnAirAndAtMostFiveFollow() {
        List<ProgramItem> schedule = new ArrayList<>();
        // Offsets from -90 to 240 in steps of 30 make twelve programmes; P0 starts at or just
        // before the moment the presenter runs.
        for (int minutes = -90; minutes <= 240; minutes += 30) schedule.add(item(minutes));
        RecordingView view = new RecordingView();
        new LiveStreamPresenter(view).onSuccess(schedule);
        // The programme just before the first upcoming one (P30) is on air, and five of the eight
        // later ones follow: P30 to P150.
        assertEquals("P0", view.current.getTitle());
        assertEquals(5, view.programs.size());
        assertEquals("P30", view.programs.get(0).getTitle());

        RecordingView later = new RecordingView();
        new LiveStreamPresenter(later).onSuccess(Collections.singletonList(item(10)));
        // With nothing before the first upcoming programme, none is on air, and the list keeps
        // that single programme.
        assertNull(later.current);
        assertEquals(1, later.programs.size());
    }

    private Object requestSchedule(long savedAgo) throws Exception {
        // Reset, then write the saved schedule, then initialize, so the new repository starts from
        // this file with its save date set savedAgo ms back.
        AppHost.resetRepositories();
        try (ObjectOutputStream out = new ObjectOutputStream(mContext.openFileOutput("programs", Context.MODE_PRIVATE))) {
            out.writeObject(new ParsedXmlSchedule(new Date(System.currentTimeMillis() - savedAgo),
                    new ArrayList<>(Collections.singletonList(item(10)))));
        }
        ScheduleRepository.initialize(mContext);
        final Object[] answer = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        ScheduleRepository.getInstance().requestSchedule(new RequestStateCallback<List<ProgramItem>>() {
            @Override
            public void onSuccess(List<ProgramItem> result) {
                answer[0] = result;
                done.countDown();
            }

            @Override
            public void onFailure(String message) {
                answer[0] = message;
                done.countDown();
            }
        });
        AppHost.waitFor(() -> done.await(10, TimeUnit.MILLISECONDS));
        return answer[0];
    }

    @Test
    public void savedScheduleServesForADayWithoutTheServer() throws Exception {
        awaitSavedSchedule();
        String url = System.getProperty("ktv.tvhost.url");
        System.setProperty("ktv.tvhost.url", deadUrl());
        try {
            // At 23 hours old the file is within a day, so its single item P10 comes back.
            Object fresh = requestSchedule(23 * 3600000L);
            assertTrue(fresh instanceof List);
            assertEquals("P10", ((List<ProgramItem>) fresh).get(0).getTitle());
            // At 25 hours old the file is past a day, so the unreachable server is asked and its
            // failure message comes back.
            assertEquals("Failed to get data from server", requestSchedule(25 * 3600000L));
        } finally {
            System.setProperty("ktv.tvhost.url", url);
        }
    }
}
