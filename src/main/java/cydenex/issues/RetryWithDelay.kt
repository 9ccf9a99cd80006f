package cydenex.issues

import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Func1

/** For retryWhen: resubscribes up to maxRetries times, delayMs apart, then passes the error on. */
class RetryWithDelay(private val maxRetries: Int, private val delayMs: Int) :
    Func1<Observable<out Throwable>, Observable<*>> {

    override fun call(errors: Observable<out Throwable>): Observable<*> {
        var retries = 0
        return errors.flatMap { error ->
            if (++retries <= maxRetries) Observable.timer(delayMs.toLong(), TimeUnit.MILLISECONDS)
            else Observable.error<Long>(error)
        }
    }
}
