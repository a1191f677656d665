package com.garrilin.streannott.model.vod;

import java.io.Serializable;
import java.util.List;

/** Offline download record: ids of the users/profiles sharing it. */
public class DownloadInfo implements Serializable {

    private String id;
    /**
     * A list, so it keeps order and allows repeated ids. It is null when never set.
     */
    private List<String> downloadIds;

    public String getId() {
        return id;
    }

    public List<String> getDownloadIds() {
        return downloadIds;
    }
}
