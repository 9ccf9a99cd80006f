/*
 * Builds third-party licence entries by zipping the repository's name array with its licence array
 * and pairing items by index.
 */
package app.cydenex

import app.repository.licence.ThirdPartyLicenseRepository
import app.model.licence.ThirdPartyLicence
import rx.Observable

class ThirdPartyLicenceProviderImpl(
    private val thirdPartyLicenseRepository: ThirdPartyLicenseRepository
) : ThirdPartyLicenceProvider {
    override fun getThirdPartyLicences(): Observable<ArrayList<ThirdPartyLicence>> {
        return Observable.zip(
            thirdPartyLicenseRepository.getThirdPartyNames(),
            thirdPartyLicenseRepository.getThirdPartyLicenses()
        ) { thirdPartyNames, thirdPartyLicenses ->
            mapThirdPartyLicenseItems(thirdPartyNames, thirdPartyLicenses)
        }
    }

    private fun mapThirdPartyLicenseItems(thirdPartyNames: Array<String>, licenses: Array<String>): ArrayList<ThirdPartyLicence> {
        // Arrays of different lengths give an empty list rather than a partial one: three names
        // and two licences yield nothing.
        if (thirdPartyNames.size != licenses.size) return arrayListOf()

        val thirdPartyModels: MutableList<ThirdPartyLicence> = mutableListOf()
        for (i in thirdPartyNames.indices) {
            thirdPartyModels.add(ThirdPartyLicence(thirdPartyNames[i], licenses[i]))
        }

        // The cast holds because mutableListOf creates a java.util.ArrayList on the JVM.
        return thirdPartyModels as ArrayList<ThirdPartyLicence>
    }
}
