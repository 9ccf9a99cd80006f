/*
 * Declares an observable list of third-party licence entries.
 */
package app.cydenex

import app.model.licence.ThirdPartyLicence
import rx.Observable

interface ThirdPartyLicenceProvider {
    fun getThirdPartyLicences(): Observable<ArrayList<ThirdPartyLicence>>
}
