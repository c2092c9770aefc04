/*
 * Groups several VideoItems into one archive entry. Its duration text counts the items, e.g. three
 * items give 3 Folgen. Every other ArchiveItem value comes from the first item.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive.model;

import java.util.List;

public class VideoItemContainer implements ArchiveItem {

    private List<VideoItem> mVideoItems;
    private VideoType mVideoType;

    /**
     * Leaves mVideoItems null, so each ArchiveItem getter then throws NullPointerException.
     */
    public VideoItemContainer() {

    }

    /**
     * Stores the caller's list. It needs at least one item, since every getter except
     * getFormattedDuration reads index 0, and on an empty list that throws
     * IndexOutOfBoundsException.
     */
    public VideoItemContainer(final List<VideoItem> videoItems) {
        mVideoItems = videoItems;
    }

    @Override
    public String getDescription() {
        return mVideoItems.get(0).getDescription();
    }

    @Override
    public String getThumbnailUrl() {
        // Same thumbnail path as VideoItem, built from the first item's id.
        return "http://thumbnails.example/p/101/thumbnail/entry_id/" + mVideoItems.get(0).getId() + "/type/3/width/400/height/225";
    }

    @Override
    public String getDuration() {
        return mVideoItems.get(0).getDuration();
    }

    public List<VideoItem> getVideoItems() {
        return mVideoItems;
    }

    @Override
    public String getFormattedDuration() {
        return mVideoItems.size() + " Folgen";
    }

    // the container's title is the tags of its first video
    @Override
    public String getTitle() {
        return mVideoItems.get(0).getTags();
    }

    @Override
    public String getCrdate() {
        return mVideoItems.get(0).getCrdate();
    }

    @Override
    public String getCategories() {
        return mVideoItems.get(0).getCategories();
    }

    @Override
    public String toString() {
        return "VideoItemContainer{" +
                ", mVideoItems=" + mVideoItems +
                ", mVideoType=" + mVideoType +
                '}';
    }

}
