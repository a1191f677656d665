// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump.insights.models.api;

import jump.insights.models.contextinformation.JKContextSearch;
import jump.insights.models.track.events.JKSearchEventType;

/**
 * An insights event to track.
 */
public class JKEvent {

    private JKEvent() {
    }

    public static JKEvent newInstance(JKSearchEventType type, JKContextSearch context) {
        return new JKEvent();
    }
}
