package app.navigation.di

import app.cydenex.AppStateInteractor
import app.navigation.Navigator
import app.settings.presenter.SettingsPresenter
import app.settings.view.SettingsFragment
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SettingsModule(private val fragment: SettingsFragment) {

    fun provideSettingsPresenter(appStateInteractor: AppStateInteractor, navigator: Navigator) =
        SettingsPresenter(fragment, fragment, appStateInteractor, navigator, AndroidSchedulers.mainThread(), Schedulers.io())
}
