/*
 * Holds only the followed URL. The no-argument Event constructor leaves its parameter map null.
 */
package app.analytics.events;

/**
 * A link was followed.
 */
public class ClickEvent extends Event {

    private final String url;

    public ClickEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
