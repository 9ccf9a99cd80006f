package com.calnovo.baseapplication.common.presentation.settings.view.activity

import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity

/**
 * A screen the navigator opens; its content comes with its own job.
 */
class RestorePurchaseActivity : BaseActivity()
