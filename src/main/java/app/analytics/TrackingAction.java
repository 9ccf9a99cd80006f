/*
 * Turns each navigation gesture in ActionType into a short lowercase name and wraps it in a
 * serializable TrackingAction created only through of(). The names sit in a static EnumMap filled
 * once at class load; of() consults it unless the overrides map holds the type.
 */
package app.analytics;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

public class TrackingAction
        implements Serializable
{
    public static enum ActionType
    {
        Back,
        Click,
        SwipeRight,
        SwipeLeft,
        SwipeRightCat,
        SwipeLeftCat,
        SwipeRightArticle,
        SwipeLeftArticle,
        ButtonRight,
        ButtonLeft,
        Share,
        Next,
        Prev,
        Frontpage,
        Sectionpage,
        BackOutside,
        Notif,
        Widget,
        SamsungGear,
        NoteWidget
    };

    /** Names of the action types. */
    private static final Map<ActionType, String> NAMES = new EnumMap<ActionType, String>(ActionType.class);

    /**
     * Next and Prev get no entry, so NAMES.get returns null for them and of(Next) passes a null
     * name.
     */
    static
    {
        NAMES.put(ActionType.Back, "back");
        NAMES.put(ActionType.Click, "click");
        NAMES.put(ActionType.SwipeRight, "swipe-right");
        NAMES.put(ActionType.SwipeLeft, "swipe-left");
        NAMES.put(ActionType.SwipeRightCat, "rightswipe-cat");
        NAMES.put(ActionType.SwipeLeftCat, "leftswipe-cat");
        NAMES.put(ActionType.SwipeRightArticle, "rightswipe-article");
        NAMES.put(ActionType.SwipeLeftArticle, "leftswipe-article");
        NAMES.put(ActionType.ButtonRight, "button-right");
        NAMES.put(ActionType.ButtonLeft, "button-left");
        NAMES.put(ActionType.Share, "share");
        NAMES.put(ActionType.Frontpage, "frontpage");
        NAMES.put(ActionType.Sectionpage, "sectionpage-");
        NAMES.put(ActionType.BackOutside, "back-outside");
        NAMES.put(ActionType.Notif, "notif");
        NAMES.put(ActionType.Widget, "widget");
        NAMES.put(ActionType.SamsungGear, "samsung-gear");
        NAMES.put(ActionType.NoteWidget, "note-widget");
    }

    /**
     * While this stays null, every type takes its name from NAMES.
     */
    private static Map<ActionType, String> overrides = null;

    /** Creates an action for the given type; overridden types get no name. */
    public static TrackingAction of(TrackingAction.ActionType action)
    {
        String name = null;

        // A type present in overrides skips the lookup and keeps a null name; with overrides
        // holding Click, of(Click) gets null rather than "click".
        if (overrides == null || !overrides.containsKey(action)) {
            name = NAMES.get(action);
        }

        return new TrackingAction(name);
    }

    private TrackingAction(String name)
    {

    }
}
