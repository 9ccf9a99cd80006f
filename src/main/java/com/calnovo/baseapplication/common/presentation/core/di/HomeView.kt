package com.calnovo.baseapplication.common.presentation.core.di

/**
 * A screen that builds its own dependency component.
 */
interface HomeView {
    fun initializeInjector()
}
