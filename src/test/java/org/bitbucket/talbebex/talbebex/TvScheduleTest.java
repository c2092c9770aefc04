/*
 * Drives the schedule screen under Robolectric. A tap on the left header label opens it, and the
 * date strip, date label and rows are checked. A tap on the third date must move the date label
 * off today, and a tap on the first programme name must open a popup showing that name. A second
 * tap on the label returns to the main view, where the portrait footer shows.
 */
package org.bitbucket.talbebex.talbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.bitbucket.talbebex.talbebex.fragments.tv_schedule.adapter.DateAdapter;
import org.bitbucket.talbebex.talbebex.utils.TimeConverter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TvScheduleTest extends AppTestCase {

    @Test
    public void scheduleOpensOnTodayAndShowsTheDayTapped() throws Exception {
        MainActivity activity = launch();
        RecyclerView programs = activity.findViewById(R.id.rvPrograms);
        // The header tap is made only once the programme list has its adapter, that is, once the
        // main screen has loaded.
        AppHost.waitFor(() -> programs.getAdapter() != null);
        TextView left = activity.findViewById(R.id.main_activity_header_left_tv);
        left.performClick();
        // The label turning to "Back" is taken as the sign that the schedule screen is up.
        waitDrawing(activity, () -> "Back".contentEquals(left.getText()));

        RecyclerView dates = activity.findViewById(R.id.dates_recycler_view);
        RecyclerView schedule = activity.findViewById(R.id.schedule_recycler_view);
        AppHost.waitFor(() -> schedule.getAdapter() != null && schedule.findViewHolderForAdapterPosition(0) != null);
        DateAdapter dateAdapter = (DateAdapter) dates.getAdapter();
        assertEquals(4, dateAdapter.getItemCount());
        // Index 1 is today because the strip starts with yesterday, as the titles below confirm.
        assertEquals(1, dateAdapter.getSelectedPosition());
        assertEquals("Today", rowText(dates, 1, R.id.title_schedule));
        assertEquals("Yesterday", rowText(dates, 0, R.id.title_schedule));
        assertEquals("Tomorrow", rowText(dates, 2, R.id.title_schedule));
        for (int i = 0; i < 4; i++) {
            // A positive height shows that each row was laid out, not only bound.
            assertTrue(dates.findViewHolderForAdapterPosition(i).itemView.getHeight() > 0);
        }
        assertEquals(TimeConverter.formatDate(new Date()), ((TextView) activity.findViewById(R.id.date_tv)).getText().toString());
        assertEquals(16, schedule.getAdapter().getItemCount());

        dates.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.waitFor(() -> dateAdapter.getSelectedPosition() == 2 && !TimeConverter.formatDate(new Date())
                .equals(((TextView) activity.findViewById(R.id.date_tv)).getText().toString()));

        schedule.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.schedule_name).performClick();
        assertEquals(rowText(schedule, 0, R.id.schedule_name), popupText(R.id.titleText).getText().toString());

        left.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_activity_footer_portraitmode).getVisibility());
        assertTrue("Schedule".contentEquals(left.getText()));
    }
}
