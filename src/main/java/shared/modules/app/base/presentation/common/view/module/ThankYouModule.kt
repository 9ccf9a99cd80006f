package shared.modules.app.base.presentation.common.view.module

import analytics.repository.AnalyticsRepository
import app.cydenex.IssueManager
import app.navigation.Navigator
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import shared.modules.app.base.presentation.issue.thankyou.ThankYouPresenter
import shared.modules.app.base.presentation.issue.thankyou.ThankYouView

class ThankYouModule(private val view: ThankYouView) {

    fun provideThankYouPresenter(navigator: Navigator, issueManager: IssueManager, analyticsRepository: AnalyticsRepository) =
        ThankYouPresenter(view, navigator, issueManager, analyticsRepository, AndroidSchedulers.mainThread(), Schedulers.io())
}
