package app.analytics.events;

import java.util.Map;

/**
 * An event known by its type (its name) and parameters.
 */
public class TypedEvent extends Event {

    private final String type;

    public TypedEvent(String type, Map<String, String> parameters) {
        super(parameters);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
