package org.bitbucket.talbebex.talbebex.fragments;

import android.view.View;

/**
 * Navigation that the host's D-pad handling hands to the fragment of the page shown.
 */
public interface FragmentNavigationBinder {

    void onDirectionKey(int direction);

    void onCenterKey(View focusedView);

    void focusFirstItem();

    void onHidden();

    void onShown();
}
