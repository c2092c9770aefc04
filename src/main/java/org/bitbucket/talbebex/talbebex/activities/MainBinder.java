package org.bitbucket.talbebex.talbebex.activities;

import org.bitbucket.talbebex.talbebex.fragments.archive.ArchiveFragment;

/**
 * Operations callers use to switch pages and tabs, toggle controls and query or set full-screen
 * state.
 */
public interface MainBinder {

    void setCurrentItem(int i, boolean withAnimation);

    void openArchiveElement(ArchiveFragment.ArchiveElement archiveElement);

    void setFullScreen (boolean fullScreen);

    void showTab(int index);

    void hideTab(int index);

    void setTabIndex(int index);

    void hideControls();

    void showControls();

    boolean isFullScreen();
}
