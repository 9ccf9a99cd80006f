package app.ui.presenter

/**
 * Marks a presenter that a screen hands out.
 */
interface BasePresenter2
