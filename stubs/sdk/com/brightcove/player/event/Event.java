// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

/**
 * One emitted event: its type and the properties it carries.
 */
public class Event {
    public final Map<String, Object> properties;
    private final String mType;

    Event(String type, Map<String, Object> properties) {
        mType = type;
        this.properties = properties == null ? new HashMap<>() : new HashMap<>(properties);
    }

    public String getType() {
        return mType;
    }
}
