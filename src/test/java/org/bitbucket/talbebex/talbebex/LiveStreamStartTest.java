package org.bitbucket.talbebex.talbebex;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamStartTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppHost.startStandIns();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.resetRepositories();
    }

    @Test
    public void firstPageFillsFromTheTvHost() throws Exception {
        AppHost.awaitRepositories();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView programs = activity.findViewById(R.id.rvPrograms);
        AppHost.waitFor(() -> programs.getAdapter() != null && programs.getAdapter().getItemCount() == 5);

        assertEquals(View.GONE, activity.findViewById(R.id.rlMockup).getVisibility());
        TextView title = activity.findViewById(R.id.tvTitle);
        assertEquals(true, title.getText().length() > 0);
        assertEquals("Live stream", ((TextView) activity.findViewById(R.id.main_activity_header_title_tv)).getText());
    }
}
