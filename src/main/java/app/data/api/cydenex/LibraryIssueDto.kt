package app.data.api.cydenex

/**
 * One item of the user's library from the newsstand API. status 1 and 3 are kept.
 */
class LibraryIssueDto(
    val id: Int,
    val status: Int,
    val isCheckout: Boolean = false,
    val checkout: Checkout? = null,
    val publication: Publication? = null,
    val publishDate: Long = 0,
    val entitledAt: Long = 0,
    val name: String = "",
    val isAnExpiredCheckout: Boolean = false
) {
    class Checkout(val isCheckedOut: Boolean?)

    class Publication(val id: Int, val name: String = "")
}
