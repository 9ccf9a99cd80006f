/*
 * Base class for analytics events. Subclasses name the event through getEventName, and
 * buildPayload returns a new empty JSONArray, calling the settings provider first when one is set.
 */
package fi.fenravo.kit.sanomakit_analytics_sac.event;

import app.analytics.events.Event;

import fi.fenravo.kit.sanomakit_analytics_sac.settings.SettingsProvider;

import org.json.JSONArray;

public abstract class AbstractEventSource extends Event {
    private static final String TAG = AbstractEventSource.class.getName();

    private SettingsProvider settings;

    public abstract String getEventName();

    @Override
    public JSONArray buildPayload() {
        JSONArray data = new JSONArray();
        if (settings != null) {
            settings.getSetting();
        }
        return data;
    }
}
