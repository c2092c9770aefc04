/*
 * Pairs an integer category with its list of archive entries; both are fixed at construction and
 * returned as given.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive.model;

import java.util.List;

public class CategoryItem {

    private int mCategory;
    private List<ArchiveItem> mVideoItems;

    public CategoryItem (int category, List<ArchiveItem> videoItems) {
        mCategory = category;
        mVideoItems = videoItems;
    }

    public int getCategory() {
        return mCategory;
    }

    public List<ArchiveItem> getVideoItems() {
        return mVideoItems;
    }
}
