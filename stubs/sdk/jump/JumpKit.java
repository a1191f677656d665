// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump;

import jump.insights.models.api.JKEvent;

/**
 * Entry point of JumpKit insights. There is no JumpKit backend here, so tracked events go nowhere.
 */
public final class JumpKit {
    public static final Insights insights = new Insights();

    private JumpKit() {
    }

    public static final class Insights {

        private Insights() {
        }

        public void track(JKEvent event) {
        }
    }
}
