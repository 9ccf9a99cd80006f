/*
 * Hosts the settings screen: it gets its presenter by dependency injection in onCreate, asks the
 * presenter to load data on each resume, and receives callbacks to build the list, show progress
 * and report errors. Taps on list rows reach the fragment through the adapter listener, which
 * forwards each to the matching presenter action and usually logs an analytics event. Tapping the
 * version footer ten times within a short window asks the presenter to disable analytics. The
 * lateinit presenter must be injected before onResume or any click handler reads it.
 */
package app.settings.view

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ResourceIds
import core.app.analytics.client.tracking.Analytics
import app.ui.di.module.FragmentModule
import app.navigation.di.SettingsComponent
import app.navigation.di.SettingsModule
import com.calnovo.baseapplication.common.presentation.core.di.HomeView
import app.settings.adapter.SettingsListAdapter
import app.settings.presenter.ErrorView
import app.settings.presenter.SettingsPresenter
import app.settings.presenter.SettingsView
import app.ui.helpers.getSnackBar
import ui.snackbar.SnackbarFragment
import com.google.android.material.snackbar.Snackbar
import com.ten.carcraftmag.R
import com.calnovo.baseapplication.common.presentation.common.view.dialog.ProgressDialog
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import javax.inject.Inject

/**
 * Presenter view for Settings section.
 */
