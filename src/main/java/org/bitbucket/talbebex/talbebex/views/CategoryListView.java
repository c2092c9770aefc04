/*
 * A horizontal RecyclerView of categories. Left and right directions drive its selection, and each
 * choice reaches a CategoryChooseListener after a short delay. The adapter holds the selected
 * position and receives this view as its tab-click receiver. This view forwards those clicks to
 * the GetTabClickData given in setCategoryChooseListener. That setter must run before any
 * selection or click, since both fields start null.
 */
package org.bitbucket.talbebex.talbebex.views;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import org.bitbucket.talbebex.talbebex.fragments.archive.Category;
import org.bitbucket.talbebex.talbebex.fragments.archive.adapter.CategoryAdapter;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.GetTabClickData;
import org.bitbucket.talbebex.talbebex.utils.Constants;
import org.bitbucket.talbebex.talbebex.utils.Utils;

public class CategoryListView extends RecyclerView implements GetTabClickData {

    private CategoryChooseListener mCategoryListener = null;
    private CategoryAdapter mAdapter;
    private Runnable mCategoriesRunnable;
    private Handler mCategoriesHandler;

    private GetTabClickData mGetTabClickData;

    public CategoryListView(Context context) {
        this(context, null);
    }

    public CategoryListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new CategoryAdapter(getContext(), this);
        mCategoriesHandler = new Handler();
        setAdapter(mAdapter);
    }

    public void setCategoryChooseListener(CategoryChooseListener listener, GetTabClickData data) {
        mCategoryListener = listener;
        mGetTabClickData = data;
    }

    // Left moves to the previous category, right to the next one
    public void handleDirection(int direction) {
        // forceFocus pulls focus to the list even in touch mode; positions past either end are
        // dropped by selectCategory, and other directions are ignored.
        switch (direction) {
            case Constants.Direction.LEFT:
                Utils.forceFocus(this);
                selectCategory(getFocusedItem() - 1);
                break;
            case Constants.Direction.RIGHT:
                Utils.forceFocus(this);
                selectCategory(getFocusedItem() + 1);
                break;
        }
    }

    /**
     * Scrolls to and marks the position at once but reports the choice only after 200 ms. Each
     * call cancels the pending report, so quick repeated presses notify once, for the last
     * position. Position 0 maps to ALLE_VIDEOS and any other position p to Category.values()[p -
     * 1], so 3 gives values()[2].
     */
    public void selectCategory(final int position) {
        if (position >= Category.values().length || position < 0) return;

        int TIMEOUT_MILLIS = 200;

        smoothScrollToPosition(position);
        setFocusedItem(position);
        mCategoriesHandler.removeCallbacks(mCategoriesRunnable);
        mCategoriesRunnable = new Runnable() {
            @Override
            public void run() {
                if (position == 0) {
                    mCategoryListener.onCategoryChosen(Category.ALLE_VIDEOS);
                } else {
                    mCategoryListener.onCategoryChosen(Category.values()[position - 1]);
                }
            }
        };

        mCategoriesHandler.postDelayed(mCategoriesRunnable, TIMEOUT_MILLIS);
    }

    /**
     * The adapter's selected position is the only record of which item is focused.
     */
    public int getFocusedItem() {
        return mAdapter.getSelectedItemPosition();
    }

    public void setFocusedItem(int position) {
        mAdapter.setSelectedItemPosition(position);
    }

    @Override
    public void onTabClick(int position, String name) {
        mGetTabClickData.onTabClick(position, name);
    }


    public interface CategoryChooseListener {
        public void onCategoryChosen(Category category);
    }
}
