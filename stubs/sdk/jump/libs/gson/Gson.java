// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump.libs.gson;

/**
 * JumpKit's bundled Gson: parses with com.google.gson.Gson (which is final, so it is wrapped, not
 * extended). A null JSON string gives null.
 */
public class Gson {
    private final com.google.gson.Gson mGson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }
}
