/*
 * Shows the schedule's days as a horizontal list, one row per ProgramItem, labelled from that
 * item's start time as yesterday, today, tomorrow or a plain date. mSelectedDate holds the chosen
 * day. A row click or setSelectedDate rebinds both the old and the new row, and binding the
 * selected row does several things: it tells TvScheduleFragment that the dates list holds focus
 * and sends it a center action, delayed on TV or as a synthetic D-pad key elsewhere. mNeedFocus
 * decides whether the selected row is drawn as selected. On TV that means arrows; on other devices
 * it means a larger title and refresh/empty-state flags pushed to the fragment.
 */
package org.bitbucket.talbebex.talbebex.fragments.tv_schedule.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.bitbucket.talbebex.talbebex.fragments.tv_schedule.TvScheduleFragment;
import org.bitbucket.talbebex.talbebex.utils.Constants;
import org.bitbucket.talbebex.talbebex.utils.DPadNavigator;
import org.bitbucket.talbebex.talbebex.utils.TimeConverter;
import org.bitbucket.talbebex.talbebex.utils.Utils;

public class DateAdapter extends RecyclerView.Adapter {

    /**
     * One item per day; only its start time is read, to label the row and to build
     * getSelectedDate.
     */
    private List<ProgramItem> mScheduleDates;
    /**
     * Must stay a valid index into mScheduleDates, since getSelectedDate reads it directly; on an
     * empty list that read throws.
     */
    private int mSelectedDate = 0;
    private Context mContext;
    private TvScheduleFragment mTvScheduleFragment;
    /**
     * Last pending focus task, kept so scheduleFocus can cancel it before posting a new one.
     */
    private Runnable mRunnable;

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * adapter.
     */
    private Handler mHandler;
    private boolean mIsTV;
    /**
     * Gates the selected styling; a row click sets it true, and setNeedFocus sets it from outside.
     */
    private boolean mNeedFocus;


    /**
     * The cast holds because createHolder is the only source of holders and returns this class's
     * ViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public DateAdapter(List<ProgramItem> scheduleDates, TvScheduleFragment tvScheduleFragment, Context context) {
        mScheduleDates = scheduleDates;
        mTvScheduleFragment = tvScheduleFragment;
        mContext = context;
        mHandler = new Handler();

        mIsTV = Utils.isTelevision(mContext);
    }

    public int getSelectedPosition() {
        return mSelectedDate;
    }

    /**
     * Wraps the selected item's start time in milliseconds as a Date.
     */
    public Date getSelectedDate() {
        return new Date(mScheduleDates.get(mSelectedDate).getStartTime());
    }

    public void setNeedFocus(Boolean needFocus) {
        mNeedFocus = needFocus;
    }

    /**
     * The old index is notified before it is overwritten, so both the previous and the new row
     * rebind and update their styling.
     */
    public void setSelectedDate(int selectedDate) {
        notifyItemChanged(mSelectedDate);
        mSelectedDate = selectedDate;
        notifyItemChanged(selectedDate);
    }

    @Override
    public int getItemCount() {
        return mScheduleDates.size();
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_horizontal_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sets the label, the selected state, the focus side effects and the arrows or text size, in
     * that order, for one row.
     */
    public void bindViewHolder(final ViewHolder holder, final int position) {

        String date;
        /*
            Setting item date on view
         */
        date = TimeConverter.formatDate(new Date(mScheduleDates.get(position).getStartTime()));
        // Classification works on the formatted string, so it depends on formatDate producing what
        // classifyDate expects.
        switch (TimeConverter.classifyDate(date)) {

            case YESTERDAY:
                holder.mTitle.setText(mContext.getString(R.string.tv_schedule_yesterday));
                holder.mDate.setText(date);
                holder.mDate.setVisibility(View.VISIBLE);
                holder.mDateLayout.setVisibility(View.VISIBLE);
                break;
            case TODAY:
                holder.mTitle.setText(mContext.getString(R.string.tv_schedule_today));
                holder.mDate.setText(date);
                holder.mDate.setVisibility(View.VISIBLE);
                holder.mDateLayout.setVisibility(View.VISIBLE);
                break;
            case TOMORROW:
                holder.mTitle.setText(mContext.getString(R.string.tv_schedule_tomorrow));
                holder.mDate.setText(date);
                holder.mDate.setVisibility(View.VISIBLE);
                holder.mDateLayout.setVisibility(View.VISIBLE);
                break;
            // Other days show the date itself as the title and hide the separate date line.
            default:
                holder.mTitle.setText(date);
                holder.mDate.setVisibility(View.GONE);
                holder.mDateLayout.setVisibility(View.GONE);
                holder.mDateLayout.setVisibility(View.GONE);
        }

        // setting selector on item
        if(mNeedFocus){
            holder.itemView.setSelected(mSelectedDate == position);
        }
        else{
            holder.itemView.setSelected(false);
        }

        // Runs on every bind of the selected row, so each setSelectedDate or notify on it repeats
        // these focus side effects.
        if (mSelectedDate == position) {
            // showing that dates list currently hold focus
            // need that when navigating between views via dPad
            mTvScheduleFragment.setCurrentFocusedView(TvScheduleFragment.FocusedView.DATES);

            if (Utils.isTelevision(mContext)) {
                scheduleFocus(holder);
            } else {
                // Non-TV devices get a synthetic center key-up on the row through DPadNavigator
                // instead of the delayed call.
                DPadNavigator.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER), holder.itemView);
            }
        }

