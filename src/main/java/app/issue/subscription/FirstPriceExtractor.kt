/*
 * Maps an issue-or-publication to the first price in its issue details; an empty price list throws
 * IndexOutOfBoundsException.
 */
package app.issue.subscription

import data.remote.model.dto.IssueOrPublication
import data.remote.model.dto.PriceDto
import rx.functions.Func1

object FirstPriceExtractor : Func1<IssueOrPublication, PriceDto> {
    override fun call(issueOrPublication: IssueOrPublication): PriceDto {
        return issueOrPublication.issuesDetails.priceDtos[0]
    }
}
