/*
 * Loads the licences on an IO thread and writes them all into one TextView on the main thread. If
 * loading fails, the text view keeps its layout content.
 */
package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.os.Bundle
import android.widget.TextView
import app.cydenex.ThirdPartyLicenceProviderImpl
import app.repository.licence.ThirdPartyLicenseRepository
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.ten.carcraftmag.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The libraries the app uses, each with its licence text.
 */
class ThirdPartyLibrariesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_party_libraries)
        // Each entry is its name and licence on two lines, with entries split by a blank line:
        // libraries A and B give A, A's licence, a blank line, B, B's licence.
        ThirdPartyLicenceProviderImpl(ThirdPartyLicenseRepository(this)).getThirdPartyLicences()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ licences ->
                findViewById<TextView>(R.id.third_party_licences).text =
                    licences.joinToString("\n\n") { "${it.name}\n${it.licence}" }
            }, {})
    }
}
