/*
 * Pairs the archive screen's view, which shows a category list or an error message, with a
 * presenter that declares no methods.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive;

import java.util.List;

import org.bitbucket.talbebex.talbebex.fragments.archive.model.CategoryItem;

public interface ArchiveContract {

    interface View {
        void showCategories(List<CategoryItem> categoryItems);

        void showError(String errorMessage);
    }

    interface Presenter {

    }

}
