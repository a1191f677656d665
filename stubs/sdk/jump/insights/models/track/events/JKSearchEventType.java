// Stand-in for the JumpKit analytics SDK (jump.*), which the registry does not serve.
package jump.insights.models.track.events;

public enum JKSearchEventType {
    SEARCHED_CONTENT
}
