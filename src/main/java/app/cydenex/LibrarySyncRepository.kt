package app.cydenex

import rx.Observable

interface LibrarySyncRepository {
	/**
	 * libraryReqTime is nullable, so a sync may be requested without a time.
	 */
	fun syncLibraryIssuesDBObservable(userId: Int, libraryReqTime: Long?, projectId: Int, countryToSync: String): Observable<Boolean>

}
