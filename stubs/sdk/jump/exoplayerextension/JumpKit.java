// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump.exoplayerextension;

import com.google.android.exoplayer2.SimpleExoPlayer;

import jump.insights.models.contextinformation.JKContextContent;

/**
 * JumpKit's ExoPlayer extension. There is no JumpKit backend here, so nothing is reported.
 */
public final class JumpKit {
    public static final Insights insights = new Insights();

    private JumpKit() {
    }

    public static final class Insights {

        private Insights() {
        }

        public void setVideoPlayer(SimpleExoPlayer player) {
        }

        public void setContentInfo(JKContextContent content) {
        }

        /** Would hand the current content over to a cast session's tracking; there is nothing to report to. */
        public void sendContentToChromecast() {
        }
    }
}
