package app.analytics.events;

import java.util.Map;

/**
 * An event about something the user did or saw.
 */
public abstract class ActionEvent extends Event {

    public enum Action {
        Appear,
        Disappear,
        Click,
        ScrollDepth,
        Save,
        Fav
    }

    private final Action action;
    private final String[] categories;
    private final long time;

    protected ActionEvent(Action action, String[] categories, long time, Map<String, String> parameters) {
        super(parameters);
        this.action = action;
        this.categories = categories;
        this.time = time;
    }

    public Action getAction() {
        return action;
    }

    public String[] getCategories() {
        return categories;
    }

    /** Seconds spent on the content, 0 when not measured. */
    public long getTime() {
        return time;
    }
}
