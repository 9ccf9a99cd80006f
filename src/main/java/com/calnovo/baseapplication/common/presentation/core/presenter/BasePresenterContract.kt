package com.calnovo.baseapplication.common.presentation.core.presenter

/**
 * Marks the contract a presenter offers its view.
 */
interface BasePresenterContract
