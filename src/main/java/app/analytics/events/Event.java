package app.analytics.events;

import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;

import java.util.Map;

import org.json.JSONArray;

/**
 * A tracking event that the analytics engine hands to every back end. Its parameters are sent as
 * the event's custom parameters.
 */
public abstract class Event {

    private final Map<String, String> parameters;

    protected Event() {
        this(null);
    }

    protected Event(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public boolean appliesTo(BackendType backendType) {
        return true;
    }

    public Map<String, String> getCustomParameters(BackendType backendType, String userAgent) {
        return parameters;
    }

    public JSONArray buildPayload() {
        return new JSONArray();
    }
}
