package com.calnovo.baseapplication.common.presentation.issue.view.activity

import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity

/**
 * A screen the navigator opens; its content comes with its own job.
 */
class PublicationIssueListActivity : BaseActivity()
