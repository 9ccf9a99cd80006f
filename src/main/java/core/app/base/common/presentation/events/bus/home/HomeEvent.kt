package core.app.base.common.presentation.events.bus.home

/**
 * A sticky event for the home screen; the home screen clears it when it comes back.
 */
class HomeEvent
