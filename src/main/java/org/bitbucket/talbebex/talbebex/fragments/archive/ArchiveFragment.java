/*
 * Runs the archive screen of a remote-controlled video app. ArchivePresenter loads the categories
 * and reports back through showCategories or showError. The screen then shows either one row per
 * category (AllVideosAdapter) or a grid for a single category (VideoArchiveAdapter). Direction
 * keys go through a small state machine in mArchiveElement, which moves a highlight between the
 * category tabs, the rows or grid, and a subcategory grid. The center key either opens a
 * container's videos or checks the connection, resolves the chosen video's link and starts
 * FullScreenActivity. In portrait, tabs and search swap in a separate single-category list.
 * onAttach must run before onCreateView, and most key handling assumes the categories have already
 * arrived.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.activities.FullScreenActivity;
import org.bitbucket.talbebex.talbebex.activities.MainBinder;
import org.bitbucket.talbebex.talbebex.fragments.FragmentNavigationBinder;
import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.archive.adapter.AllVideosAdapter;
import org.bitbucket.talbebex.talbebex.fragments.archive.adapter.CategoryWiseAdapter;
import org.bitbucket.talbebex.talbebex.fragments.archive.adapter.VideoArchiveAdapter;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.ArchiveItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.CategoryItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItemContainer;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.GetTabClickData;
import org.bitbucket.talbebex.talbebex.rest.callbacks.EntityCallback;
import org.bitbucket.talbebex.talbebex.rest.requests.KathTvRequest;
import org.bitbucket.talbebex.talbebex.utils.Constants;
import org.bitbucket.talbebex.talbebex.utils.Utils;
import org.bitbucket.talbebex.talbebex.views.CategoryListView;

/**
 * Receives callbacks from the category tabs, the header, the portrait tabs and the presenter, and
 * keeps every key press and click in one place. The shared fields below tie them together.
 */
