/*
 * Plain holder of two values set from outside the button. Until the setters run, getIndex returns
 * 0 and getFragment returns null, so code that reads them relies on both being set first.
 */
package org.bitbucket.talbebex.talbebex.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import org.bitbucket.talbebex.talbebex.fragments.FragmentNavigationBinder;

/**
 * Header button of one page: it knows its page index and the page's fragment.
 */
public class NavButton extends AppCompatButton {

    private int mIndex;
    private FragmentNavigationBinder mFragment;

    public NavButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public FragmentNavigationBinder getFragment() {
        return mFragment;
    }

    public void setFragment(FragmentNavigationBinder fragment) {
        mFragment = fragment;
    }
}
