// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump.insights.models.contextinformation;

import jump.insights.models.track.events.JKContentType;
import jump.insights.models.track.events.JKTransactionType;

/**
 * The content being played, as reported to insights. The fifth and sixth values (always null in
 * the app) are optional extra context.
 */
public class JKContextContent {
    private final String mId;
    private final String mTitle;
    private final String mDescription;
    private final JKContextCategory mCategory;
    private final Object mSubcategory;
    private final Object mSeries;
    private final String mProvider;
    private final JKTransactionType mTransactionType;
    private final JKContentType mContentType;
    private final String mExtraInfo;

    public JKContextContent(String id, String title, String description, JKContextCategory category,
                            Object subcategory, Object series, String provider,
                            JKTransactionType transactionType, JKContentType contentType, String extraInfo) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mCategory = category;
        mSubcategory = subcategory;
        mSeries = series;
        mProvider = provider;
        mTransactionType = transactionType;
        mContentType = contentType;
        mExtraInfo = extraInfo;
    }
}
