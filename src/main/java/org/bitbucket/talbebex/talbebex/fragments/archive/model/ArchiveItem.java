/*
 * Only String getters, so the lists get every value, durations and crdate included, as text from
 * the implementation.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive.model;

/**
 * What the archive lists show of a single video or a series of videos.
 */
public interface ArchiveItem {

    String getTitle();

    String getDescription();

    String getThumbnailUrl();

    String getDuration();

    String getFormattedDuration();

    String getCrdate();

    String getCategories();
}
