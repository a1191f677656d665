// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dispatches each emitted event, on the emitting thread, to the listeners registered for its type,
 * in the order they were registered.
 */
public class EventEmitter {
    private final List<Registration> mListeners = new ArrayList<>();

    /**
     * Registers a listener for one event type.
     */
    public void on(String type, EventListener listener) {
        mListeners.add(new Registration(type, listener));
    }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type, properties);
        // A copy, so listeners may register others while the event is dispatched.
        for (Registration registration : new ArrayList<>(mListeners)) {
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