        /*
            Visibility or invisibility arrows
         */
        if (mIsTV) {
            holder.mLayout.setBackgroundResource(R.drawable.schedule_horizontal_item_selector);
            if (mSelectedDate == position && mNeedFocus) {
                holder.mArrowBack.setVisibility(View.VISIBLE);
                holder.mArrowForward.setVisibility(View.VISIBLE);
                // Example with 7 days: index 6 hides the forward arrow and index 0 hides the back
                // arrow, marking the list ends.
                if (mSelectedDate == mScheduleDates.size() - 1) {
                    holder.mArrowForward.setVisibility(View.INVISIBLE);
                } else if (mSelectedDate == 0) {
                    holder.mArrowBack.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mArrowBack.setVisibility(View.INVISIBLE);
                holder.mArrowForward.setVisibility(View.INVISIBLE);
            }
        } else {

            if (mSelectedDate == position && mNeedFocus) {
                holder.mTitle.setTextSize(22);

                // Example with 7 days: index 5 or 6 turns the empty state on and refreshing off;
                // index 0 or 1 does the reverse; indexes 2 to 4 turn both on.
                if ((mSelectedDate == mScheduleDates.size() - 1) || (mSelectedDate == mScheduleDates.size() - 2)) {
                    mTvScheduleFragment.setEmptyState(true);
                    mTvScheduleFragment.setRefreshing(false);
                } else if (mSelectedDate == 0 || mSelectedDate == 1) {
                    mTvScheduleFragment.setRefreshing(true);
                    mTvScheduleFragment.setEmptyState(false);
                } else {
                    mTvScheduleFragment.setRefreshing(true);
                    mTvScheduleFragment.setEmptyState(true);
                }

            } else {
                holder.mTitle.setTextSize(16);
            }
        }
    }

    /**
     * Debounces focus: each call cancels the pending task, so after rapid rebinds only the last
     * holder gets onCenterKey, 200 ms later.
     */
    private void scheduleFocus(final ViewHolder holder) {
        mHandler.removeCallbacks(mRunnable);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mTvScheduleFragment.onCenterKey(holder.itemView);
            }
        };
        mHandler.postDelayed(mRunnable, 200);
    }


    /**
     * Caches the row's views and sends clicks back to the adapter's selection state.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mDateLayout;
        private LinearLayout mLayout;
        private TextView mTitle;
        private TextView mDate;
        private ImageView mArrowBack;
        private ImageView mArrowForward;

        ViewHolder(View view) {
            super(view);

            mDateLayout = (LinearLayout) view.findViewById(R.id.llDate);
            mLayout = (LinearLayout) view.findViewById(R.id.schedule_layout);
            mTitle = (TextView) view.findViewById(R.id.title_schedule);
            mDate = (TextView) view.findViewById(R.id.date_schedule);
            mArrowBack = (ImageView) view.findViewById(R.id.arrow_back);
            mArrowForward = (ImageView) view.findViewById(R.id.arrow_forward);

            applyTypefaces(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before setSelectedDate so the rebinds it triggers draw the clicked row
                    // as selected.
                    mNeedFocus = true;
                    // showing that dates list currently hold focus
                    // needed when navigating via dPad
                    mTvScheduleFragment.setCurrentFocusedView(TvScheduleFragment.FocusedView.DATES);

                    int position = getAdapterPosition();

                    setSelectedDate(position);
                    // Only interior days are centered. With 7 days, a click on index 0 or 6
                    // selects the day without calling centerDateAt.
                    if (position > 0 && position < mScheduleDates.size() - 1) {
                        mTvScheduleFragment.centerDateAt(position);
                    }
                }
            });
        }

        /**
         * Loads the light condensed face for the title and the regular condensed face for the date
         * line, from the view's assets on each call.
         */
        void applyTypefaces(View view) {
            Typeface tfTitle = Typeface.createFromAsset(view.getContext().getAssets(), Constants.Font.ROBOTO_CONDENSED_LIGHT);
            mTitle.setTypeface(tfTitle);
            Typeface tfDate = Typeface.createFromAsset(view.getContext().getAssets(), Constants.Font.ROBOTO_CONDENSED);
            mDate.setTypeface(tfDate);
        }
    }
}
