/*
 * Declares the Retrofit calls to the commerce service, each returning an RxJava 1 Observable of
 * the decoded reply. Ids travel in the path, and request objects travel as the body through
 * Retrofit's converter.
 */
package app.library.api

import app.data.api.commerce.RestorePurchasesRequest
import app.data.dto.OrderResult
import com.calnovo.baseapplication.common.data.webservice.api.model.ExchangeRateDto
import com.cydenex.base.common.data.api.model.dto.BraintreeTokenDto
import data.remote.commerce.dto.PaymentProfileDto
import data.remote.commerce.dto.PaymentProfileRequestDto
import network.api.payment.request.GoogleIapOrderRequest
import network.api.payment.request.OrderRequest
import network.api.payment.request.PromoOrderRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * The commerce API (Retrofit; base URL R.string.commerce_api_url): payment profiles, orders,
 * exchange rates, Google Play restores.
 */
interface CommerceApiRepository {

    @GET("users/{userId}/payment-profiles")
    fun getUserPaymentProfile(@Path("userId") userId: Long): Observable<List<PaymentProfileDto>?>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null planCode sends no plan.
     */
    @GET("users/{userId}/braintree-token")
    fun getBraintreeToken(@Path("userId") userId: Long, @Query("project") projectId: Int,
                          @Query("handler") paymentHandler: String, @Query("plan") planCode: String?): Observable<BraintreeTokenDto>

    /**
     * Emits the server's Boolean reply for removing the profile with that id.
     */
    @DELETE("payment-profiles/{profileId}")
    fun deletePaymentProfile(@Path("profileId") profileId: Long): Observable<Boolean>

    @POST("payment-profiles")
    fun addUserPaymentProfile(@Body body: PaymentProfileRequestDto): Observable<PaymentProfileDto>

    /**
     * The three order calls differ by path and by request type (plain, promo and Google Play), and
     * all three map the reply to the same OrderResult.
     */
    @POST("orders")
    fun postOrder(@Body order: OrderRequest): Observable<OrderResult>

    @POST("orders/promo")
    fun postPromoOrder(@Body order: PromoOrderRequest): Observable<OrderResult>

    @POST("orders/google")
    fun postGoogleIapOrder(@Body order: GoogleIapOrderRequest): Observable<OrderResult>

    @GET("exchange-rates/{currency}")
    fun getExchangedRate(@Path("currency") currency: String): Observable<List<ExchangeRateDto>>

    /**
     * Returns Unit, so subscribers learn only whether the call succeeded or failed.
     */
    @POST("orders/google/restore")
    fun restoreGooglePurchases(@Body request: RestorePurchasesRequest): Observable<Unit>
}
