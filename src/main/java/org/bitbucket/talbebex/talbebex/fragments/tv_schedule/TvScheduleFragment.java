package org.bitbucket.talbebex.talbebex.fragments.tv_schedule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.activities.MainBinder;
import org.bitbucket.talbebex.talbebex.fragments.FragmentNavigationBinder;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.bitbucket.talbebex.talbebex.fragments.tv_schedule.adapter.DateAdapter;
import org.bitbucket.talbebex.talbebex.fragments.tv_schedule.adapter.TvScheduleAdapter;
import org.bitbucket.talbebex.talbebex.utils.CenterLayoutManager;
import org.bitbucket.talbebex.talbebex.utils.TimeConverter;
import org.bitbucket.talbebex.talbebex.utils.Constants;
import org.bitbucket.talbebex.talbebex.utils.Utils;

/**
 * The view of the schedule screen
 */

public class TvScheduleFragment extends Fragment implements FragmentNavigationBinder, TvScheduleContract.View {

    private static final String TAG = "TvScheduleFragment";
    private Context mContext;
    private RecyclerView mDateRecyclerView, mScheduleRecyclerView;
    private TextView mProgramTitle, mProgramDescription, mProgramDuration, mProgramDate;

    private List<ProgramItem> mSchedulePrograms;
    private List<ProgramItem> mScheduleDates;
    private boolean mIsFirstOpening = true, mIsScrolling, mDateRecyclerViewInited;
    private TvSchedulePresenter mTvSchedulePresenter;

    private boolean mIsDateArrowClicked;

    /** Set while the user drags the date list, so that only such a scroll snaps a date. */
    private boolean mIsDragged;

    private CenterLayoutManager mLayoutManager;
    private DateAdapter mDateAdapter;
    private TvScheduleAdapter mScheduleAdapter;

    /**Track the focused item through tv*/
    private FocusedView mCurrentFocusedView;

