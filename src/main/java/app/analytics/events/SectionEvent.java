package app.analytics.events;

/**
 * A section page, or the front page, was shown.
 */
public class SectionEvent extends ActionEvent {

    private final boolean frontPage;

    public SectionEvent(boolean frontPage, String[] categories) {
        super(Action.Appear, categories, 0, null);
        this.frontPage = frontPage;
    }

    public boolean isFrontPage() {
        return frontPage;
    }
}
