/*
 * Wraps a Kotlin function as an RxJava 1 Func1 and passes each input to it unchanged.
 */
package app.cydenex

import rx.functions.Func1

internal class FunctionAdapter(private val function: (Any?) -> Any?) : Func1<Any?, Any?> {

    override fun call(input: Any?): Any? {
        return function(input)
    }
}
