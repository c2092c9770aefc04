/*
 * Title, start and end times, and a URL with a presence check, as VideoItem implements.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive.model;

public interface VideoSource {

    String getTitle();

    long getStartTime();

    long getEndTime();

    String getVideoUrl();

    boolean hasVideoUrl();

}
