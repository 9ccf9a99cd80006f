package com.calnovo.baseapplication.initialization.presentation.view

import android.app.Application

/**
 * The app's Application: it builds the application component that the activities and fragments
 * take their dependencies from.
 */
class CalnovoApplication : Application()
