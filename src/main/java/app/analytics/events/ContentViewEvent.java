package app.analytics.events;

import java.util.Map;

/**
 * A screen or piece of content was shown; the categories are its path, e.g. {"shop", "issue list"}.
 */
public class ContentViewEvent extends ActionEvent {

    public ContentViewEvent(String[] categories, Map<String, String> parameters) {
        super(Action.Appear, categories, 0, parameters);
    }
}
