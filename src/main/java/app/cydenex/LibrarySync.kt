/*
 * Declares two library sync steps, and each one reports its outcome as an observable Boolean.
 */
package app.cydenex

import rx.Observable

interface LibrarySync {
    fun syncLibrary(): Observable<Boolean>

    fun prepareDataToSyncLibrary(): Observable<Boolean>
}
