/*
 * Holds a share or like as plain strings plus a category array, stored as given without checks.
 * The parameter map stays null because the no-argument Event constructor is used.
 */
package app.analytics.events;

/**
 * Content shared to, or liked on, a social network.
 */
public class SocialEvent extends Event {

    private final String action;
    private final String network;
    private final String[] categories;
    private final String contentId;

    public SocialEvent(String action, String network, String[] categories, String contentId) {
        this.action = action;
        this.network = network;
        this.categories = categories;
        this.contentId = contentId;
    }

    public String getAction() {
        return action;
    }

    public String getNetwork() {
        return network;
    }

    /**
     * Returns the array stored by the constructor, so changes made through either reference show
     * in both.
     */
    public String[] getCategories() {
        return categories;
    }

    public String getContentId() {
        return contentId;
    }
}
