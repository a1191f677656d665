// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump.insights.models.contextinformation;

import jump.insights.models.track.events.JKContentType;
import jump.insights.models.track.events.JKTransactionType;

/**
 * The content being played, as reported to insights (nowhere, here).
 */
public class JKContextContent {

    public JKContextContent(String id, String title, String description, JKContextCategory category,
                            Object subcategory, Object series, String provider,
                            JKTransactionType transactionType, JKContentType contentType, String extraInfo) {
    }
}
