// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
