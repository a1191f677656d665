// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump.brightcoveplayerextension;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;

import jump.insights.models.contextinformation.JKContextContent;

/**
 * JumpKit's Brightcove extension. There is no JumpKit backend here, so nothing is reported.
 */
public final class JumpKit {
    public static final Insights insights = new Insights();

    private JumpKit() {
    }

    public static final class Insights {

        private Insights() {
        }

        public void setVideoPlayer(BrightcoveExoPlayerVideoView player) {
        }

        public void setContentInfo(JKContextContent content) {
        }
    }
}
