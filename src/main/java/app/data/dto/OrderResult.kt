package app.data.dto

/** The result of an order: its id and total in its currency. */
class OrderResult(val id: Long, val total: Double, val currency: Currency) {
    class Currency(val code: String)
}
