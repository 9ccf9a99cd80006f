/*
 * Builds the restore interactor from the application component and runs restorePurchases for the
 * stored user id on an IO coroutine. Then, on the UI thread, it hides the progress bar and shows
 * the done or failed message.
 */
package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import app.cydenex.RestorePurchasesInteractorImpl
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.core.extensions.setGone
import com.ten.carcraftmag.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Restores the user's store purchases: asks the billing client for them, posts them to the
 * commerce service and reports the result (RESULT_OK once restored).
 */
class RestorePurchaseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restore_purchases)
        val restorer = RestorePurchasesInteractorImpl(applicationComponent.storeSessionRepository(),
            applicationComponent.issuesInteractor(), applicationComponent.analyticsRepository())
        val userId = applicationComponent.userManagerRepository().userId
        CoroutineScope(Dispatchers.IO).launch {
            // runCatching turns any exception from the restore into a failure, so a thrown error
            // shows the failed message instead of crashing.
            val restored = runCatching { restorer.restorePurchases(userId) }.isSuccess
            // Views may only be touched on the main thread, so the result hops back from IO before
            // the screen is updated.
            runOnUiThread {
                findViewById<android.view.View>(R.id.progress_bar).setGone()
                findViewById<TextView>(R.id.restore_status).setText(
                    if (restored) R.string.restore_purchases_done else R.string.restore_purchases_failed)
                // On failure no result is set, which leaves the caller the default
                // RESULT_CANCELED.
                if (restored) setResult(Activity.RESULT_OK)
            }
        }
    }
}
