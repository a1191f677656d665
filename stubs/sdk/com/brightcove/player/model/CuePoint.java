// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.model;

import java.util.Map;

/**
 * A point in a video where something (e.g. an ad) is to happen.
 */
public class CuePoint {

    /**
     * Arguments are dropped; the SDK's cue point keeps them.
     */
    public CuePoint(PositionType positionType, CuePointType cuePointType, Map<String, Object> properties) {
    }

    public enum PositionType {
        BEFORE
    }

    public enum CuePointType {
        AD
    }
}
