/*
 * One program in the schedule. The constructor parses the start and end strings once and derives
 * the display time, the duration text and whether the start is still ahead. After that only
 * mIsActual can change, through setActual. The item is an expandable parent whose one child is its
 * description, and a VideoSource that gives start and end times in milliseconds but never a video
 * URL.
 */
package org.bitbucket.talbebex.talbebex.fragments.live_stream.model;

import android.content.Context;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoSource;
import org.bitbucket.talbebex.talbebex.utils.TimeConverter;

public class ProgramItem implements ParentListItem, Serializable, VideoSource {

    private static final transient String TAG = "tv";

    private String mTime;
    private String mTitle;
    private String mDuration;
    private String mDescription;
    private Date mStartTime;
    private Date mEndTime;
    /**
     * Set once at construction from whether the start lies in the future; it does not update
     * itself as time passes, so only setActual can change it later.
     */
    private boolean mIsActual;

    public ProgramItem(Context context, String startTime, String endTime, String title, String description) {
        mStartTime = TimeConverter.parseDateTime(startTime);
        mEndTime = TimeConverter.parseDateTime(endTime);
        mTitle = title;
        mDescription = description;
        // All derived fields come from the parsed dates, so they are computed once here rather
        // than on every getter call.
        mTime = TimeConverter.formatTime(mStartTime);
        mDuration = TimeConverter.formatDuration(context, mStartTime, mEndTime);
        mIsActual = TimeConverter.isInFuture(mStartTime);

    }

    public String getTime() {
        return mTime;
    }

    public String getDuration() {
        return mDuration;
    }

    public boolean isActual() {
        return mIsActual;
    }

    public void setActual(boolean actual) {
        mIsActual = actual;
    }

    // Child items shown when the program row is expanded: just the description.
    @Override
    public List<?> getChildItemList() {
        // Builds a new one-element list on each call; a null description becomes a null element
        // and still yields one child row.
        List<String> descriptionArrayList = new ArrayList<>();
        descriptionArrayList.add(mDescription);
        return descriptionArrayList;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public long getStartTime() {
        // Milliseconds since the epoch, as returned by Date.getTime.
        return mStartTime.getTime();
    }

    @Override
    public long getEndTime() {
        return mEndTime.getTime();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ProgramItem{");
        sb.append(", mTime='").append(mTime).append('\'');
        sb.append(", mTitle='").append(mTitle).append('\'');
        sb.append(", mDuration='").append(mDuration).append('\'');
        sb.append(", mDescription='").append(mDescription).append('\'');
        sb.append(", mStartTime=").append(mStartTime);
        sb.append(", mEndTime=").append(mEndTime);
        sb.append(", mIsActual=").append(mIsActual);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public boolean hasVideoUrl() {
        return false;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Rows start collapsed, so the arrow is visible on the first bind.
        return false;
    }
}
