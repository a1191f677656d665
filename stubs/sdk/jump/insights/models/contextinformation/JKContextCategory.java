// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump.insights.models.contextinformation;

public class JKContextCategory {
    private final String mId;
    private final String mName;

    public JKContextCategory(String id, String name) {
        mId = id;
        mName = name;
    }
}
