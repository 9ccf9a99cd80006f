/*
 * Creates the more-info presenter from the caller's navigator and the resources of the activity
 * the module was built with, read on each call.
 */
package core.mobile.base.common.presentation.shared.view.module

import app.navigation.Navigator
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueMoreInfoActivity
import core.mobile.base.common.presentation.issue.contract.IssueMoreInfoPresenter

class IssueMoreInfoModule(private val activity: IssueMoreInfoActivity) {

    fun provideIssueMoreInfoPresenter(navigator: Navigator) = IssueMoreInfoPresenter(navigator, activity.resources)
}
