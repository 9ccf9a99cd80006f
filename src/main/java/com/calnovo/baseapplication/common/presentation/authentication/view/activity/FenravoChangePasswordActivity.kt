package com.calnovo.baseapplication.common.presentation.authentication.view.activity

import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity

/**
 * A screen the navigator opens; its content comes with its own job.
 */
class FenravoChangePasswordActivity : BaseActivity()
