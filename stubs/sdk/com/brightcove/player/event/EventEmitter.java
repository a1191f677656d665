// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches each emitted event, on the emitting thread, to the listeners registered for its type,
 * in the order they were registered.
 */
public class EventEmitter {
    private final Map<Integer, Registration> mListeners = new LinkedHashMap<>();
    private int mNextToken;

    /**
     * Registers a listener for one event type and returns its registration token.
     */
    public int on(String type, EventListener listener) {
        int token = mNextToken++;
        mListeners.put(token, new Registration(type, listener));
        return token;
    }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type, properties);
        // A copy, so listeners may register others while the event is dispatched.
        for (Registration registration : new ArrayList<>(mListeners.values())) {
            if (registration.type.equals(type)) {
                registration.listener.processEvent(event);
            }
        }
    }

    /**
     * Answers a request event. No component here sends requests that wait for an answer (there is
     * no ad plugin), so the answer has no receiver and is dropped.
     */
    public void respond(Event event) {
    }

    private static final class Registration {
        final String type;
        final EventListener listener;

        Registration(String type, EventListener listener) {
            this.type = type;
            this.listener = listener;
        }
    }
}
