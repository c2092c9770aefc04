/*
 * LinearLayoutManager whose scrolls animate so that the target item ends up centred. This includes
 * scrollToPosition, which normally jumps at once. Both scroll methods start a CenterSmoothScroller
 * whose distance ignores the snap preference.
 */
package org.bitbucket.talbebex.talbebex.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {

    /**
     * Kept because scrollToPosition receives no RecyclerView to take a context from.
     */
    private Context mContext;

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout){
        super(context, orientation, reverseLayout);
        this.mContext = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void scrollToPosition(int position) {
        // Animates instead of jumping, so callers asking for an instant jump still see a smooth
        // centring scroll.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) { super(context); }

        // Distance that moves the view's centre onto the centre of the box
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference  ) {
            // For example, a box of 0..1000 and a view at 100..300 give 500 - 200 = 300. The view
            // shifts by 300, so its centre lands at 500. Integer division can leave it one pixel
            // off for odd sizes.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }

}
