/*
 * Checks the start-up wiring after AppTestCase has waited for the repositories. The Application
 * must be the class the manifest names, and MainActivity built through setup must get a pager of
 * six pages.
 */
package org.bitbucket.talbebex.talbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.bitbucket.talbebex.talbebex.activities.ExtendedApplication;
import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.bitbucket.talbebex.talbebex.fragments.archive.ArchiveFragment;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.LiveStreamFragment;
import org.bitbucket.talbebex.talbebex.fragments.news_letter.NewsLetterFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestCase {

    @Test
    public void mainActivityStartsWithItsPages() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ExtendedApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Pages are checked by position: 0 is the live stream, 1 the archive and 5 the newsletter;
        // positions 2 to 4 are only counted.
        assertEquals(6, pager.getAdapter().getCount());
        // getItem is asked of the adapter directly, so the check does not depend on which pages
        // the pager has attached.
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof LiveStreamFragment);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof ArchiveFragment);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(5) instanceof NewsLetterFragment);
    }
}
