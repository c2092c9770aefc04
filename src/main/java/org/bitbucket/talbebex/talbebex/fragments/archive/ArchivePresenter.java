/*
 * Loads archive categories for a view. loadCategories asks the shared ArchiveRepository instance
 * for category items and passes the outcome to the view given at construction: a list goes to
 * showCategories, a message goes to showError. The presenter keeps no data of its own. The view is
 * touched only from inside the repository's callback.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive;

import java.util.List;

import org.bitbucket.talbebex.talbebex.database.ArchiveRepository;
import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.ArchiveItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.CategoryItem;

class ArchivePresenter implements ArchiveContract.Presenter {
    public static final String TAG = "org.bitbucket.talbebex.talbebex.fragments.archive.ArchivePresenter";
    private ArchiveContract.View mView;

    ArchivePresenter(ArchiveContract.View view) {
        mView = view;
    }

    /**
     * This method updates nothing itself. Whether the view changes before or after it returns
     * depends on when the repository invokes the callback.
     */
    public void loadCategories() {
        ArchiveRepository.getInstance().requestCategoryItems(new RequestStateCallback<List<CategoryItem>>() {
            @Override
            public void onSuccess(List<CategoryItem> categoryItems) {
                mView.showCategories(categoryItems);
            }

            // The view keeps whatever it showed before and tells the failure.
            @Override
            public void onFailure(String message) {
                mView.showError(message);
            }
        });
    }

    /**
     * Both handlers have empty bodies and nothing shown assigns the presenter field, so a result
     * passed to this callback changes nothing.
     */
    static class ArchiveItemsCallback implements RequestStateCallback<List<ArchiveItem>> {

        ArchivePresenter presenter;

        @Override
        public void onFailure(String message) {
        }

        @Override
        public void onSuccess(List<ArchiveItem> archiveItems) {
        }
    }
}
