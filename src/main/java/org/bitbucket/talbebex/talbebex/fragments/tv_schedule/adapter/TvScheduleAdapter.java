/*
 * Shows one day's programs as a vertical list of time and title rows, with mSelectedProgram
 * marking the highlighted row. A row click switches highlighting on, moves the selection, marks
 * the schedule list as focused in TvScheduleFragment and sends a synthetic D-pad center key.
 * Tapping the title in portrait opens a popup with the program's description. On TV the highlight
 * also needs mNeedItemHighLight and every bind calls onCenterKey; elsewhere the selection alone
 * sets the background.
 */
package org.bitbucket.talbebex.talbebex.fragments.tv_schedule.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class TvScheduleAdapter extends RecyclerView.Adapter {

    /**
     * Rows index this list directly; getItemCount follows its current size.
     */
    private List<ProgramItem> mPrograms;
    private int mSelectedProgram = 0;
    private Context mContext;
    private TvScheduleFragment mTvScheduleFragment;

    /**
     * Kept so the click handler can read the orientation at click time, not at bind time.
     */
    private Resources resources;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * Only affects TV rendering; a row click or setNeedItemHighLight sets it.
     */
    private boolean mNeedItemHighLight;
    /**
     * Holds the most recently inflated row and is replaced on each createHolder call.
     */
    View view;
    public TvScheduleAdapter(Context context, List<ProgramItem> programs, TvScheduleFragment tvScheduleFragment) {
        mContext = context;
        mPrograms = programs;
        mTvScheduleFragment = tvScheduleFragment;

        resources = mContext.getResources();
    }

    @Override
    public int getItemCount() {
        return mPrograms.size();
    }

   public int getSelectedPosition() {
        return mSelectedProgram;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_vertical_list_item, parent, false);
        return new ViewHolder(view);
    }



    /**
     * Fills time and title, attaches the title's popup handler, then picks the background from
     * selection, highlight flag and device type.
     */
    public void bindViewHolder(final ViewHolder holder, int position) {

        final ProgramItem item = mPrograms.get(position);

        holder.mTime.setText(item.getTime());
        holder.mName.setText(item.getTitle());

        // Attached again on each bind so the handler captures the item now shown in this recycled
        // row.
        holder.mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Проверяем ориентацию
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
                    String date;

                    date = TimeConverter.formatDate(new Date(item.getStartTime()));
                    // Today and tomorrow pass true as the fifth popup argument; yesterday and all
                    // other days pass false. The sixth argument is always false. In landscape no
                    // popup is shown.
                    switch (TimeConverter.classifyDate(date)) {

                        case YESTERDAY:
                            Utils.showPopup(view, item.getTime(), item.getTitle(), item.getDescription(), false, false);
                            break;
                        case TODAY:
                            Utils.showPopup(view, item.getTime(), item.getTitle(), item.getDescription(), true, false);
                            break;
                        case TOMORROW:
                            Utils.showPopup(view, item.getTime(), item.getTitle(), item.getDescription(), true, false);
                            break;
                        default:
                            Utils.showPopup(view, item.getTime(), item.getTitle(), item.getDescription(), false, false);
                    }

                }
            }
        });


        // On TV the highlight needs both selection and mNeedItemHighLight. Every bound item is
        // handed to this page either way.
        if (Utils.isTelevision(mContext)) {

            if (mSelectedProgram == position && mNeedItemHighLight) {

                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.btn_default));
                mTvScheduleFragment.onCenterKey(holder.itemView);
            } else {

                mTvScheduleFragment.onCenterKey(holder.itemView);
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }


        } else {
            // Without TV, selection alone picks the selected colour, so the first row is
            // highlighted from the start because mSelectedProgram starts at 0.
            if (mSelectedProgram == position) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.schedule_selected_item_color));
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void setNeedItemHighLight(Boolean needItemHighLight) {
        mNeedItemHighLight = needItemHighLight;
    }

    /**
     * Notifies the old index before replacing it, so the previous row loses its highlight and the
     * new one gains it on rebind.
     */
    public void setSelectedProgram(int selectedProgram) {
        notifyItemChanged(mSelectedProgram);
        mSelectedProgram = selectedProgram;
        notifyItemChanged(selectedProgram);
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTime;
        private TextView mName;
        private Layout mLayout;

        ViewHolder(View view) {
            super(view);

            mTime = (TextView) view.findViewById(R.id.schedule_time);
            mName = (TextView) view.findViewById(R.id.schedule_name);

            // Fonts are loaded from mContext's assets each time a holder is created.
            applyTypefaces(mTime, mName);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the selection changes so the TV rebind draws the clicked row
                    // highlighted.
                    mNeedItemHighLight = true;
                    setSelectedProgram(getAdapterPosition());
                    mTvScheduleFragment.setCurrentFocusedView(TvScheduleFragment.FocusedView.SCHEDULE);
                    // The key event targets the clicked row's view, the same path DateAdapter uses
                    // for non-TV focus.
                    DPadNavigator.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER), view);
                }
            });
        }

        private void applyTypefaces(TextView time, TextView name) {
            Typeface tfTime = Typeface.createFromAsset(mContext.getAssets(), Constants.Font.ROBOTO_BOLD);
            time.setTypeface(tfTime);

            Typeface tfName = Typeface.createFromAsset(mContext.getAssets(), Constants.Font.ROBOTO);
            name.setTypeface(tfName);
        }
    }
}
