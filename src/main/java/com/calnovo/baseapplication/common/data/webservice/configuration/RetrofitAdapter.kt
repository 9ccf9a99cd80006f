/*
 * Builds API clients that share one lazily created OkHttpClient and parse JSON with Gson. Its call
 * adapter factory delegates to RxJava 1's factory, then wraps each Observable so that any error is
 * replaced by a RetrofitException. The exception is tagged HTTP, NETWORK or UNEXPECTED and keeps
 * the Retrofit instance, so the error body can be converted later.
 */
package com.calnovo.baseapplication.common.data.webservice.configuration

import android.content.Context
import app.api.ServerSettings
import com.calnovo.baseapplication.common.data.webservice.configuration.exception.RetrofitException
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.HttpException
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable

/**
 * Builds the API clients: Retrofit with Gson and RxJava 1, whose Observables fail with a
 * RetrofitException.
 */
object RetrofitAdapter {

    /**
     * Created on the first create call and then shared by every client, so all clients use the
     * same connection pool.
     */
    private val client by lazy { OkHttpClient() }

    /** The client of api at the base URL of the string resource baseUrlResId (see ServerSettings). */
    @JvmStatic
    fun <T> create(context: Context, baseUrlResId: Int, api: Class<T>): T =
        Retrofit.Builder()
            .baseUrl(ServerSettings.url(context, baseUrlResId))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(ErrorHandlingCallAdapterFactory)
            .build()
            .create(api)

    private object ErrorHandlingCallAdapterFactory : CallAdapter.Factory() {

        private val rx = RxJavaCallAdapterFactory.create()

        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // A null result means the RxJava factory cannot adapt this return type, and returning
            // null tells Retrofit this factory cannot either.
            @Suppress("UNCHECKED_CAST")
            val wrapped = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
            return object : CallAdapter<Any, Any> {
                override fun responseType(): Type = wrapped.responseType()

                /**
                 * onErrorResumeNext swaps only the error and keeps any items already emitted. For
                 * example, a 404 response ends as a RetrofitException of kind HTTP carrying that
                 * response.
                 */
                override fun adapt(call: Call<Any>): Any =
                    (wrapped.adapt(call) as Observable<*>).onErrorResumeNext { Observable.error(convert(it, retrofit)) }
            }
        }

        // HttpException comes from a non-2xx response, and IOException covers connection and
        // timeout failures. Everything else becomes UNEXPECTED.
        private fun convert(error: Throwable, retrofit: Retrofit): Throwable = when (error) {
            is HttpException -> RetrofitException(RetrofitException.HTTP, error, error.response(), retrofit)
            is IOException -> RetrofitException(RetrofitException.NETWORK, error, null, retrofit)
            else -> RetrofitException(RetrofitException.UNEXPECTED, error, null, retrofit)
        }
    }
}
