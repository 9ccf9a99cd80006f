package app.data.api.model

import data.remote.model.dto.PriceDto
import issue.model.IssueCategory
import issue.model.ProductView

/** An issue from the newsstand API, with its prices for the requested country and currency. */
class Issue(val id: Int, val publicationId: Int = 0, val name: String = "", val description: String = "",
            val coverImage: String = "", val publishDate: Long = 0, val hasPdf: Boolean = true, val hasXml: Boolean = false,
            val product: ProductView? = null, val categories: List<IssueCategory> = emptyList(),
            val priceDtos: List<PriceDto> = emptyList(), val legacyId: Int = 0, val type: Int = 0, val shareUrl: String? = null)

/** Whether an email or a remote user id is registered. */
class VerificationResult(val isRegistered: Boolean = false, val userId: Long = 0)