    /**Binder to the host activity, used to return the focus to the main activity's headers*/
    private MainBinder mMainBinder;

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {

            super.onScrollStateChanged(recyclerView, state);

            switch (state) {

                case RecyclerView.SCROLL_STATE_IDLE:

                    mIsScrolling = false;

                    // On non-TV devices, when a scroll the user dragged stops, the date list snaps
                    // a date to the centre and selects it. The list's own scrolls to a chosen
                    // date keep that selection.
                    if (!Utils.isTelevision(mContext) && mIsDragged) {

                        centerFirstVisibleDate();
                    }
                    mIsDragged = false;
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:

                    // onDirectionKey ignores keys while this flag is set.
                    mIsScrolling = true;
                    mIsDragged = true;
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:

                    mIsScrolling = true;
                    Utils.isTelevision(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        mContext = context;
        // The cast requires the host activity to implement MainBinder; any other host fails with a
        // ClassCastException.
        mMainBinder = (MainBinder) mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tv_schedule, container, false);

        Utils.isTelevision(mContext);

        mTvSchedulePresenter = new TvSchedulePresenter(this);

        mProgramDate = v.findViewById(R.id.date_tv);
        mDateRecyclerView = v.findViewById(R.id.dates_recycler_view);
        mScheduleRecyclerView = v.findViewById(R.id.schedule_recycler_view);

        // The result comes back through showDates or showError, possibly from a background thread.
        mTvSchedulePresenter.loadSchedule(mContext);
        loadFonts(v);

        return v;

    }

    /**
     * Show the list of dates and select today's date
     *
     * @param programItems one program item for every date of the schedule
     */
    @Override
    public void showDates(final List<ProgramItem> programItems) {

        // The presenter calls showDates from its own worker thread, so the view work is posted
        // with runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Assign this first: setupDateList hands the list to DateAdapter, and selectDateAt
                // bounds-checks against it.
                mScheduleDates = programItems;

                setupDateList();
                Utils.forceFocus(mDateRecyclerView);
                // findTodayIndex falls back to 0, the first date, when no date is today.
                selectDateAt(mTvSchedulePresenter.findTodayIndex());
            }
        });

    }

    @Override
    public void showPrograms(List<ProgramItem> programItems) {

        // The date adapter must already exist, so showDates has to have run before any programs
        // are shown.
        mProgramDate.setText(TimeConverter.formatDate(mDateAdapter.getSelectedDate()));

        mSchedulePrograms = programItems;

        setupScheduleList(mSchedulePrograms);
        // This requires at least one program for the selected date, because it reads the adapter's
        // selected position from the list.
        checkProgramDescription();


        // The focus returns to the headers only on the first program load after opening. onHidden
        // and up from the date list set the flag again.
        if (mIsFirstOpening) {

            mIsFirstOpening = false;
            mMainBinder.returnToHeaders();
        }
    }

    @Override
    public void showError(final String errorString) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showTimedAlert(mContext, getString(R.string.error), errorString);
            }
        });

    }

    private void setupDateList() {

        mLayoutManager = new CenterLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        // The first centring scroll lays the dates out before the empty list is measured; cached
        // zero heights would keep every date but the selected one hidden.
        mLayoutManager.setMeasurementCacheEnabled(false);
        mDateRecyclerView.setLayoutManager(mLayoutManager);

        // The divider is added only on TV.
        if (Utils.isTelevision(mContext))
            mDateRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.HORIZONTAL));

        mDateRecyclerView.addOnScrollListener(mOnScrollListener);

        mDateAdapter = new DateAdapter(mScheduleDates, this, getContext());
        // On TV the date adapter starts without focus; focusFirstItem later requests it through
        // updateDateAdapter(true).
        mDateAdapter.setNeedFocus(!Utils.isTelevision(mContext));
        mDateRecyclerView.setAdapter(mDateAdapter);

        // This lets onShown skip centering until the date list has been built.
        mDateRecyclerViewInited = true;

    }

    private void setupScheduleList(List<ProgramItem> programItems) {

        mScheduleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        mScheduleAdapter = new TvScheduleAdapter(mContext, programItems, this);
        // Schedule rows stay unhighlighted until focus moves into the schedule with down.
        mScheduleAdapter.setNeedItemHighLight(false);
        mScheduleRecyclerView.setAdapter(mScheduleAdapter);
    }

    @Override
    public void onShown() {

        mCurrentFocusedView = FocusedView.NO_SELECTION;

        // Centering needs a laid-out child, so it waits until the date list exists.
        if (mDateRecyclerViewInited)
            centerSelectedDate();
    }

    @Override
    public void focusFirstItem() {

        mCurrentFocusedView = FocusedView.DATES;

        Utils.forceFocus(mDateRecyclerView);

        selectDateAt(mDateAdapter.getSelectedPosition());
        centerSelectedDate();
        updateDateAdapter(true);

        mIsFirstOpening = false;
    }

    @Override
    public void onDirectionKey(int direction) {

        // Keys are dropped while the date list is dragging or settling, so the selection never
        // changes in the middle of a scroll.
        if (!mIsScrolling) {

            // up and down move between the sections, left and right move the date selection
            switch (direction) {

                case Constants.Direction.UP:

                    switch (mCurrentFocusedView) {

                        case DATES:

                            mIsFirstOpening = true;
                            mCurrentFocusedView = FocusedView.NO_SELECTION;

                            updateDateAdapter(false);
                            updateScheduleAdapter(false);
                            mMainBinder.returnToHeaders();
                            break;
                        case SCHEDULE:

                            // At the top row, up returns focus to the dates instead of moving
                            // above row 0.
                            if (mScheduleAdapter.getSelectedPosition() == 0) {

                                Utils.forceFocus(mDateRecyclerView);
                                selectDateAt(mDateAdapter.getSelectedPosition());
                                updateScheduleAdapter(false);

                                mCurrentFocusedView = FocusedView.DATES;

                                return;
                            }
                            // The selected position is at least 1 here, so the target is never
                            // negative.
                            scrollScheduleTo(mScheduleAdapter.getSelectedPosition() - 1);

                            break;

                        default:
                            break;
                    }
                    break;
                case Constants.Direction.DOWN:

                    switch (mCurrentFocusedView) {

                        case DATES:

                            Utils.forceFocus(mScheduleRecyclerView);
                            // This reselects the current row so it is scrolled into view when
                            // focus enters the schedule.
                            scrollScheduleTo(mScheduleAdapter.getSelectedPosition());

                            updateScheduleAdapter(true);
                            mCurrentFocusedView = FocusedView.SCHEDULE;
                            break;
                        case SCHEDULE:

                            // Past the last row, scrollScheduleTo wraps back to row 0.
                            scrollScheduleTo(mScheduleAdapter.getSelectedPosition() + 1);
                            break;

                        case NO_SELECTION:

                            // From NO_SELECTION, down re-enters the screen at the date list.
                            focusFirstItem();
                            break;

                        default:
                            break;
                    }


                    break;
                case Constants.Direction.LEFT:

                    if (mCurrentFocusedView == FocusedView.DATES) {

                        Utils.forceFocus(mDateRecyclerView);
                        // selectDateAt ignores out-of-range positions, so moving stops at the
                        // first and last dates.
                        selectDateAt(mDateAdapter.getSelectedPosition() - 1);
                    }
                    break;
                case Constants.Direction.RIGHT:

                    if (mCurrentFocusedView == FocusedView.DATES) {

                        Utils.forceFocus(mDateRecyclerView);
                        selectDateAt(mDateAdapter.getSelectedPosition() + 1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCenterKey(View view) {

        switch (mCurrentFocusedView) {
            case DATES:
                // This filters the programs for the selected date, which ends in showPrograms. On
                // TV the programme rows hand themselves on while the list lays them out; they must
                // not rebuild the list they are being laid out in.
                if (!mScheduleRecyclerView.isComputingLayout()) {
                    mTvSchedulePresenter.showProgramsForDate(mDateAdapter.getSelectedDate());
                }
                break;
            case SCHEDULE:

                checkProgramDescription();
                break;
            default:
                mMainBinder.returnToHeaders();
                break;
        }

    }

    @Override
    public void onHidden() {
        mIsFirstOpening = true;
    }

    /**
     * Checks whether the selected program has a description; the result is not used
     */
    private void checkProgramDescription() {

        ProgramItem programItem = mSchedulePrograms.get(mScheduleAdapter.getSelectedPosition());
        TextUtils.isEmpty(programItem.getDescription());
    }

    public void updateDateAdapter(boolean isNeedFocus) {

        mDateAdapter.setNeedFocus(isNeedFocus);
        mDateAdapter.notifyDataSetChanged();
    }

    public void updateScheduleAdapter(boolean isNeedFocus) {

        if (mScheduleAdapter != null) {

            mScheduleAdapter.setNeedItemHighLight(isNeedFocus);
            mScheduleAdapter.notifyDataSetChanged();
        }

    }

    public void selectDateAt(int position) {

        // Positions outside 0..size-1 are ignored. For example, -1 or size leaves the selection
        // unchanged.
        if (position < mScheduleDates.size() && position >= 0) {

            mLayoutManager.scrollToPosition(position);
            mDateAdapter.setSelectedDate(position);
        }
    }

    public void centerDateAt(int position) {

        mLayoutManager.scrollToPosition(position);
    }


    public void scrollScheduleTo(int position) {

        // Any position at or past the end wraps to the first program.
        if (position < mSchedulePrograms.size()) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) mScheduleRecyclerView.getLayoutManager();

            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // The list scrolls only when the target lies outside
            // firstVisibleItemPosition..lastVisibleItemPosition, so moving within the visible rows
            // does not jump the list.
            if (position < firstVisibleItemPosition || position > lastVisibleItemPosition) {

                layoutManager.scrollToPositionWithOffset(position, 0);
            }

            mScheduleAdapter.setSelectedProgram(position);
        }
        else {

            mScheduleRecyclerView.scrollToPosition(0);
            mScheduleAdapter.setSelectedProgram(0);

        }
    }

    /**
     * Records which section receives key navigation.
     */
    public enum FocusedView {

        NO_SELECTION,
        DATES,
        SCHEDULE
    }

    public void setCurrentFocusedView(FocusedView focusedView) {

        mCurrentFocusedView = focusedView;

    }

    public void loadFonts(View v) {

        // create RobotoCondensed-Regular typeface
        Typeface fontRegular = Typeface.createFromAsset(
                v.getContext().getAssets(),
                Constants.Font.ROBOTO_CONDENSED);

        // create Roboto-Light typeface
        Typeface fontLight = Typeface.createFromAsset(
                v.getContext().getAssets(),
                Constants.Font.ROBOTO_LIGHT);

        Typeface font = Typeface.createFromAsset(
                v.getContext().getAssets(),
                Constants.Font.ROBOTO_LIGHT);

        Typeface fontBold = Typeface.createFromAsset(
                v.getContext().getAssets(),
                Constants.Font.ROBOTO_CONDENSED);

    }

    public void setRefreshing(boolean refreshing) {

    }

    public void setEmptyState(boolean isEmpty) {
    }

    private void centerSelectedDate() {

        // This offset centres an item as wide as the first child. For example, a width of 1000 and
        // a child of 200 give 500 - 100 = 400. At least one child must be laid out.
        int selectedItemOffset = (mDateRecyclerView.getWidth() / 2) - (mDateRecyclerView.getChildAt(0).getMeasuredWidth() / 2);

        LinearLayoutManager layoutManager = (LinearLayoutManager) mDateRecyclerView.getLayoutManager();

        int position = mDateAdapter.getSelectedPosition();
        layoutManager.scrollToPositionWithOffset(position, selectedItemOffset);
        // Selecting the date again rebinds it, which hands it to the shown page and so lists its
        // programmes. The first visible position is not read here: the list is not laid out anew
        // before this returns.
        mDateAdapter.setSelectedDate(position);
    }

    private void centerFirstVisibleDate() {

        // Same centring offset as centerSelectedDate, e.g. 1000 wide with a 200 child gives 400.
        // At least one child must be laid out.
        int selectedItemOffset = (mDateRecyclerView.getWidth() / 2) - (mDateRecyclerView.getChildAt(0).getMeasuredWidth() / 2);


        LinearLayoutManager layoutManager = (LinearLayoutManager) mDateRecyclerView.getLayoutManager();

        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        layoutManager.scrollToPositionWithOffset(firstVisible, selectedItemOffset);
        mDateAdapter.setSelectedDate(firstVisible);
    }


}