class SettingsFragment : SnackbarFragment(),
        HomeView, ErrorView, SettingsView, SettingsListAdapter.SettingsListener {

    @Inject
    lateinit var settingsPresenter: SettingsPresenter

    override fun getPresenter() = settingsPresenter

    /**
     * Built lazily from the activity on first use; if there is no activity then, the cached value
     * stays null for the fragment's life.
     */
    private val progressDialog: ProgressDialog? by lazy { activity?.let { ProgressDialog(it) } }
    /**
     * Time of the first tap in the current run of footer taps, or 0 before any tap.
     */
    private var startClickTimeOnVersion = 0L


    /**
     * Window in milliseconds, measured from the first tap of a run rather than from the previous
     * tap.
     */
    private val waitTimeUntilNextClickOnVersion = 2000L
    private var clicksOnVersion = 0

    /**
     * Returns an empty string when there is no activity or the package lookup fails. With
     * versionName "3.1" and label "QA", the argument passed to settings_version is "3.1" plus one
     * space plus "  QA".
     */
    private fun getVersion(): String {
        var version = ""
        try {
            activity?.let {
                val pInfo = it.packageManager.getPackageInfo(it.packageName, 0)
                version = getString(R.string.settings_version, "${pInfo?.versionName ?: ""} "
                        + getZenithEnvironmentLabel())
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return version
    }

    /**
     * A non-empty label gets two leading spaces; an empty resource adds nothing to the version
     * text.
     */
    private fun getZenithEnvironmentLabel(): String {
        val environment = resources.getString(R.string.zenith_environment_label)
        return if (environment.isNotEmpty()) {
            "  $environment"
        } else ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_settings, container, false)

    /**
     * Injection is skipped when no activity is attached, which leaves the presenter uninitialized.
     */
    override fun initializeInjector() {
        activity?.let {
            val applicationComponent = (it.application as CalnovoApplication).applicationComponent
            SettingsComponent.builder()
                    .applicationComponent(applicationComponent)
                    .fragmentModule(FragmentModule(this))
                    .settingsModule(SettingsModule(this))
                    .build()
                    .inject(this)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onResume, so the presenter exists by the time initData is called.
        initializeInjector()
    }

    override fun onResume() {
        super.onResume()
        settingsPresenter.initData()
    }

    override fun onNetworkError() {
        activity?.let {
            it.getSnackBar(
                    getString(R.string.network_error), Snackbar.LENGTH_LONG,
                    resources.getInteger(R.integer.snackbar_max_lines))?.show()
        }
    }

    override fun onUnexpectedError() {
        activity?.let {
            it.getSnackBar(
                    getString(R.string.unexpected_error), Snackbar.LENGTH_LONG,
                    resources.getInteger(R.integer.snackbar_max_lines))?.show()
        }
    }

    /**
     * The isAdded check keeps the dialog from being shown while the fragment is detached.
     */
    override fun showLoading() {
        if (isAdded) progressDialog?.show()
    }

    /**
     * The elvis operator turns a null dialog into Unit so the override still returns Unit.
     */
    override fun hideLoading() = progressDialog?.dismiss() ?: Unit

    override fun initializeSettingsList(email: String) {
        activity?.let {
            val accentColor = ContextCompat.getColor(it, R.color.colorAccent)
            // Uses view!!, so this must be called only after onCreateView has created the layout.
            val settingsList = view!!.findViewById<RecyclerView>(ResourceIds.settings_recycler)
            settingsList.adapter = SettingsListAdapter(it, settingsPresenter.getSettingItems(),
                    this, email, getVersion(), accentColor)
        }
    }

    override fun getSignInTitle() = getString(R.string.start_reading)

    override fun clickOnProfile() {
        settingsPresenter.clickOnUserProfile()
        settingsPresenter.trackAnalyticsClick(R.string.an_click_user_profile)
    }

    override fun clickOnPaymentProfile() {
        settingsPresenter.clickOnPaymentInformation()
        settingsPresenter.trackAnalyticsClick(R.string.an_click_settings_payment_info)
    }

    override fun clickOnRestorePurchases() {
        settingsPresenter.clickOnRestorePurchases()
        // Extra analytics parameters are keyed by the string resource id of the parameter name.
        val extraAttributes = SparseArray<String>()
        extraAttributes.put(R.string.an_param_source_screen, getString(R.string.an_value_payment_info_source_screen_settings))
        settingsPresenter.trackAnalyticsClick(R.string.an_click_restore_purchases, extraAttributes)

    }

    override fun getSourceScreen() = getString(R.string.an_value_payment_info_source_screen_settings)

    override fun clickOnPreferences() {
        settingsPresenter.clickOnPreferences()
        settingsPresenter.trackAnalyticsClick(R.string.an_click_preferences)
    }

    override fun clickOnStores() {
        settingsPresenter.clickOnInternationalStores()
        settingsPresenter.trackAnalyticsClick(R.string.an_click_international_stores)
    }

    override fun clickOnHowTo() {
        settingsPresenter.clickOnHowToNavigate()
        settingsPresenter.trackAnalyticsClick(R.string.an_click_howto_navigate)
    }

    override fun clickOnFaqs() {
        settingsPresenter.clickOnFaqs()
        // Tracked directly through Analytics instead of the presenter's tracking method.
        Analytics.track(getString(R.string.an_click_faqs))
    }

    /**
     * No analytics event is logged for this action.
     */
    override fun clickOnContactUs() {
        settingsPresenter.clickOnContactUs()
    }

    override fun clickOnLegal() {
        settingsPresenter.clickOnLegalInformation()
        settingsPresenter.trackAnalyticsClick(R.string.an_click_legal_notices)
    }

    override fun clickOnFooter() {
        val currentTimeClick = System.currentTimeMillis()

        // Starts a new run on the first tap or when more than 2000 ms have passed since the run
        // began. Taps at 0, 100, …, 900 ms reach count 10 at 900 ms; a tap at 2500 ms resets the
        // count to 1.
        if (startClickTimeOnVersion == 0L ||
                currentTimeClick - startClickTimeOnVersion > waitTimeUntilNextClickOnVersion){
            startClickTimeOnVersion = currentTimeClick
            clicksOnVersion = 1
        } else clicksOnVersion++

        if (clicksOnVersion == 10){
            // Fires only when the count equals exactly 10, so an eleventh tap in the same run does
            // not repeat it.
            settingsPresenter.disableLocalytics()
        }

    }

    override fun showLocalyticsDisabled() {
        Toast.makeText(activity, "Localytics disabled", Toast.LENGTH_LONG).show()
    }

    override fun onDestroyView() {
        // Dismissed before the view is torn down, so the dialog does not outlive the screen.
        progressDialog?.dismiss()
        super.onDestroyView()
    }
}
