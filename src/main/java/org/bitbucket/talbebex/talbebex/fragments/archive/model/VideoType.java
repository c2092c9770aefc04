/*
 * Two kinds of archive entry, named for VideoItem and VideoItemContainer, which both hold one.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive.model;

public enum VideoType {
    VIDEO_ITEM, VIDEO_ITEM_CONTAINER
}
