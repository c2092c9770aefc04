package org.bitbucket.talbebex.talbebex.database;

import java.util.List;

import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItem;

/**
 * This class is used to get response from GSON library
 */

public class ArchiveVideoItemPojo {

    /**
     * Field names match the JSON keys that Gson fills by reflection. Only data is read.
     */
    private String status;
    private String error_msg;
    private List<VideoItem> data;

    public List<VideoItem> getData() {
        return data;
    }
}
