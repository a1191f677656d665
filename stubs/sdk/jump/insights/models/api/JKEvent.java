// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump.insights.models.api;

import jump.insights.models.contextinformation.JKContextSearch;
import jump.insights.models.track.events.JKSearchEventType;

/**
 * An insights event to track.
 */
public class JKEvent {
    private final JKSearchEventType mType;
    private final JKContextSearch mContext;

    private JKEvent(JKSearchEventType type, JKContextSearch context) {
        mType = type;
        mContext = context;
    }

    public static JKEvent newInstance(JKSearchEventType type, JKContextSearch context) {
        return new JKEvent(type, context);
    }
}
