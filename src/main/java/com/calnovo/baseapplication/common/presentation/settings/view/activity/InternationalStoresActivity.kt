/*
 * Loads the newsstand list and the current newsstand id together, then adds one radio button per
 * store to the international_stores group, checked where its id matches. Clicking another store
 * sends its ids, currency and locale to changeCydenex. Once that succeeds, the app opens the home
 * screen on the shop tab and this screen closes.
 */
package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import com.app.base.common.data.network.api.dto.NewsstandItem
import com.calnovo.baseapplication.common.domain.model.CydenexInfo
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.ten.carcraftmag.R
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The international stores: every newsstand, the current one checked. Choosing another makes it
 * the app's newsstand and reopens the shop on it.
 */
class InternationalStoresActivity : BaseActivity() {

    private val cydenexRepository by lazy { applicationComponent.cydenexRepository() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_international_stores)
        // zip emits once, after both sources have emitted. If reading the current newsstand fails,
        // its id becomes 0, so the list still shows.
        Observable.zip(cydenexRepository.getNewsstands(),
            cydenexRepository.getCurrentCydenex().map { it.cydenexId }.onErrorReturn { 0 }) { stores, current -> stores to current }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (stores, current) -> showStores(stores, current) }, {})
    }

    private fun showStores(stores: List<NewsstandItem>, current: Int) {
        val list = findViewById<RadioGroup>(R.id.international_stores)
        stores.forEach { store ->
            list.addView(RadioButton(this).apply {
                text = store.name
                isChecked = store.cydenexId == current
                // Clicking the store that is already current does nothing.
                setOnClickListener { if (store.cydenexId != current) choose(store) }
            })
        }
    }

    private fun choose(store: NewsstandItem) {
        // If changeCydenex fails, the empty error handler leaves this screen open and unchanged.
        cydenexRepository.changeCydenex(CydenexInfo(store.cydenexId, store.projectId, store.currencyCode, store.localeCode))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                activityModule.navigator().navigateToHomeAndSelectShopTab()
                finish()
            }, {})
    }
}
