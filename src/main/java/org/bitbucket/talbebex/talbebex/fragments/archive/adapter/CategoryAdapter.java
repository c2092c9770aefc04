/*
 * Shows the archive categories as a list of tabs and tracks which one is selected. Position 0
 * always shows ALLE_VIDEOS. Each later position p shows Category.values()[p-1]. On a television
 * the selected tab only changes text colour. On other devices, binding the selected tab also gives
 * it a rounded background and reports it through GetTabClickData. A tap on any tab moves the
 * selection.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.fragments.archive.Category;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.GetTabClickData;
import org.bitbucket.talbebex.talbebex.utils.Utils;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    public static final String TAG = "org.bitbucket.talbebex.talbebex.fragments.archive.adapter.CategoryAdapter";
    private Category[] mCategories;
    private Context mContext;
    /**
     * Starts at 0, the ALLE_VIDEOS tab, so that tab is the one reported when the list is first
     * bound off a television.
     */
    private int mSelectedItemPosition = 0;
    private LinearLayoutManager mLinearLayoutManager;
    private GetTabClickData mGetTabClickData;

    public CategoryAdapter(Context context, GetTabClickData mGetTabClickData) {
        mCategories = Category.values();
        mContext = context;
        this.mGetTabClickData = mGetTabClickData;
    }

    @Override
    public int getItemCount() {
        return mCategories.length;
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.archive_category_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With ten constants, getItemCount is 10. Positions 1 to 9 show values()[0] to
        // values()[8], DOKUMENTATION through GEBET, and ALLE_VIDEOS appears only here.
        if (position == 0) {
            holder.mCategoryTitle.setText(Category.ALLE_VIDEOS.getCategoryResId());
        } else {
            holder.mCategoryTitle.setText(mCategories[position - 1].getCategoryResId());
        }

        // The selected state lets the row's background react to the selection on every device.
        holder.itemView.setSelected(mSelectedItemPosition == position);
        if (Utils.isTelevision(mContext)) {
            if (mSelectedItemPosition == position) {
                holder.mCategoryTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                holder.mCategoryTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }
        } else {
            // Off a television, binding the selected tab calls onTabClick with its position and
            // label text. The callback therefore runs each time that row is rebound, not only when
            // it is tapped.
            if (mSelectedItemPosition == position) {
                if (position == 0) {
                    mGetTabClickData.onTabClick(position, mContext.getString(Category.ALLE_VIDEOS.getCategoryResId()));
                } else {
                    mGetTabClickData.onTabClick(position, mContext.getString(mCategories[position - 1].getCategoryResId()));
                }
                holder.mCategoryTitle.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_corner));
                holder.mCategoryTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                holder.mCategoryTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                holder.mCategoryTitle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }
        }


    }

    /**
     * The old row is rebound first so it loses its highlight, then the new one gains it. If the
     * position is unchanged, the same row is simply rebound twice.
     */
    public void setSelectedItemPosition(int position) {
        notifyItemChanged(mSelectedItemPosition);
        mSelectedItemPosition = position;
        notifyItemChanged(mSelectedItemPosition);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mCategoryTitle;
        private RelativeLayout mUnderline;

        ViewHolder(View view) {
            super(view);
            mCategoryTitle = view.findViewById(R.id.archive_category_title);
            // On a television mUnderline stays null.
            if (!Utils.isTelevision(mContext)) {
                mUnderline = view.findViewById(R.id.llCategoryUnderline);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItemPosition(getAdapterPosition());

                }
            });
        }
    }
}
