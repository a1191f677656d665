// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump.insights.models.contextinformation;

public class JKContextCategory {

    public JKContextCategory(String id, String name) {
    }
}
