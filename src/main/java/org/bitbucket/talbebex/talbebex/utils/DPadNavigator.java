/*
 * Routes remote-control keys and clicks between a row of header buttons and the fragment each
 * header shows. One process-wide instance, created by init and fetched by getInstance, tracks
 * three things: the focused header, the header whose fragment is shown, and whether input goes to
 * the headers or into that fragment. Only key releases are acted on. Left and right cycle focus
 * through the headers with wrap-around, and back goes to the binder. Centre on a header asks the
 * binder to switch tabs. Down, or centre elsewhere, enters the fragment, after which direction
 * keys are forwarded to it.
 */
package org.bitbucket.talbebex.talbebex.utils;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.activities.MainBinder;
import org.bitbucket.talbebex.talbebex.views.NavButton;

public class DPadNavigator {

    final String TAG = "tv";

    /**
     * Replaced on every init. getInstance throws until init has run.
     */
    private static DPadNavigator sInstance;
    /**
     * -1 means no header. The constructor sets both indexes to 0, so -1 holds only before
     * construction finishes.
     */
    private int mFocusedHeaderIndex = -1;
    private int mShownFragmentIndex = -1;
    private List<NavButton> mHeaders;
    /**
     * True while direction keys go to the shown fragment instead of moving between headers.
     */
    private boolean mIsInFrag = false;
    private MainBinder mMainBinder;

    /**
     * A click on any of the six listed header ids becomes a synthetic centre-key release, so a tap
     * acts like pressing centre on that header. Other ids do nothing.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // Focus is forced first so the tapped header is the focused view when the key is
            // handled.
            Utils.forceFocus(button);
            switch (button.getId()) {
                case R.id.btnLiveStream:
                case R.id.btnArchive:
                case R.id.btnSupportUs:
                case R.id.btnContactUs:
                case R.id.btnNewsLetter:
                case R.id.btnTVSchedule:
                    onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER), button);
                default:

            }
        }
    };

    /**
     * The context must implement MainBinder, or the cast throws ClassCastException. Every header
     * gets the shared click listener.
     */
    private DPadNavigator(Context context, List<NavButton> headers) {
        mMainBinder = (MainBinder) context;
        mHeaders = headers;
        for (NavButton header: mHeaders)
            header.setOnClickListener(mClickListener);
        mFocusedHeaderIndex = 0;
        mShownFragmentIndex = 0;

    }

