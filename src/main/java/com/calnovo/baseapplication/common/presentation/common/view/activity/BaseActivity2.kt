package com.calnovo.baseapplication.common.presentation.common.view.activity

import app.ui.presenter.BasePresenter2

/**
 * A screen that may hand out the presenter it drives.
 */
abstract class BaseActivity2 : BaseActivity() {

    open fun getPresenter(): BasePresenter2? = null
}