public class ArchiveFragment extends Fragment implements FragmentNavigationBinder,
        ArchiveContract.View, PerformHeaderClick, GetTabClickData, CategoryListView.CategoryChooseListener {
    public static final String TAG = ArchiveFragment.class.getName();
    View view;
    /**
     * Starts as CATEGORY, so the first direction keys go to the category tabs until DOWN moves the
     * focus into the videos.
     */
    private ArchiveElement mArchiveElement = ArchiveElement.CATEGORY;
    private Context mContext;
    private MainBinder mMainBinder;
    private CategoryListView mCategoriesView;
    private RecyclerView mAllVideosRecyclerView;
    private AllVideosAdapter mAllVideosAdapter;
    private VideoArchiveAdapter mVideoArchiveAdapter;
    private View mEmptyView;
    private ArchivePresenter mArchivePresenter;
    /**
     * Indexed by row in the all-videos list, by Category.ordinal() for a single category, and by
     * tab position minus one in portrait, so the code relies on the list order matching the
     * Category enum order.
     */
    private List<CategoryItem> mCategories;
    private GridLayoutManager mCenterGridLayoutManager;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * ALLE_VIDEOS selects the row list driven by mAllVideosAdapter; any other value selects the
     * grid driven by mVideoArchiveAdapter, and the key handlers branch on this field.
     */
    private Category mCurrentCategory;
    /**
     * Set when playback is requested, and cleared again in onResume or when the connection check
     * fails.
     */
    private boolean mIsVideoItemClicked = false;
    /**
     * Set on view creation and cleared by the center key; showCategories drops its results while
     * this is false.
     */
    private boolean mIsVisible;
    /**
     * Filled by handleSubcategoryClick before a container's grid replaces the parent view;
     * navigateBack passes them to restoreSelection while mParentCategory is non-null.
     */
    private int mParentSelectedRow;
    private int mParentSelectedPosition;
    private Category mParentCategory = null;
    private List<VideoItem> mSubcategoryVideoItems;
    /**
     * Holds at most one pending row highlight: selectCategoryRow cancels the previous runnable
     * before posting a new one.
     */
    private Handler mControlHandler;
    private Runnable mControlRunnable;
    private RecyclerView mSingleCategoryRecyclerView;
    private List<ArchiveItem> mSingleCategories;


    private RelativeLayout mSearchBarLayout;
    private TextView mSearchBarTv;
    private ImageView mSearchBarCloseIcon;
    private boolean isSearchVisible;
    /**
     * One list instance is reused by every search and handed to mCategoryWiseAdapter, so clearing
     * it also empties what that adapter was given.
     */
    List<ArchiveItem> searchArchiveItemList = new ArrayList<>();
    private LinearLayoutManager mSingleLinearLayoutManager;
    /**
     * navigateBack checks this flag before the parent category, and it is cleared there and when
     * the portrait "all" tab is chosen.
     */
    public boolean isSubCategoryOpen;
    private Resources resources;
    /**
     * Index into mCategories of the portrait tab on display; -1 while the "all" tab (position 0)
     * is shown.
     */
    private int categoryPosition;
    private CategoryWiseAdapter mCategoryWiseAdapter;

    public boolean isVideoItemClicked() {
        return mIsVideoItemClicked;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mMainBinder = (MainBinder) context;
        resources = mContext.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_archive, container, false);

        // The presenter receives this fragment as its view, so loadCategories answers through
        // showCategories or showError.
        mArchivePresenter = new ArchivePresenter(this);

        mCategoriesView = view.findViewById(R.id.archive_category_recycler_view);
        mCategoriesView.setCategoryChooseListener(this, this);
        mAllVideosRecyclerView = view.findViewById(R.id.archive_all_videos_recyclerview);
        mSingleCategoryRecyclerView = view.findViewById(R.id.single_category_rv);
        mSearchBarLayout = view.findViewById(R.id.searchbar_layout);

        mSearchBarTv = view.findViewById(R.id.searchbar_tv);
        mSearchBarCloseIcon = view.findViewById(R.id.searchbar_close_icon);


        // Closing clears the query text and hides the bar; the next header click shows it again,
        // because isSearchVisible is reset here too.
        mSearchBarCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBarTv.setText("");
                isSearchVisible = false;
                mSearchBarLayout.setVisibility(View.GONE);
            }
        });

        // Only the IME search action starts a search and hides the soft keyboard; any other action
        // returns false, so the default editor handling still runs.
        mSearchBarTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }

                return handled;
            }
        });


        // The empty view stays visible until showCategories hides it, and focusFirstItem reads its
        // visibility to decide where focus goes.
        mEmptyView = view.findViewById(R.id.archive_empty_view);
        mIsVisible = true;
        mEmptyView.setVisibility(View.VISIBLE);

        mArchivePresenter.loadCategories();

        // The default ALLE_VIDEOS makes the first DOWN key enter the row list, which
        // setupCategoryViews builds once the categories arrive.
        mCurrentCategory = Category.ALLE_VIDEOS;


        return view;
    }

    @Override
    public void onResume() {
        // Clears the playback flag each time the fragment resumes, so a later center key can start
        // playback again.
        super.onResume();
        mIsVideoItemClicked = false;
    }

    @Override
    public void focusFirstItem() {
        // While the empty view is showing, the focus returns to the headers; otherwise it goes to
        // the remembered category.
        if (mEmptyView != null) {
            if (mEmptyView.getVisibility() == View.VISIBLE)
                mMainBinder.returnToHeaders();
            else focusCategory(mCategoriesView.getFocusedItem());
        }

    }

    /**
     * Header clicks are routed back to this fragment, where onHeaderClick toggles the search bar.
     */
    public PerformHeaderClick getHeaderClickHandler() {
        return this;
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    /**
     * The empty view stays, as no categories came; a timed alert tells why.
     */
    @Override
    public void showError(final String errorMessage) {
        // runOnUiThread lets the presenter report the error from any thread while the alert is
        // still built on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showTimedAlert(mContext, getString(R.string.error), errorMessage);
            }
        });
    }

    @Override
    public void showCategories(List<CategoryItem> categories) {
        if (mIsVisible) {
            mCategories = categories;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupCategoryViews();
                    Utils.forceFocus(mCategoriesView);
                    // The empty view stays visible from creation until the first categories are
                    // shown; focusFirstItem uses it to tell whether loading is still in progress.
                    mEmptyView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Builds fresh layout managers and adapters for both the portrait single-category list and the
     * all-videos row list, replacing any grid manager set earlier. It runs when categories first
     * arrive and whenever ALLE_VIDEOS is chosen again.
     */
    public void setupCategoryViews() {

        mSingleLinearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        mSingleCategoryRecyclerView.setLayoutManager(mSingleLinearLayoutManager);


        mCategoryWiseAdapter = new CategoryWiseAdapter(mContext, mSingleCategories, this);
        mSingleCategoryRecyclerView.setAdapter(mCategoryWiseAdapter);

        mLinearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        mAllVideosRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAllVideosAdapter = new AllVideosAdapter(getContext(), mCategories, this);

        mAllVideosRecyclerView.setAdapter(mAllVideosAdapter);

    }

    /**
     * Switches the shared recycler view to a grid whose column count comes from
     * Utils.getSpanCount, and binds the chosen category's items by its ordinal. Selection -1
     * leaves every cell unhighlighted until DOWN selects cell 0.
     */
    public void showCategoryVideos(final Category category) {
        mCenterGridLayoutManager = new GridLayoutManager(getContext(),
                Utils.getSpanCount(mContext), GridLayoutManager.VERTICAL, false);
        mAllVideosRecyclerView.setLayoutManager(mCenterGridLayoutManager);
        List<ArchiveItem> videoItems = mCategories.get(category.ordinal()).getVideoItems();
        mVideoArchiveAdapter = new VideoArchiveAdapter(videoItems, getContext(), this);
        mVideoArchiveAdapter.setSelectedItem(-1);
        mAllVideosRecyclerView.setAdapter(mVideoArchiveAdapter);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Unlike the category grid, the subcategory grid starts with cell 0 selected and puts the key
     * handling into SUBCATEGORY mode. The raw List cast lets the VideoItem list pass to an adapter
     * built on ArchiveItem.
     */
    public void showSubcategoryVideos(List<VideoItem> videoItems) {
        mCenterGridLayoutManager = new GridLayoutManager(getContext(),
                Utils.getSpanCount(mContext), GridLayoutManager.VERTICAL, false);
        mAllVideosRecyclerView.setLayoutManager(mCenterGridLayoutManager);
        mVideoArchiveAdapter = new VideoArchiveAdapter((List) videoItems, getContext(), this);
        mVideoArchiveAdapter.setSelectedItem(0);
        mAllVideosRecyclerView.setAdapter(mVideoArchiveAdapter);

        setArchiveElement(ArchiveElement.SUBCATEGORY);

    }

    @Override
    public void onDirectionKey(final int direction) {
        // Key presses go to the tabs while the state is CATEGORY; in VIDEOS and SUBCATEGORY they
        // go to handleVideoKey.
        if (mArchiveElement == ArchiveElement.CATEGORY) {
            handleCategoryKey(direction);
        } else {
            handleVideoKey(direction);
        }
    }

    private void handleCategoryKey(final int direction) {
        // A category without videos keeps the focus on its tab.
        if (direction == Constants.Direction.DOWN && mCurrentCategory != Category.ALLE_VIDEOS && mVideoArchiveAdapter.getItemCount() == 0) {
            return;
        }
        // DOWN moves focus into the videos. For the row list, row 0 is highlighted 100 ms later,
        // because highlightRow silently skips a row whose view holder is not yet available.
        if (direction == Constants.Direction.DOWN) {
            Utils.forceFocus(mAllVideosRecyclerView);
            mArchiveElement = ArchiveElement.VIDEOS;
            if (mCurrentCategory == Category.ALLE_VIDEOS) {
                mAllVideosRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectCategoryRow(0);
                    }
                }, 100);
            } else {
                // In the grid, the first cell is selected and painted btn_default directly through
                // its view holder.
                mVideoArchiveAdapter.setSelectedItem(0);
                mAllVideosRecyclerView.findViewHolderForAdapterPosition(mVideoArchiveAdapter.getSelectedItem()).itemView.findViewById(R.id.archive_video_item_layout)
                        .setBackgroundColor(ContextCompat.getColor(mContext, R.color.btn_default));
            }

        } else if (direction == Constants.Direction.UP) {
            // UP leaves the archive for the app headers; LEFT and RIGHT go to the category tabs to
            // change tab.
            mMainBinder.returnToHeaders();
        } else
            mCategoriesView.handleDirection(direction);
    }

    /**
     * Moves the highlight inside the rows or grids without wrapping. In a grid, selection indices
     * are row-major, so LEFT and RIGHT step by one and UP and DOWN step by the span. In the row
     * list, LEFT and RIGHT move inside the selected row and UP and DOWN change the row.
     */
    private void handleVideoKey(final int direction) {
        int selected;
        switch (direction) {
            case Constants.Direction.RIGHT:
                switch (mArchiveElement) {
                    case SUBCATEGORY:
                        selected = mVideoArchiveAdapter.getSelectedItem();
                        // RIGHT stops at the last index, and at the end of a grid row it continues
                        // to the first cell of the next row.
                        if (selected + 1 <= getSubcategoryVideoItems().size() - 1) {
                            moveSelection(selected + 1, mVideoArchiveAdapter, selected);
                        }
                        break;
                    case VIDEOS:
                        if (mCurrentCategory == Category.ALLE_VIDEOS) {
                            selected = mAllVideosAdapter.getSelectedItem();
                            // The right bound is the size of the selected row's own video list,
                            // because rows can differ in length.
                            if (selected < mCategories.get(mAllVideosAdapter.getSelectedRow()).getVideoItems().size() - 1) {
                                selected++;
                                selectVideoInRow(selected);
                            }
                        } else {
                            selected = mVideoArchiveAdapter.getSelectedItem();
                            if (selected + 1 <= mCategories.get(mCurrentCategory.ordinal()).getVideoItems().size() - 1) {
                                moveSelection(selected + 1, mVideoArchiveAdapter, selected);
                            }
                        }
                        break;
                }
                break;
            case Constants.Direction.LEFT:
                switch (mArchiveElement) {
                    case SUBCATEGORY:
                        selected = mVideoArchiveAdapter.getSelectedItem();
                        if (selected - 1 >= 0) {
                            moveSelection(selected - 1, mVideoArchiveAdapter, selected);
                        }
                        break;
                    case VIDEOS:
                        if (mCurrentCategory == Category.ALLE_VIDEOS) {
                            selected = mAllVideosAdapter.getSelectedItem();
                            if (selected - 1 >= 0) {
                                selected--;
                                selectVideoInRow(selected);
                            }
                        } else {
                            selected = mVideoArchiveAdapter.getSelectedItem();
                            if (selected - 1 >= 0) {
                                moveSelection(selected - 1, mVideoArchiveAdapter, selected);
                            }
                        }
                        break;
                }
                break;
            case Constants.Direction.DOWN:
                switch (mArchiveElement) {
                    case SUBCATEGORY:
                        selected = mVideoArchiveAdapter.getSelectedItem();
                        // DOWN moves only when a full row of cells lies below. With span 4 and 10
                        // items: from 5, 5+3=8 < 9, so it moves to 9; from 6, 9 < 9 fails and the
                        // selection stays.
                        if (selected + Utils.getSpanCount(mContext) - 1 < getSubcategoryVideoItems().size() - 1) {
                            moveSelection(selected + Utils.getSpanCount(mContext), mVideoArchiveAdapter, selected);
                        }

                        break;
                    case VIDEOS:
                        if (mCurrentCategory == Category.ALLE_VIDEOS) {
                            // In the row list, DOWN changes the row and selectCategoryRow puts the
                            // selection on that row's first video.
                            selected = mAllVideosAdapter.getSelectedRow();
                            if (selected < mCategories.size() - 1) {
                                selected++;
                                selectCategoryRow(selected);
                            }
                        } else {
                            selected = mVideoArchiveAdapter.getSelectedItem();
                            if (selected + Utils.getSpanCount(mContext) - 1 < mCategories.get(mCurrentCategory.ordinal()).getVideoItems().size() - 1) {
                                moveSelection(selected + Utils.getSpanCount(mContext), mVideoArchiveAdapter, selected);
                            }
                        }
                        break;
                }
                break;
            case Constants.Direction.UP:
                switch (mArchiveElement) {
                    case SUBCATEGORY:

                        selected = mVideoArchiveAdapter.getSelectedItem();
                        // Any cell past the first grid row moves up by the span (span 4: 6 goes to
                        // 2). A cell in the first row hands focus back to the category tabs and
                        // switches the state to CATEGORY.
                        if (selected > Utils.getSpanCount(mContext) - 1) {
                            moveSelection(selected - Utils.getSpanCount(mContext), mVideoArchiveAdapter, selected);
                        } else {
                            Utils.forceFocus(mCategoriesView);
                            focusCategory(mCategoriesView.getFocusedItem());
                            mArchiveElement = ArchiveElement.CATEGORY;
                        }

                        break;
                    case VIDEOS:
                        if (mCurrentCategory == Category.ALLE_VIDEOS) {
                            // UP from row 0 leaves the rows for the tabs; from any other row it
                            // moves to the row above.
                            if (mAllVideosAdapter.getSelectedRow() != 0) {
                                selected = mAllVideosAdapter.getSelectedRow();
                                selectCategoryRow(selected - 1);

                            } else {
                                Utils.forceFocus(mCategoriesView);
                                focusCategory(mCategoriesView.getFocusedItem());
                                mArchiveElement = ArchiveElement.CATEGORY;
                            }
                        } else {
                            selected = mVideoArchiveAdapter.getSelectedItem();
                            if (selected > Utils.getSpanCount(mContext) - 1) {
                                moveSelection(selected - Utils.getSpanCount(mContext), mVideoArchiveAdapter, selected);
                            } else {
                                Utils.forceFocus(mCategoriesView);
                                focusCategory(mCategoriesView.getFocusedItem());
                                mArchiveElement = ArchiveElement.CATEGORY;
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Clears the previous cell's background, paints the new one and scrolls it into view with a 1
     * px offset. Both cells must have view holders at that moment. When previous and new are the
     * same index, as in restoreSelection, the cell is cleared and then painted, so it ends up
     * highlighted.
     */
    private void moveSelection(int selected, VideoArchiveAdapter adapter, int previousItem) {
        mAllVideosRecyclerView.findViewHolderForAdapterPosition(previousItem).itemView.findViewById(R.id.archive_video_item_layout)
                .setBackgroundColor(Color.TRANSPARENT);
        adapter.setSelectedItem(selected);
        mAllVideosRecyclerView.findViewHolderForAdapterPosition(adapter.getSelectedItem()).itemView.findViewById(R.id.archive_video_item_layout)
                .setBackgroundColor(ContextCompat.getColor(mContext, R.color.btn_default));
        // The scroll bound comes from the category list in VIDEOS mode and from the subcategory
        // list in SUBCATEGORY mode.
        if (mArchiveElement == ArchiveElement.VIDEOS) {
            scrollToVideo(selected);
        } else if (mArchiveElement == ArchiveElement.SUBCATEGORY) {
            scrollToSubcategoryVideo(selected);
        }
    }

    /**
     * Keeps the outer adapter and the selected row's nested adapter on the same index, scrolls the
     * row to it, and then rebinds every cell of that row.
     */
    private void selectVideoInRow(int position) {
        mAllVideosAdapter.setSelectedItem(position);
        RecyclerView rv = mAllVideosRecyclerView.findViewHolderForAdapterPosition(mAllVideosAdapter.getSelectedRow()).
                itemView.findViewById(R.id.archive_video_recycler_view);
        VideoArchiveAdapter adapter = (VideoArchiveAdapter) rv.getAdapter();
        adapter.setSelectedItem(position);
        rv.scrollToPosition(position);
        adapter.notifyDataSetChanged();

    }

    /**
     * Rows outside 0..size-1 return false with nothing changed. Otherwise the old row is cleared,
     * the selection moves to the new row's first video, and the list scrolls that row to the top.
     * The highlight is posted 50 ms later and any earlier pending highlight is cancelled, so fast
     * presses end on the last row only.
     */
    private boolean selectCategoryRow(final int row) {
        if (row >= 0 && row <= mCategories.size() - 1) {
            highlightRow(mAllVideosAdapter.getSelectedRow(), false);
            mAllVideosAdapter.setSelectedRow(row);
            mAllVideosAdapter.setSelectedItem(0);
            scrollToCategory(row);
            if (mControlHandler == null)
                mControlHandler = new Handler();
            mControlHandler.removeCallbacks(mControlRunnable);
            mControlRunnable = new Runnable() {
                @Override
                public void run() {
                    highlightRow(row, true);
                }
            };
            mControlHandler.postDelayed(mControlRunnable, 50);
            return true;
        }
        return false;
    }

    /**
     * Scrolls the row's nested list back to its start and paints or clears its first cell. A row
     * without a view holder is skipped. If a lookup inside the row throws NullPointerException,
     * for example when cell 0 is not laid out yet, the nested adapter is rebound instead and a
     * second failure is swallowed.
     */
    private void highlightRow(int row, boolean highlighted) {
        try {
            RecyclerView.ViewHolder vh = mAllVideosRecyclerView.findViewHolderForAdapterPosition(row);

            if (vh == null)
                return;

            RecyclerView videoArchiveRecyclerView = vh.itemView.findViewById(R.id.archive_video_recycler_view);
            videoArchiveRecyclerView.scrollToPosition(0);
            videoArchiveRecyclerView.findViewHolderForAdapterPosition(0).itemView.setBackgroundColor(highlighted ? ContextCompat.getColor(getContext(), R.color.btn_default) : Color.TRANSPARENT);
        } catch (NullPointerException s) {
            try {
                RecyclerView.ViewHolder vh = mAllVideosRecyclerView.findViewHolderForAdapterPosition(row);

                if (vh == null)
                    return;
                RecyclerView videoArchiveRecyclerView = vh.itemView.findViewById(R.id.archive_video_recycler_view);
                RecyclerView.Adapter adapter = videoArchiveRecyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } catch (NullPointerException s1) {
            }
        }
    }

    public void setArchiveElement(ArchiveElement archiveElement) {
        mArchiveElement = archiveElement;
    }

    /**
     * Rebuilds the view for the category through onCategoryChosen, which also clears
     * mParentCategory, so a second back press returns false. In the row list, the item argument is
     * not applied and selectCategoryRow starts at the row's first video. In the grid, the cell is
     * scrolled to the top and painted 200 ms later, once its view holder can exist, if the index
     * is still inside the category.
     */
    public void restoreSelection(final Category category, final int row, final int item) {
        onCategoryChosen(category);
        mArchiveElement = ArchiveElement.VIDEOS;
        if (mCurrentCategory == Category.ALLE_VIDEOS) {
            selectCategoryRow(row);
        } else {
            final VideoArchiveAdapter adapter = mVideoArchiveAdapter;
            adapter.setSelectedItem(item);
            final int focusedItem = adapter.getSelectedItem();
            mCenterGridLayoutManager.scrollToPositionWithOffset(item, 0);
            mAllVideosRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (focusedItem < mCategories.get(category.ordinal()).getVideoItems().size()) {
                        moveSelection(item, adapter, item);
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onCategoryChosen(Category category) {
        mParentCategory = null;
        mCurrentCategory = category;
        if (category == Category.ALLE_VIDEOS) {
            setupCategoryViews();
        } else {
            showCategoryVideos(category);
        }
    }

    private void handleSubcategoryClick(VideoItemContainer item) {
        Log.d("tv", "handleSubcategoryClick");
        // The parent category and its selection are saved before the grid is replaced, so
        // navigateBack can restore them.
        mParentCategory = mCurrentCategory;
        if (mAllVideosAdapter != null)
            mParentSelectedRow = mAllVideosAdapter.getSelectedRow();
        if (mVideoArchiveAdapter != null)
            mParentSelectedPosition = mVideoArchiveAdapter.getSelectedItem();
        setArchiveElement(ArchiveElement.SUBCATEGORY);
        List<VideoItem> videos = item.getVideoItems();
        showSubcategoryVideos(videos);
        setSubcategoryVideoItems(videos);
    }

    private void focusCategory(int position) {
        mCategoriesView.selectCategory(position);
    }

    /**
     * Ignores indices outside mCategories, then scrolls so the row's top meets the list's top.
     */
    private void scrollToCategory(int position) {
        if (position < mCategories.size() && position >= 0) {
            mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * The 1 px offset matches the subcategory scroll, and indices beyond the current category's
     * items are ignored.
     */
    private void scrollToVideo(int position) {
        if (position < mCategories.get(mCurrentCategory.ordinal()).getVideoItems().size() && position >= 0) {
            mCenterGridLayoutManager.scrollToPositionWithOffset(position, 1);
        }
    }

    private void scrollToSubcategoryVideo(int position) {
        if (position < getSubcategoryVideoItems().size() && position >= 0) {
            mCenterGridLayoutManager.scrollToPositionWithOffset(position, 1);
        }
    }

    /**
     * Clears mIsVisible, so category results that arrive later are dropped. In CATEGORY it
     * reselects the focused tab. In VIDEOS the selected item is a container or a video: a
     * container opens its videos in the subcategory grid, and a video starts playback. In
     * SUBCATEGORY the selected video of the open container is played.
     */
    @Override
    public void onCenterKey(View focusedView) {
        mIsVisible = false;
        Log.d("tv", "mArchiveElement " + mArchiveElement);
        switch (mArchiveElement) {
            case CATEGORY:
                focusCategory(mCategoriesView.getFocusedItem());
                break;
            case VIDEOS:
                Log.e("myTag", "Category " + mAllVideosAdapter + " mCategories " + mCurrentCategory);
                int selectedRow = mAllVideosAdapter.getSelectedRow();
                ArchiveItem item;
                // A single-category grid takes its selection from mVideoArchiveAdapter; the row
                // list takes it from mAllVideosAdapter within the selected row.
                if (mCurrentCategory != Category.ALLE_VIDEOS) {
                    List<ArchiveItem> list = mCategories.get(mCurrentCategory.ordinal()).getVideoItems();
                    int itemPosition = mVideoArchiveAdapter.getSelectedItem();
                    Log.d("tv", "itemPosition " + itemPosition);
                    item = list.get(itemPosition);
                    if (item instanceof VideoItemContainer) {
                        handleSubcategoryClick((VideoItemContainer) item);
                    } else if (item instanceof VideoItem) {
                        Log.e(TAG, "performViewClick: ");
                        requestAndPlay(mCategories.get(mCurrentCategory.ordinal()).getVideoItems(),
                                itemPosition, selectedRow);
                    }
                } else {
                    List<ArchiveItem> list = mCategories.get(selectedRow).getVideoItems();
                    int itemPosition = mAllVideosAdapter.getSelectedItem();
                    // An empty row has no video to open.
                    if (itemPosition >= list.size())
                        break;
                    item = list.get(itemPosition);
                    if (item instanceof VideoItemContainer) {
                        handleSubcategoryClick((VideoItemContainer) item);
                        Log.e(TAG, "performViewClick else: " + getSubcategoryVideoItems().size());
                    } else if (item instanceof VideoItem) {
                        requestAndPlay(mCategories.get(mAllVideosAdapter.getSelectedRow()).getVideoItems(),
                                itemPosition, selectedRow);
                    }
                }
                break;
            case SUBCATEGORY:
                // Subcategory lists hold only VideoItem, so the selection index needs no
                // adjustment before playback.
                requestAndPlay((List) mSubcategoryVideoItems, mVideoArchiveAdapter.getSelectedItem(), 0);
                break;
        }

    }

    public boolean isSubcategoryActive() {
        return mArchiveElement.equals(ArchiveElement.SUBCATEGORY);
    }

    private List<VideoItem> getSubcategoryVideoItems() {
        return mSubcategoryVideoItems;
    }

    private void setSubcategoryVideoItems(List<VideoItem> subcategoryVideoItems) {
        mSubcategoryVideoItems = subcategoryVideoItems;
    }

    /**
     * Copies the list without containers, so the player gets videos only. Walking backwards keeps
     * the indices not yet visited stable, and each container removed before the chosen index moves
     * it down by one. Example: [C, V1, C, V2] with index 3 removes index 2 (index becomes 2) and
     * then index 0 (becomes 1), giving [V1, V2] and index 1, which is still V2. A passed
     * connection check resolves that one video's link before the full-screen player opens.
     */
    private void requestAndPlay(List<ArchiveItem> videoItems, int itemPosition, int categoryPosition) {
        mIsVideoItemClicked = true;
        final List<ArchiveItem> playableItems = new ArrayList<>(videoItems);
        for (int i = playableItems.size() - 1; i >= 0; --i) {
            if (playableItems.get(i) instanceof VideoItemContainer) {
                playableItems.remove(i);
                if (i < itemPosition)
                    --itemPosition;
            }
        }
        final int finalItemPosition = itemPosition;
        Utils.checkInternetConnection(new RequestStateCallback() {
            @Override
            public void onSuccess(Object object) {
                KathTvRequest request = new KathTvRequest();
                request.resolveVideoLinks(Collections.singletonList((VideoItem) playableItems.get(finalItemPosition)),
                        0, new EntityCallback<List<VideoItem>>() {
                            @Override
                            public void onResult(List<VideoItem> items) {
                                openFullScreen((List) playableItems, finalItemPosition);
                            }
                        });
            }

            @Override
            public void onFailure(String message) {
                // A failed check clears the flag set at the top of this method and shows the
                // connection alert.
                mIsVideoItemClicked = false;
                Utils.showTimedAlert(mContext, getString(R.string.error_internet_connection_title),
                        getString(R.string.error_internet_connection_message));
            }
        }, mContext);

    }

    /**
     * The videos travel as a parcelable array list in the intent extras, together with the start
     * index into that list.
     */
    private void openFullScreen(List<VideoItem> item, int position) {
        Intent videoIntent = new Intent(getActivity(), FullScreenActivity.class);
        Bundle args = new Bundle();

        args.putParcelableArrayList(FullScreenActivity.ARCHIVE_VIDEOS, new ArrayList<>(item));
        args.putInt(FullScreenActivity.ARCHIVE_PLAY_POSITION, position);
        videoIntent.putExtras(args);

        getActivity().startActivity(videoIntent);
    }

    /**
     * Returns true when the back press was consumed. First it leaves the portrait subcategory view
     * by reloading the list for categoryPosition; otherwise it returns to the saved parent
     * category. False means there is nothing to go back to here.
     */
    public boolean navigateBack() {

        if (isSubCategoryOpen) {
            isSubCategoryOpen = false;
            mSingleCategoryRecyclerView.setVisibility(View.VISIBLE);
            mAllVideosRecyclerView.setVisibility(View.GONE);
            mSingleCategories = mCategories.get(categoryPosition).getVideoItems();
            mCategoryWiseAdapter.setVideos(mCategories.get(categoryPosition).getVideoItems());
            return true;
        }


        if (mParentCategory != null) {
            restoreSelection(mParentCategory, mParentSelectedRow, mParentSelectedPosition);
            return true;
        } else
            return false;
    }

    /**
     * CATEGORY means the tabs have focus, VIDEOS the rows or a category grid, and SUBCATEGORY a
     * container's grid.
     */
    public enum ArchiveElement {
        CATEGORY, VIDEOS, SUBCATEGORY
    }

    /**
     * Acts only in portrait. Tab 0 shows the all-videos rows; tab n shows mCategories[n-1] in the
     * single-category list, so tab 2 sets categoryPosition to 1.
     */
    @Override
    public void onTabClick(int position, String title) {
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (position == 0) {
                isSubCategoryOpen = false;
                categoryPosition = -1;
                mAllVideosRecyclerView.setVisibility(View.VISIBLE);
                mSingleCategoryRecyclerView.setVisibility(View.GONE);
            } else {
                mSingleCategoryRecyclerView.setVisibility(View.VISIBLE);
                mAllVideosRecyclerView.setVisibility(View.GONE);
                Log.e("categories -- ", mCategories.get(position - 1).toString()
                        + "position " + position);
                mSingleCategories = mCategories.get(position - 1).getVideoItems();
                mCategoryWiseAdapter.setVideos(mCategories.get(position - 1).getVideoItems());
                categoryPosition = position - 1;
            }
        }
    }

    @Override
    public void onHeaderClick() {
        // Toggles the search bar's visibility with each header click.
        isSearchVisible = !isSearchVisible;
        mSearchBarLayout.setVisibility(isSearchVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Matches every category's item titles, containers included, against the query as a
     * case-insensitive substring; an empty query is contained in every title, so every item
     * matches. In portrait, the single list is shown and bound to the cleared list before filling.
     * Any match rebinds the adapter to the results; no match shows a popup.
     */
    private void performSearch() {
        searchArchiveItemList.clear();
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mSingleCategoryRecyclerView.setVisibility(View.GONE);
            mSingleCategoryRecyclerView.setVisibility(View.VISIBLE);
            mAllVideosRecyclerView.setVisibility(View.GONE);
            mCategoryWiseAdapter.setVideos(searchArchiveItemList);
        }
        for (CategoryItem category : mCategories) {
            for (ArchiveItem archiveItem : category.getVideoItems()) {
                if (archiveItem.getTitle().toLowerCase().contains(
                        mSearchBarTv.getText().toString().toLowerCase())) {
                    Log.e("afterSearch", "Test " + archiveItem);
                    searchArchiveItemList.add(archiveItem);
                }
            }
        }
        if (searchArchiveItemList.size() > 0) {
            mCategoryWiseAdapter.setVideos(searchArchiveItemList);
        } else {
            Utils.showPopup(view, "Something went wrong",
                    "Video not found", "", false, false);
        }
    }

}
