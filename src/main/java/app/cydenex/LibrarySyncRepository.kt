package app.cydenex

import rx.Observable

interface LibrarySyncRepository {
	/**
	 * userId is nullable, so a sync may be requested without a user.
	 */
	fun syncLibraryIssuesDBObservable(cydenexId: Int, userId: Long?, page: Int, requestStartDate: String): Observable<Boolean>

}