    public static DPadNavigator getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("Not initialized");
        return sInstance;
    }

    /**
     * Must run before getInstance. A second call builds a new instance and registers the listener
     * on the headers again.
     */
    public static void init(Context context, List<NavButton> headers) {
        sInstance = new DPadNavigator(context, headers);
    }

    public void onKeyEvent(KeyEvent event, View focusedView) {
        Log.e("myTag","focusedView ::"+focusedView);
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // if the focused view is a video, return focus to header
            if(focusedView instanceof VideoView)
                clickShownHeader();
            // If the view was a VideoView, the key is still handled below with that view as
            // focusedView, after the header click above has run.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (mIsInFrag) dispatchKeyToFragment(Constants.Direction.UP);
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                    mMainBinder.handleBack();
                    break;
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Centre on a header leaves fragment mode and lets the binder switch to that
                    // header's index. Centre anywhere else enters the fragment if needed and hands
                    // it the view.
                    if (isNavButton(focusedView)) {
                        mIsInFrag = false;
                        mMainBinder.setTabIndex(((NavButton)focusedView).getIndex());
                    } else {
                        if (!mIsInFrag) enterFragment();
                        dispatchFocusToFragment(focusedView);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // The first down press from the headers enters the shown fragment and focuses
                    // its first item instead of forwarding the key.
                    if (!mIsInFrag) {
                        enterFragment();
                        mHeaders.get(mShownFragmentIndex).getFragment().focusFirstItem();
                    } else
                        dispatchKeyToFragment(Constants.Direction.DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!mIsInFrag) {
                        // Left and right act only when the focused view is a header. The move uses
                        // that header's own index rather than mFocusedHeaderIndex.
                        if (isNavButton(focusedView)) {
                            focusPreviousHeader(((NavButton) focusedView).getIndex());
                        }
                    } else
                        dispatchKeyToFragment(Constants.Direction.LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!mIsInFrag) {
                        if (isNavButton(focusedView)) {
                            focusNextHeader(((NavButton) focusedView).getIndex());
                        }
                    } else
                        dispatchKeyToFragment(Constants.Direction.RIGHT);
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {

        }
    }

    public void clickShownHeader() {
        // Runs the shared click listener, which focuses the shown header and replays a centre key
        // on it.
        mHeaders.get(mShownFragmentIndex).callOnClick();
    }

    public void reselectShownHeader() {
        selectHeader(mShownFragmentIndex);
    }

    /**
     * Order matters here. onHidden and unhighlightHeader must use the old shown index, so both
     * index fields are updated only after them. The method then leaves fragment mode, hides the
     * keyboard, styles the new header and calls onShown on the new fragment.
     */
    public void selectHeader(int headerIndex) {
        mHeaders.get(mShownFragmentIndex).getFragment().onHidden();
        mMainBinder.unhighlightHeader(mShownFragmentIndex);
        // unhighlightHeader focuses the old header; the header chosen takes the focus after it.
        Utils.forceFocus(mHeaders.get(headerIndex));
        mFocusedHeaderIndex = headerIndex;
        mShownFragmentIndex = headerIndex;
        mIsInFrag = false;
        mMainBinder.setKeyboardShown(false);
        mMainBinder.styleHeader(headerIndex, true);
        mHeaders.get(mShownFragmentIndex).getFragment().onShown();
    }

    private boolean isNavButton(View view) {
        return view instanceof NavButton;
    }

    /**
     * Unhighlights the header previewed while browsing headers, then snaps focus back to the shown
     * fragment.
     */
    private void enterFragment() {
        mIsInFrag = true;
        mMainBinder.unhighlightHeader(mFocusedHeaderIndex);
        mFocusedHeaderIndex = mShownFragmentIndex;
        mMainBinder.styleHeader(mFocusedHeaderIndex, true);
    }

    private void dispatchKeyToFragment(int direction) {
        mHeaders.get(mShownFragmentIndex).getFragment().onDirectionKey(direction);
    }

    private void dispatchFocusToFragment(View view) {
        mHeaders.get(mShownFragmentIndex).getFragment().onCenterKey(view);
    }

    private void focusNextHeader(int currentFocusIndex) {
        if (mFocusedHeaderIndex != -1) {
            mMainBinder.unhighlightHeader(mFocusedHeaderIndex);
        }
        // Wraps around: with 6 headers, index 5 moves to 0, otherwise the index goes up by one.
        if (currentFocusIndex == mHeaders.size() - 1) {
            mFocusedHeaderIndex = 0;
        } else {
            mFocusedHeaderIndex = currentFocusIndex + 1;
        }
        // The header moved to takes the focus, so the next key and centre start from it.
        Utils.forceFocus(mHeaders.get(mFocusedHeaderIndex));
        mMainBinder.highlightHeader(mFocusedHeaderIndex);
    }

    private void focusPreviousHeader(int currentFocusIndex) {
        if (mFocusedHeaderIndex != -1) {
            mMainBinder.unhighlightHeader(mFocusedHeaderIndex);
        }
        // Wraps around: with 6 headers, index 0 moves to 5, otherwise the index goes down by one.
        if (currentFocusIndex == 0) {
            mFocusedHeaderIndex = mHeaders.size() - 1;
        } else {
            mFocusedHeaderIndex = currentFocusIndex - 1;
        }
        Utils.forceFocus(mHeaders.get(mFocusedHeaderIndex));
        mMainBinder.highlightHeader(mFocusedHeaderIndex);
    }

}
