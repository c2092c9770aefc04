package org.bitbucket.talbebex.talbebex.activities;

import org.bitbucket.talbebex.talbebex.fragments.archive.ArchiveFragment;

/**
 * Operations callers use to switch pages and tabs, style the headers, return the focus to them,
 * handle back, show the keyboard and query the archive's state.
 */
public interface MainBinder {

    void styleHeader(int index, boolean bold);

    void openArchiveElement(ArchiveFragment.ArchiveElement archiveElement);

    void setKeyboardShown (boolean shown);

    void highlightHeader(int index);

    void unhighlightHeader(int index);

    void setTabIndex(int index);

    void returnToHeaders();

    void handleBack();

    boolean isSubcategoryActive();
}
