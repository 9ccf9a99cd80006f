package app.settings.presenter

/**
 * The account tab as its presenter sees it.
 */
interface SettingsView {
    fun getPresenter(): SettingsPresenter
    fun showLoading()
    fun hideLoading()
    fun initializeSettingsList(email: String)
    fun getSignInTitle(): String
    fun getSourceScreen(): String
    fun showLocalyticsDisabled()
}
