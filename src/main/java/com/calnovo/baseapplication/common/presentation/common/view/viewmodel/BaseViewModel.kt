package com.calnovo.baseapplication.common.presentation.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A view model that publishes one state at a time to its screen. Its coroutines run on the main
 * thread and end when it is cleared.
 */
abstract class BaseViewModel<S> : ViewModel(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    private val mutableState = MutableLiveData<S>()

    val state: LiveData<S> get() = mutableState

    abstract fun initialize()

    protected fun updateState(state: S) {
        mutableState.value = state
    }

    override fun onCleared() {
        cancel()
    }
}
