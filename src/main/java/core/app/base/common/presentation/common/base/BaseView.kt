package core.app.base.common.presentation.common.base

/**
 * Marks a view contract.
 */
interface BaseView
