// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump.insights.models.contextinformation;

public class JKContextSearch {
    private final String mQuery;

    public JKContextSearch(String query) {
        mQuery = query;
    }
}
