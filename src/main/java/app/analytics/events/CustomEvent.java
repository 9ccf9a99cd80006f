package app.analytics.events;

import java.util.Map;

/**
 * An event carried by its parameters alone.
 */
public class CustomEvent extends Event {

    public CustomEvent(Map<String, String> parameters) {
        super(parameters);
    }
}
