/*
 * Creates the payment summary presenter with the activity as its view. Results are delivered on
 * the Android main thread, and the calls run on the io scheduler.
 */
package app.core.base.common.presentation.shared.di.modules

import app.core.base.common.presentation.settings.presenter.FreePurchasePresenter
import app.core.base.common.presentation.settings.presenter.PaymentSummaryPresenter
import app.cydenex.IssueValidationStateInteractor
import app.cydenex.PaymentInformationInteractor
import app.library.user.UserManagerRepository
import app.navigation.Navigator
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PaymentSummaryActivity
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PaymentSummaryModule(private val activity: PaymentSummaryActivity) {

    /**
     * Order matters: PaymentSummaryPresenter takes observeOn before subscribeOn, so mainThread
     * receives results and io runs the calls. Swapping the two would deliver view updates off the
     * main thread.
     */
    fun provideFreePurchasePresenter(payment: PaymentInformationInteractor, subscriptions: IssueValidationStateInteractor,
                                     user: UserManagerRepository, navigator: Navigator): FreePurchasePresenter =
        PaymentSummaryPresenter(activity, payment, subscriptions, user, navigator, AndroidSchedulers.mainThread(), Schedulers.io())
}
