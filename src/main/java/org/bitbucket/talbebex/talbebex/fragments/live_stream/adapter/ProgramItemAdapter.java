/*
 * Turns a list of program entries into an expandable RecyclerView, where each parent row shows a
 * start time and title with an expand arrow and its single child row shows the description.
 * Binding a parent row highlights it when its position equals mSelectedPosition and highlighting
 * is on, and stores that holder in mCurrentParentViewHolder so callers can read it or click it
 * later. setSelectedPosition rebinds the old and new rows so the highlight moves. Tapping a parent
 * row in portrait opens a popup with the time, title and description saved at bind time. In any
 * other orientation it makes that row current and forwards a center-key release to DPadNavigator.
 */
package org.bitbucket.talbebex.talbebex.fragments.live_stream.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.bitbucket.talbebex.talbebex.utils.Constants;
import org.bitbucket.talbebex.talbebex.utils.DPadNavigator;
import org.bitbucket.talbebex.talbebex.utils.Utils;

public class ProgramItemAdapter extends ExpandableRecyclerAdapter<ParentViewHolder, ChildViewHolder> {
    final String TAG = "tv";
    private LayoutInflater mLayoutInflater;
    /**
     * Holder of the last highlighted row, or of the last row tapped outside portrait; null until
     * one of those happens.
     */
    private ParentViewHolder mCurrentParentViewHolder;
    private Context mContext;
    private Resources resources;
    /**
     * Compared with the position handed to onBindParentViewHolder; starts at 0, the first row.
     */
    private int mSelectedPosition = 0;
    /**
     * False by default, so no row is highlighted until setNeedItemHighLight(true); the value is
     * read only when a parent row is bound.
     */
    private boolean mNeedItemHighLight;

    public ProgramItemAdapter(List<? extends ParentListItem> parentItemList, Context context) {
        super(parentItemList);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        resources = mContext.getResources();
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false: the parent only supplies layout params, and the RecyclerView
        // attaches the view itself.
        View view = mLayoutInflater.inflate(R.layout.program_list_parent_item, viewGroup, false);
        return new ProgramItemParentViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View view = mLayoutInflater.inflate(R.layout.program_list_child_item, viewGroup, false);
        return new ProgramItemChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder parentViewHolder, int position, ParentListItem parentItem) {
        ProgramItemParentViewHolder viewHolder = ((ProgramItemParentViewHolder) parentViewHolder);
        // Passing the holder's expansion state lets bind hide the arrow while the row is expanded.
        viewHolder.bind((ProgramItem) parentItem, viewHolder.isExpanded());
        // Both branches set a background because holders are recycled; without the transparent
        // reset, a reused holder would keep the highlight from an earlier row.
        if (mSelectedPosition == position && mNeedItemHighLight) {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.schedule_selected_item_color));
            // The holder is recorded only for the highlighted row, so clickCurrentParentViewHolder
            // acts on the row the user sees as selected.
            mCurrentParentViewHolder = viewHolder;
        } else {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int position, Object description) {
        ((ProgramItemChildViewHolder) childViewHolder).setDescription((String) description);
    }

    public void setNeedItemHighLight(Boolean needHighLight) {
        mNeedItemHighLight = needHighLight;
    }

    /**
     * Notifies the old index before the assignment and with the new index after it. The order
     * matters because mSelectedPosition changes between the two calls.
     */
    public void setSelectedPosition(int position) {
        notifyItemChanged(mSelectedPosition);
        mSelectedPosition = position;
        notifyItemChanged(mSelectedPosition);
    }

    /**
     * Loads both fonts from assets on every call; it runs once per created parent holder, not per
     * bind.
     */
    private void applyTypefaces(TextView time, TextView title) {
        Typeface roboto_bold = Typeface.createFromAsset(mContext.getAssets(), Constants.Font.ROBOTO_BOLD);
        time.setTypeface(roboto_bold);
        Typeface roboto_regular = Typeface.createFromAsset(mContext.getAssets(), Constants.Font.ROBOTO);
        title.setTypeface(roboto_regular);
    }

    public ParentViewHolder getCurrentParentViewHolder() {
        return mCurrentParentViewHolder;
    }

    /**
     * Does nothing while no row has been highlighted or tapped, because the field is still null.
     */
    public void clickCurrentParentViewHolder() {
        if (mCurrentParentViewHolder != null) {
            mCurrentParentViewHolder.itemView.performClick();
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    private class ProgramItemParentViewHolder extends ParentViewHolder {
        /**
         * Copies of the bound item's text, kept so the click listener can fill the popup without
         * going back to the list.
         */
        String tTime;
        String tDescription;
        String tTitle;
        private TextView mTime;
        private TextView mTitle;
        private ImageView mArrowExpand;
        private LinearLayout mParentLayout;

        private ProgramItemParentViewHolder(View itemView) {
            super(itemView);
            mParentLayout = (LinearLayout) itemView.findViewById(R.id.llParent);
            mTime = (TextView) itemView.findViewById(R.id.tvProgTime);
            mTitle = (TextView) itemView.findViewById(R.id.tvProgName);
            mArrowExpand = (ImageView) itemView.findViewById(R.id.btnArrowExpand);
            applyTypefaces(mTime, mTitle);
            mParentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Orientation is read when the click happens, so after a rotation the same row
                    // behaves differently without being rebound.
                    int orientation = resources.getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Utils.showPopup(v, tTime, tTitle, tDescription,
                                true, false);
                    } else {
                        // Sets this row as current before forwarding a center-key release for view
                        // v to the navigator.
                        mCurrentParentViewHolder = ProgramItemParentViewHolder.this;
                        DPadNavigator.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER), v);
                    }
                }
            });
        }

        private void bind(ProgramItem programItem, boolean isExpanded) {
            mTime.setText(programItem.getTime());
            mTitle.setText(programItem.getTitle());
            tTime = programItem.getTime();
            tTitle = programItem.getTitle();
            tDescription = programItem.getDescription();
            // INVISIBLE keeps the arrow's space, so the title does not shift when the row expands
            // or collapses.
            if (isExpanded)
                mArrowExpand.setVisibility(View.INVISIBLE);
            else
                mArrowExpand.setVisibility(View.VISIBLE);
        }
    }

    private class ProgramItemChildViewHolder extends ChildViewHolder {
        private TextView mDescription;

        private ProgramItemChildViewHolder(View itemView) {
            super(itemView);
            mDescription = ((TextView) itemView.findViewById(R.id.tvProgDescription));
        }

        private void setDescription(String description) {
            // A null or empty description shows the placeholder string resource.
            if (TextUtils.isEmpty(description)) {
                mDescription.setText(R.string.live_stream_no_description);
            } else {
                mDescription.setText(description);
            }
        }
    }
}
