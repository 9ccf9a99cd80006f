package app.analytics.events;

import java.util.Map;

/**
 * An action on a piece of content, e.g. a click.
 */
public class ContentActionEvent extends ActionEvent {

    private final String contentId;

    public ContentActionEvent(Action action, String[] categories, String contentId, Map<String, String> parameters) {
        super(action, categories, 0, parameters);
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }
}
