package core.app.analytics.client.tracking

import app.analytics.AnalyticsEngine
import app.analytics.events.ActionEvent
import app.analytics.events.ContentActionEvent
import app.analytics.events.ContentViewEvent
import app.analytics.events.TypedEvent

/**
 * The app's tracking calls: screens, events (actions) and clicks, each with its parameters, sent
 * through the analytics engine to its back ends. Before the engine is initialised they are dropped.
 */
object Analytics {

    val instance: Analytics
        get() = this

    /** A screen, named by its section and its own name, e.g. ("shop", "issue list"). */
    fun trackScreen(section: String, screen: String, params: Map<String, String> = emptyMap()) =
        AnalyticsEngine.send(ContentViewEvent(arrayOf(section, screen), params))

    fun trackState(section: String, screen: String, params: Map<String, String>) = trackScreen(section, screen, params)

    fun screen(section: String, screen: String, params: Map<String, String>) = trackScreen(section, screen, params)

    fun trackEvent(name: String, params: Map<String, String> = emptyMap()) =
        AnalyticsEngine.send(TypedEvent(name, params))

    fun trackEvent(name: String, category: String) = trackEvent(name, mapOf("category" to category))

    fun trackAction(name: String, params: Map<String, String>) = trackEvent(name, params)

    fun action(name: String, params: Map<String, String>) = trackEvent(name, params)

    fun event(name: String, params: Map<String, String>) = trackEvent(name, params)

    fun track(name: String) = trackEvent(name)

    fun track(section: String, screen: String) = trackScreen(section, screen)

    fun trackClick(name: String, params: Map<String, String> = emptyMap()) =
        AnalyticsEngine.send(ContentActionEvent(ActionEvent.Action.Click, arrayOf(name), null, params))

    fun trackClickEvent(name: String, params: Map<String, String>) = trackClick(name, params)
}
