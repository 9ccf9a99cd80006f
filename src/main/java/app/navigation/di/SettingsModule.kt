/*
 * Makes the settings presenter. The same fragment is passed as its first two arguments, followed
 * by the injected dependencies, the main-thread scheduler and the IO scheduler, in that order.
 */
package app.navigation.di

import app.cydenex.AppStateInteractor
import app.navigation.Navigator
import com.app.base.common.domain.repository.localytics.LocalyticsRepository
import app.settings.presenter.SettingsPresenter
import app.settings.view.SettingsFragment
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SettingsModule(private val fragment: SettingsFragment) {

    fun provideSettingsPresenter(appStateInteractor: AppStateInteractor, navigator: Navigator, localytics: LocalyticsRepository) =
        SettingsPresenter(fragment, fragment, appStateInteractor, navigator, localytics, AndroidSchedulers.mainThread(), Schedulers.io())
}
