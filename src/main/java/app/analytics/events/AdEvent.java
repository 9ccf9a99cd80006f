/*
 * Holds an ad view or click. The constructor passes a null parameter map up to ActionEvent and
 * keeps the content id and ad details. AdInfo and its AdItem list are plain holders with public,
 * mutable fields.
 */
package app.analytics.events;

import java.util.List;

/**
 * An ad was viewed (Disappear, with the viewing time) or clicked.
 */
public class AdEvent extends ActionEvent {

    /**
     * Filled field by field by whoever builds the event. Any field left unset keeps its default,
     * so items stays null.
     */
    public static class AdInfo {
        public String campaign;
        public String creative;
        public int width;
        public int height;
        public String abTest;
        public List<AdItem> items;
    }

    public static class AdItem {
        public String shop;
        public String category;
        public String sku;
        public boolean clicked;
    }

    private final String contentId;
    private final AdInfo adInfo;

    public AdEvent(Action action, String[] categories, String contentId, long time, AdInfo adInfo) {
        // Null parameters mean the inherited getCustomParameters returns null for this event.
        super(action, categories, time, null);
        this.contentId = contentId;
        this.adInfo = adInfo;
    }

    public String getContentId() {
        return contentId;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }
}
