/*
 * Stores a search's terms and category exactly as given, without checks. The no-argument Event
 * constructor leaves its parameter map null.
 */
package app.analytics.events;

/**
 * A search, with its terms and optional category.
 */
public class SearchEvent extends Event {

    private final String terms;
    private final String category;

    public SearchEvent(String terms, String category) {
        this.terms = terms;
        this.category = category;
    }

    public String getTerms() {
        return terms;
    }

    public String getCategory() {
        return category;
    }
}
