package app.cydenex

import java.util.Calendar
import rx.Observable

/** The card expiry choices: this year and the next ones; this year's months from the current one on. */
class CalendarExpirationDateProvider : ExpirationDateProvider {

    override fun getExpirationCreditCardYears(): Observable<Array<String>> {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        return Observable.just(Array(YEARS) { (year + it).toString() })
    }

    override fun getExpirationCreditCardMonths(selectedYear: Int): Observable<Array<String>> {
        val now = Calendar.getInstance()
        val first = if (selectedYear == now.get(Calendar.YEAR)) now.get(Calendar.MONTH) + 1 else 1
        return Observable.just((first..12).map { "%02d".format(it) }.toTypedArray())
    }

    private companion object {
        const val YEARS = 15
    }
}
