package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.os.Bundle
import android.widget.TextView
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.ten.carcraftmag.R
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Syncs the library on demand: keeps the archived and downloaded issues aside, reloads the whole
 * library from the server, then restores their archive state and deletes the downloads that left it.
 */
class SyncLibraryActivity : BaseActivity() {

    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_library)
        val message = findViewById<TextView>(R.id.sync_library_message)
        val sync = applicationComponent.librarySync()
        subscription = sync.prepareDataToSyncLibrary()
            .flatMap { applicationComponent.issuesInteractor().fetchLibrary() }
            .flatMap { sync.syncLibrary() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message.setText(R.string.sync_library_done) }, { message.setText(R.string.unexpected_error) })
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        super.onDestroy()
    }
}
