/*
 * Describes one sub-profile of an account by id and name, plus the reseller and user it belongs
 * to. The id can only be read, while name, reseller id and user id can be set. When a profile is
 * selected, DownloadedMediaUtil uses its id as the owner of downloads.
 */
package com.garrilin.streannott.model.user;

import java.io.Serializable;

/** Sub-profile of an account. */
public class AccountProfile implements Serializable {

    private String id;
    private String name;
    private String resellerId;
    private String userId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResellerId(String resellerId) {
        this.resellerId = resellerId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
