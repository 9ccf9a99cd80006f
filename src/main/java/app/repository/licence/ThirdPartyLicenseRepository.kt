package app.repository.licence

import android.content.Context
import com.ten.carcraftmag.R
import rx.Observable

/** The names of the libraries the app uses and their licences, in the same order (res/values/data_licences.xml). */
class ThirdPartyLicenseRepository(private val context: Context) {

    fun getThirdPartyNames(): Observable<Array<String>> = Observable.fromCallable { context.resources.getStringArray(R.array.third_party_names) }

    fun getThirdPartyLicenses(): Observable<Array<String>> = Observable.fromCallable { context.resources.getStringArray(R.array.third_party_licences) }
}
