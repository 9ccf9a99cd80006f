/*
 * Loads pages of issues from a compact list response whose items are themselves compact lists. It
 * adds a setter for the sort order, which the base presenter sends with each page request.
 */
package app.issue.subscription;

import data.remote.newsstand.model.CompactListDto;
import app.cydenex.QueryExecutor;
import app.navigation.Navigator;
import issue.model.IssueView;
import app.reader.base.common.presentation.issue.view.RecommendationsView;

import com.calnovo.baseapplication.common.presentation.common.model.mapping.NewsstandsConverter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Scheduler;

public class CompactIssueListPresenter extends BaseIssueListPresenter<CompactListDto<List<CompactListDto<?>>>> {
    @Inject
    public CompactIssueListPresenter(RecommendationsView issueListContract,
                                     QueryExecutor queryExecutor,
                                     Scheduler subscribeOnScheduler,
                                     Scheduler observeOnScheduler,
                                     Navigator navigator) {
        super(issueListContract, queryExecutor, subscribeOnScheduler, observeOnScheduler, navigator);
    }

    /**
     * The value is read when getNextPageIssueList runs, so it applies from the next request on.
     */
    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    @Override
    protected List<IssueView> mapResponse(CompactListDto<List<CompactListDto<?>>> dto) {
        List<CompactListDto<?>> parentsList;
        if (dto != null) {
            parentsList = dto.getItems();
            if (parentsList != null && !parentsList.isEmpty()){
                return NewsstandsConverter.transformCompactIssueList(parentsList);
            }
        }
        return new ArrayList<>();
    }
}
