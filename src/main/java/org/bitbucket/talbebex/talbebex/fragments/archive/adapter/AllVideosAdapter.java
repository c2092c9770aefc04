/*
 * Drives the all-videos screen as a vertical list of category rows, each holding its own
 * horizontal list of videos. The constructor builds one VideoArchiveAdapter per category up front.
 * Binding a row reuses that prebuilt child adapter, so the children outlive view recycling. A
 * selection is kept as a row index plus an item index within that row. On bind, only the selected
 * row's child receives the item index. Focus changes on a row are forwarded to the shared
 * DPadNavigator.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive.adapter;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.fragments.archive.ArchiveFragment;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.CategoryItem;
import org.bitbucket.talbebex.talbebex.utils.DPadNavigator;

public class AllVideosAdapter extends RecyclerView.Adapter<AllVideosAdapter.ViewHolder> {
    public static final String TAG = "org.bitbucket.talbebex.talbebex.fragments.archive.adapter.AllVideosAdapter";
    private Context mContext;
    private List<CategoryItem> mCategoryItems;
    private List<VideoArchiveAdapter> mVideoArchiveAdapters;
    /**
     * The row whose child adapter receives mSelectedItem on bind. It defaults to the first
     * category.
     */
    private int mSelectedRow = 0;
    /**
     * An item index inside the selected row. -1 is the value clearSelection passes to mean no
     * item.
     */
    private int mSelectedItem = -1;
    private ArchiveFragment mArchiveFragment;

    public AllVideosAdapter(Context context, List<CategoryItem> categoryItems, ArchiveFragment archiveFragment) {
        mContext = context;
        mCategoryItems = categoryItems;
        mArchiveFragment = archiveFragment;
        initAdapters();
    }

    /**
     * The list is built only here, so its size and order match the category list as it was at
     * construction. onBindViewHolder indexes both lists by the same position. Each child also gets
     * its row index i and this adapter so it can refer back to its row.
     */
    private void initAdapters() {
        mVideoArchiveAdapters = new ArrayList<>();
        Log.d("tv", "mCategoryItems size " + mCategoryItems.size());

        for (int i = 0; i < mCategoryItems.size(); i++) {
            CategoryItem categoryItem = mCategoryItems.get(i);
            VideoArchiveAdapter videoArchiveAdapter = new VideoArchiveAdapter
                    (categoryItem.getVideoItems(), mContext, i, this, mArchiveFragment);
            mVideoArchiveAdapters.add(videoArchiveAdapter);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //All videos screen
        View view = LayoutInflater.from(mContext).inflate(R.layout.archive_all_videos_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CategoryItem categoryItem = mCategoryItems.get(position);
        VideoArchiveAdapter videoArchiveAdapter = mVideoArchiveAdapters.get(position);
        // Only the selected row is told its item. Other rows keep whatever item their child
        // adapter last held.
        if (position == mSelectedRow) {
            videoArchiveAdapter.setSelectedItem(mSelectedItem);
        }

        holder.mCategoryTitle.setText(categoryItem.getCategory());

        // A new horizontal layout manager is made on each bind, because a recycled holder may be
        // showing a different category.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        holder.mCategoryContentRecyclerView.setLayoutManager(layoutManager);

        // A rebound holder keeps the divider it was given first.
        if (holder.mCategoryContentRecyclerView.getItemDecorationCount() == 0) {
            DividerItemDecoration horizontalItemDecorator = new DividerItemDecoration(mContext, LinearLayoutManager.HORIZONTAL);
            holder.mCategoryContentRecyclerView.addItemDecoration(horizontalItemDecorator);
        }
        holder.mCategoryContentRecyclerView.setAdapter(videoArchiveAdapter);
    }

    @Override
    public int getItemCount() {
        return mCategoryItems.size();
    }

    public int getSelectedRow() {
        return mSelectedRow;
    }

    public void setSelectedRow(int mSelectedRow) {

        this.mSelectedRow = mSelectedRow;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(int mSelectedItem) {
        this.mSelectedItem = mSelectedItem;
    }

    /**
     * This resets the child adapter of the current row to no item and rebinds that row.
     * mSelectedRow and mSelectedItem themselves stay as they are.
     */
    void clearSelection() {
        VideoArchiveAdapter adapter = mVideoArchiveAdapters.get(mSelectedRow);
        adapter.setSelectedItem(-1);
        notifyItemChanged(mSelectedRow);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mCategoryTitle;
        private RecyclerView mCategoryContentRecyclerView;

        ViewHolder(View itemView) {
            super(itemView);
            mCategoryTitle = itemView.findViewById(R.id.category_name);
            mCategoryContentRecyclerView = itemView.findViewById(R.id.archive_video_recycler_view);

            // The listener fires on both gaining and losing focus. Either way it sends a synthetic
            // DPAD_CENTER key-up for this row view to DPadNavigator.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
                    DPadNavigator.getInstance().onKeyEvent(keyEvent, view);
                }
            });
        }
    }
}
