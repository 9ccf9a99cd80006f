/*
 * Loads pages of publication issues from a list response. Before each page request it forwards a
 * classification to the query executor. The classification is passed on only when the executor is
 * a ClassifiableQueryExecutor. Because refresh calls the overridden getNextPageIssueList,
 * refreshed loads carry the classification too.
 */
package app.issue.subscription;

import data.remote.newsstand.model.PublicationIssue;
import app.reader.base.common.domain.interactor.ClassifiableQueryExecutor;
import app.cydenex.QueryExecutor;
import app.navigation.Navigator;
import issue.model.IssueView;
import app.reader.base.common.presentation.issue.view.RecommendationsView;

import com.calnovo.baseapplication.common.presentation.common.model.mapping.NewsstandsConverter;

import java.util.List;

import javax.inject.Inject;

import rx.Scheduler;

public class PublicationIssueListPresenter extends BaseIssueListPresenter<List<PublicationIssue>> {

    /**
     * Stays 0 until setClassification is called.
     */
    private int classification;

    @Inject
    public PublicationIssueListPresenter(RecommendationsView issueListContract,
                                         QueryExecutor queryExecutor,
                                         Scheduler subscribeOnScheduler,
                                         Scheduler observeOnScheduler,
                                         Navigator navigator) {
        super(issueListContract, queryExecutor, subscribeOnScheduler, observeOnScheduler, navigator);
    }

    public int getClassification() {
        return classification;
    }

    @Override
    public void getNextPageIssueList() {
        // Pushed on every request rather than in the setter, so a change applies from the next
        // page on, refresh included.
        if (baseIssueListInteractor instanceof ClassifiableQueryExecutor) {
            ((ClassifiableQueryExecutor) baseIssueListInteractor).setClassification(classification);
        }

        super.getNextPageIssueList();
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    @Override
    protected List<IssueView> mapResponse(List<PublicationIssue> dto) {
        // The response list goes to the converter as received, with no null or empty handling
        // here.
        return NewsstandsConverter.transformPublicationIssueList(dto);
    }
}
