/*
 * Builds the home screen's objects for HomeComponent. The presenter gets this module's activity,
 * the given registrar, issue manager and navigator, plus the main-thread and IO schedulers. Each
 * call to provideRecentSearchRepository returns a new repository.
 */
package core.app.base.common.presentation.common.di.module

import app.cydenex.IssueManager
import app.cydenex.SessionRegistrar
import app.home.presenter.HomePresenter
import app.navigation.Navigator
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import core.app.base.common.data.repository.search.RecentSearchRepository
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HomeModule(private val activity: HomeActivity) {

    fun provideHomePresenter(sessionRegistrar: SessionRegistrar, issueManager: IssueManager, navigator: Navigator) =
        HomePresenter(activity, sessionRegistrar, issueManager, AndroidSchedulers.mainThread(), Schedulers.io(), navigator)

    fun provideRecentSearchRepository() = RecentSearchRepository()
}
