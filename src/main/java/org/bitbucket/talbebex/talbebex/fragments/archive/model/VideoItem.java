/*
 * Holds one archive video as plain strings and serves it through both the ArchiveItem and
 * VideoSource interfaces. The thumbnail address is built from the id. The playable address is a
 * fixed base followed by mVideoUrl, which is set separately through setVideoUrl. Only six fields
 * cross a Parcel, written and read in the same order.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.bitbucket.talbebex.talbebex.utils.TimeConverter;

public class VideoItem implements Parcelable, ArchiveItem, VideoSource {

    private String id;
    private String updatetimestamp;
    private String title;
    private String description;
    private String tstamp;
    private String crdate;
    private String duration;
    private String uploadtimestamp;
    private String categories;
    private String tags;
    private String deleted;

    private VideoType mVideoType;

    private String mImageUrl;
    private String mVideoUrl;
    public  String mVideoPageUrl;
    private static final String VIDEO_BASE_URL = "http://videos.example/";
    /**
     * Leaves every field null.
     */
    public VideoItem() {
    }

    /**
     * Sets the ten text fields; mVideoUrl, mImageUrl, mVideoPageUrl, mVideoType and deleted stay
     * null.
     */
    public VideoItem(final String id, final String title, final String description,
                     final String tstamp, final String crdate, final String duration,
                     final String uploadtimestamp, final String categories, final String tags, final String updatetimestamp) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.tstamp = tstamp;
        this.crdate = crdate;
        this.duration = duration;
        this.uploadtimestamp = uploadtimestamp;
        this.categories = categories;
        this.tags = tags;
        this.updatetimestamp = updatetimestamp;

    }

    @Override
    public String getThumbnailUrl() {
        // The id is inserted as the entry id in a fixed thumbnail path that requests a 400 by 225
        // image. A null id becomes the text null.
        return "http://thumbnails.example/p/101/thumbnail/entry_id/" + id + "/type/3/width/400/height/225";
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getVideoUrl() {
        // Check hasVideoUrl first: a null mVideoUrl is appended as the text null, giving the base
        // followed by null.
        return VIDEO_BASE_URL + mVideoUrl;
    }

    @Override
    public boolean hasVideoUrl() {
        return mVideoUrl != null;
    }

    @Override
    public String getDuration() {
        return duration;
    }

    @Override
    public long getStartTime() {
        // Every VideoItem reports -1 for both its start time and its end time.
        return -1;
    }

    @Override
    public long getEndTime() {
        return -1;
    }

    public String getId() {
        return id;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public String getTstamp() {
        return tstamp;
    }

    @Override
    public String getCrdate() {
        return crdate;
    }

    public String getUploadTimestamp() {return uploadtimestamp;}

    @Override
    public String getCategories() {return categories;}

    /**
     * Appends " Min" to whatever TimeConverter.secondsToMinutes returns for the raw duration
     * string.
     */
    @Override
    public String getFormattedDuration() {
        return TimeConverter.secondsToMinutes(duration) + " Min";
    }

    public String getTags() {
        return tags;
    }

    public String getUpdateTimestamp() {
        return updatetimestamp;
    }

    public void setVideoType(VideoType type) {
        mVideoType = type;
    }

    public String getDeleted() {return deleted;}

    /**
     * Rebuilds an item through the Parcel constructor below.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: image URL, title, description, duration,
     * id, page URL. Swapping two reads would put values into the wrong fields. Every other field,
     * mVideoUrl included, stays null, so hasVideoUrl is false on a rebuilt item.
     */
    protected VideoItem(final Parcel in) {
        mImageUrl = in.readString();
        title = in.readString();
        description = in.readString();
        duration = in.readString();
        id = in.readString();
        mVideoPageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mImageUrl);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(duration);
        parcel.writeString(id);
        parcel.writeString(mVideoPageUrl);
    }

    @Override
    public String toString() {
        // Prints only the title, the tags and mVideoType.
        return "VideoItem{" +
                "title='" + title + '\'' +
                ", tags='" + tags + '\'' +
                ", mVideoType=" + mVideoType +
                '}';
    }


}
