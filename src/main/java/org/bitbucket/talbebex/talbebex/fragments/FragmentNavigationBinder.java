package org.bitbucket.talbebex.talbebex.fragments;

import android.view.View;

/**
 * Navigation actions a fragment can ask its host to carry out.
 */
public interface FragmentNavigationBinder {

    void selectPosition(int position);

    void attachView(View fragment);

    void goBack();

    void showHome();

    void refreshContent();
}
