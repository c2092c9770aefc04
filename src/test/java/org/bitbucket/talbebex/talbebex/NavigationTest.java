/*
 * Robolectric tests of moving between MainActivity's pages: through the portrait footer, through
 * the television header buttons with D-pad keys, and by swiping, the back key and rotating. page()
 * reads the pager's current item and text() a TextView's text, and each test compares them with
 * the page the action should lead to. On television, keys go through press() and the focused view
 * is read with syncFocus() after each step.
 */
package org.bitbucket.talbebex.talbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.bitbucket.talbebex.talbebex.activities.FullScreenActivity;
import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.bitbucket.talbebex.talbebex.fragments.tv_schedule.adapter.DateAdapter;
import org.bitbucket.talbebex.talbebex.views.NavButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestCase {

    private static int page(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void portraitFooterSwitchesPagesAndMarksTheChosenEntry() throws Exception {
        MainActivity activity = launch();
        // The arrays are parallel: index i gives page i's footer entry, label, icon, selected
        // icon, header title and left header text. A null in left means the left header text is
        // hidden on that page.
        int[] entries = {R.id.footer_livestream_layout, R.id.footer_archive_layout, R.id.footer_support_us_layout, R.id.footer_contact_us_layout};
        int[] labels = {R.id.footer_livestream_tv, R.id.footer_archive_tv, R.id.footer_support_us_tv, R.id.footer_contact_us_tv};
        int[] icons = {R.id.footer_livestream_iv, R.id.footer_archive_iv, R.id.footer_support_us_iv, R.id.footer_contact_us_iv};
        int[] selectedIcons = {R.drawable.livestream_selected, R.drawable.archive_selected, R.drawable.support_us_selected, R.drawable.contact_us_selected};
        String[] titles = {"Live stream", "Archive", "Support us", "Contact us"};
        String[] left = {"Schedule", "Search", null, null};
        int pressed = ContextCompat.getColor(activity, R.color.btn_pressed);
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(i, page(activity));
            assertEquals(titles[i], text(activity, R.id.main_activity_header_title_tv));
            TextView leftText = activity.findViewById(R.id.main_activity_header_left_tv);
            if (left[i] == null) assertEquals(View.GONE, leftText.getVisibility());
            else assertEquals(left[i], leftText.getText().toString());
            // After each click, only the chosen entry's label has the btn_pressed colour. For
            // example, at i = 1 only footer_archive_tv does.
            for (int j = 0; j < entries.length; j++) {
                assertEquals(i == j, ((TextView) activity.findViewById(labels[j])).getCurrentTextColor() == pressed);
            }
            assertEquals(selectedIcons[i], shadowOf(((ImageView) activity.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
        }

        // The header key image returns to page 0 and brings back its Schedule link.
        activity.findViewById(R.id.header_key_imageview).performClick();
        assertEquals(0, page(activity));
        assertEquals("Schedule", text(activity, R.id.main_activity_header_left_tv));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void tvHeadersWrapAndTheDpadReachesThePages() throws Exception {
        MainActivity activity = launchOnTelevision();
        RecyclerView programs = activity.findViewById(R.id.rvPrograms);
        RecyclerView dates = activity.findViewById(R.id.dates_recycler_view);
        AppHost.waitFor(() -> programs.getAdapter() != null && dates.getAdapter() != null);
        // the schedule's rows hand themselves on a moment after they are bound
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The focus starts on a header NavButton.
        assertTrue(syncFocus(activity) instanceof NavButton);

        // From the starting header, left wraps to the newsletter button, and three presses right
        // reach the TV schedule header. Centre opens page 2 and keeps the focus on that header.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(R.id.btnNewsLetter, syncFocus(activity).getId());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.btnTVSchedule, syncFocus(activity).getId());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, page(activity));
        assertEquals(R.id.btnTVSchedule, syncFocus(activity).getId());
        // Every date row must already have a height, that is be laid out, before the D-pad enters
        // the row.
        for (int i = 0; i < dates.getAdapter().getItemCount(); i++) {
            assertTrue(dates.findViewHolderForAdapterPosition(i).itemView.getHeight() > 0);
        }

        // into the schedule, up to the headers again, then on to the next header
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        DateAdapter dateAdapter = (DateAdapter) dates.getAdapter();
        // Down from the header selects date position 1 and marks only that row as selected.
        assertEquals(1, dateAdapter.getSelectedPosition());
        for (int i = 0; i < dateAdapter.getItemCount(); i++) {
            assertEquals(i == 1, dates.findViewHolderForAdapterPosition(i).itemView.isSelected());
        }
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, dateAdapter.getSelectedPosition());
        // Right has moved the selection to date 2. Up, after a second of idling, hands the focus
        // back to btnTVSchedule, and right from there goes on to btnSupportUs.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.id.btnTVSchedule, syncFocus(activity).getId());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.btnSupportUs, syncFocus(activity).getId());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, page(activity));

        // back to the live stream by its header, then down into the page and centre on Play
        activity.findViewById(R.id.btnLiveStream).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking btnLiveStream and idling the looper returns to page 0. Down from there lands on
        // btnPlay, and centre starts FullScreenActivity.
        assertEquals(0, page(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.id.btnPlay, syncFocus(activity).getId());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FullScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // BUTTON_B acts as back here and shows the press-again-to-exit toast.
        press(activity, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipingDoesNotChangeThePage() throws Exception {
        MainActivity activity = launch();
        View pager = activity.findViewById(R.id.pager);
        // Sends eleven touch events 10 ms apart at half height. They move 60 px left per step,
        // from 10 px inside the right edge to 610 px inside it. Step 0 is DOWN, step 10 is UP and
        // the rest are MOVE. The pager must still be on page 0 a second later.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, action, pager.getWidth() - 10 - step * 60, y, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, page(activity));
    }

    @Test
    public void backClosesTheKeyboardThenGoesUpInTheArchiveThenExitsOnTheSecondPress() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.footer_contact_us_layout).performClick();
        activity.findViewById(R.id.etContactName).requestFocus();
        syncFocus(activity);
        // With the keyboard shown, the first back only closes it, so no exit toast appears.
        activity.setKeyboardShown(true);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.footer_archive_layout).performClick();
        RecyclerView rows = activity.findViewById(R.id.archive_all_videos_recyclerview);
        AppHost.waitFor(() -> rows.getAdapter() != null);
        // A row of the list from openTab(activity, 6) is clicked. Back then goes up again without
        // the exit toast, and the list again holds one item.
        RecyclerView single = openTab(activity, 6);
        single.findViewHolderForAdapterPosition(0).itemView.performClick();
        press(activity, KeyEvent.KEYCODE_BACK);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, single.getAdapter().getItemCount());

        // Exiting takes two presses close together. The first shows the toast. After two idle
        // seconds the next press does not finish the activity, and only the press right after it
        // does, which also kills the process.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void turningThePhoneOnTheNewsletterPageKeepsTheAppWorking() throws Exception {
        // Starts as a landscape phone on the newsletter page, page 5.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btnNewsLetter).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, page(controller.get()));

        // Rotating to portrait by changing qualifiers and recreating must keep page 5. The footer,
        // the archive's search bar, the live page's schedule and the exit toast must all still
        // work afterwards.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port");
        MainActivity activity = controller.recreate().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(5, page(activity));
        activity.findViewById(R.id.footer_archive_layout).performClick();
        assertEquals(1, page(activity));
        activity.findViewById(R.id.main_activity_header_left_tv).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchbar_layout).getVisibility());
        activity.findViewById(R.id.footer_livestream_layout).performClick();
        assertEquals(0, page(activity));
        RecyclerView programs = activity.findViewById(R.id.rvPrograms);
        AppHost.waitFor(() -> programs.getAdapter() != null && programs.getAdapter().getItemCount() > 0);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
    }
}
