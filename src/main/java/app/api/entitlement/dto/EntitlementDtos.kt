package app.api.entitlement.dto

enum class AccessType { ENTITLEMENT, CHECKOUT }

enum class ValidationStatus { ACTIVE, EXPIRED, CANCELLED }

/** One all-you-can-read access of the user. */
class AccessValidation(val status: ValidationStatus)

/** Whether the user may read an issue, and how (owned, or checked out). */
class EntitlementStatus(val accessType: AccessType? = null, val isAllow: Boolean = false, val isCheckedOut: Boolean = false,
                        val accessValidations: List<AccessValidation> = emptyList())

/** One subscription of the user; status 1, 2 and 6 are active. */
class IssueSubscription(val status: Int)

class EntitlementVerificationDto(val entitlementVerificationDto: EntitlementStatus,
                                 val issueSubscriptionDtoList: List<IssueSubscription>)
