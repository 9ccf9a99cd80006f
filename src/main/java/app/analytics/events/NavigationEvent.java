package app.analytics.events;

/**
 * A change of setting or place, e.g. type "opt-out" with target "location".
 */
public class NavigationEvent extends Event {

    private final String type;
    private final String target;

    public NavigationEvent(String type, String target) {
        this.type = type;
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }
}
