/*
 * Checks archive rules through ArchiveRepository. Each test builds a fresh repository and reads
 * the categories it hands back, with video items grouped into series. The tests cover a request
 * answered during the first load, deleted videos dropped, shared tags forming series, and a saved
 * archive used for one day before the portal named by the ktv.portal.url property is asked again.
 */
package org.bitbucket.talbebex.talbebex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.bitbucket.talbebex.talbebex.AppHost;
import org.bitbucket.talbebex.talbebex.AppTestCase;
import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.ArchiveItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.CategoryItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItemContainer;
import org.bitbucket.talbebex.talbebex.standin.VideoPortalStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchiveRulesTest extends AppTestCase {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * A new repository, as at app start, asked for the categories while its first load runs. The
     * one the app started has saved its load first: one process has one repository.
     */
    private List<CategoryItem> freshRepositoryCategories() throws Exception {
        awaitSavedArchive();
        // The reset comes first so that initialize builds a new instance and getInstance returns
        // it rather than the app's instance.
        AppHost.resetRepositories();
        ArchiveRepository.initialize(mContext);
        final List<CategoryItem> categories = new ArrayList<>();
        ArchiveRepository.getInstance().requestCategoryItems(new RequestStateCallback<List<CategoryItem>>() {
            @Override
            public void onSuccess(List<CategoryItem> result) {
                categories.addAll(result);
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        });
        // The wait ends on the first non-empty list, and an empty success would never satisfy it,
        // so these tests need an archive with categories.
        AppHost.waitFor(() -> !categories.isEmpty());
        return categories;
    }

    /**
     * Titles keep the list order, so comparing the joined string checks order as well as content.
     */
    private static List<String> titles(CategoryItem category) {
        List<String> titles = new ArrayList<>();
        for (ArchiveItem item : category.getVideoItems()) titles.add(item.getTitle());
        return titles;
    }

    /**
     * Looks a category up by its string resource id, not by position, so the tests do not depend
     * on category order; a missing one fails with its readable name.
     */
    private CategoryItem category(List<CategoryItem> categories, int resId) {
        for (CategoryItem category : categories) if (category.getCategory() == resId) return category;
        throw new AssertionError("no category " + mContext.getString(resId));
    }

    @Test
    public void requestDuringTheFirstLoadIsAnsweredWithTheCategories() throws Exception {
        List<CategoryItem> categories = freshRepositoryCategories();
        // Nine categories with documentary first; the category holding only deleted videos still
        // counts, as the next test finds it present but empty.
        assertEquals(9, categories.size());
        assertEquals(R.string.archive_category_dokumentation, categories.get(0).getCategory());
    }

    @Test
    public void deletedAreDroppedTagsMakeSeriesAndCategoriesGoNewestFirst() throws Exception {
        List<CategoryItem> categories = freshRepositoryCategories();
        // both retreats are deleted
        assertEquals(titles(category(categories, R.string.archive_category_exerzitien)).toString(), "[]");
        // same tags: one series; newest crdate first
        CategoryItem talks = category(categories, R.string.archive_category_vortrag);
        assertEquals(1, talks.getVideoItems().size());
        assertEquals(3, ((VideoItemContainer) talks.getVideoItems().get(0)).getVideoItems().size());
        // For a series, the duration text gives the episode count instead of a time.
        assertEquals("3 Folgen", talks.getVideoItems().get(0).getFormattedDuration());
        assertEquals("[Children's choir, Organ concert]", titles(category(categories, R.string.archive_category_musik)).toString());
        assertEquals("[Pilgrimage to the mountains, The old abbey]", titles(category(categories, R.string.archive_category_dokumentation)).toString());
        assertTrue(titles(category(categories, R.string.archive_category_gesprach)).contains("The old abbey"));
    }

    @Test
    public void savedArchiveServesForADayThenThePortalIsAskedAgain() throws Exception {
        freshRepositoryCategories();
        File dir = Files.createTempDirectory("portal").toFile();
        Files.write(new File(dir, "getdata.json").toPath(), ("{\"status\": \"ok\", \"data\": [{\"id\": \"9\", \"title\": \"Only film\","
                + " \"crdate\": \"1\", \"duration\": \"60\", \"categories\": \"Doku\", \"tags\": \"\", \"deleted\": \"0\"}]}").getBytes("UTF-8"));
        VideoPortalStandIn portal = new VideoPortalStandIn(dir);
        String url = System.getProperty("ktv.portal.url");
        // The repository finds its portal through this property, so the saved answer and the
        // fetched one can be told apart.
        System.setProperty("ktv.portal.url", portal.url());
        try {
            List<CategoryItem> saved = freshRepositoryCategories();
            // Two documentaries mean the saved archive answered and the new portal was not asked.
            assertEquals(2, category(saved, R.string.archive_category_dokumentation).getVideoItems().size());

            SQLiteDatabase db = SQLiteDatabase.openDatabase(mContext.getDatabasePath("archive_video_items.db").getPath(), null, 0);
            // Backdates every saved creation time by 25 hours (90,000,000 ms), past the one-day
            // limit, so the next repository fetches anew.
            db.execSQL("UPDATE creation_dates SET creation_date = ?", new Object[]{System.currentTimeMillis() - 25 * 3600000L});
            db.close();
            List<CategoryItem> fetched = freshRepositoryCategories();
            // Only the portal's one film is left, so the saved archive was replaced, not merged.
            assertEquals("[Only film]", titles(category(fetched, R.string.archive_category_dokumentation)).toString());
        } finally {
            // Restored even on failure, so later tests reach the default portal again.
            System.setProperty("ktv.portal.url", url);
            portal.stop();
        }
    }
}
