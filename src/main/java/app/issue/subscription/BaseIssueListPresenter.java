/*
 * Pages through a list of issues for a recommendations view, one page per call.
 * getNextPageIssueList sends the publication list identifier, nextPageNum, campaign code and sort
 * order to the query executor. Subclasses turn each response into IssueView items through
 * mapResponse. showData then either replaces or extends the shared issueViewList before telling
 * the view. nextPageNum advances only when a request completes, so a failed page is asked for
 * again on the next call, and refresh starts over from page 1.
 */
package app.issue.subscription;

import app.cydenex.QueryExecutor;
import cydenex.issues.DefaultSubscriber;
import app.navigation.Navigator;
import app.ui.helpers.ErrorClassifier;
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter;
import issue.model.IssueView;
import app.reader.base.common.presentation.issue.view.RecommendationsView;

import java.util.ArrayList;
import java.util.List;

import rx.Scheduler;

public abstract class BaseIssueListPresenter<T> extends BasePresenter {

    protected RecommendationsView issueListContract;

    protected Navigator navigator;

    QueryExecutor<T> baseIssueListInteractor;

    protected List<IssueView> issueViewList;

    /**
     * Page that the next request asks for. It starts at 1, rises by one for each completed
     * request, and is reset by refresh or setNextPageNum. showData reads it to choose between
     * replacing and appending.
     */
    int nextPageNum;

    private String publicationListIdentifier;

    protected String campaignCode = "";
    protected String sortBy = null;

    public BaseIssueListPresenter(RecommendationsView issueListContract,
                                  QueryExecutor<T> baseIssueListInteractor,
                                  Scheduler subscribeOnScheduler,
                                  Scheduler observeOnScheduler,
                                  Navigator navigator) {
        super(observeOnScheduler, subscribeOnScheduler);
        this.baseIssueListInteractor = baseIssueListInteractor;
        this.navigator = navigator;
        this.issueListContract = issueListContract;
        this.issueViewList = new ArrayList<>();
        nextPageNum = 1;
    }

    public List<IssueView> getDataList() {
        return issueViewList;
    }

    /**
     * Shows the matching spinner, then subscribes to the query on the configured schedulers and
     * hands the subscription to addSubscription.
     */
    public void getNextPageIssueList() {
        showLoadingDependingOn(nextPageNum);
        DefaultSubscriber<T> subscriber =  new DefaultSubscriber<T>(){
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Incremented only here, after onNext has already used the old value in showData.
                // Page 1 data therefore replaces the list, and only then does the counter move to
                // 2.
                nextPageNum++;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The page number is left unchanged on error, so calling again retries the same
                // page.
                onRetrieveIssuesError(e);
                hideProgress();
            }

            @Override
            public void onNext(T responseDto) {
                super.onNext(responseDto);
                List<IssueView> issueViewList = mapResponse(responseDto);
                showData(issueViewList);
            }
        };
        addSubscription(baseIssueListInteractor.execute(publicationListIdentifier, nextPageNum, campaignCode, sortBy)
                .subscribeOn(getSubscribeOnScheduler())
                .observeOn(getObserveOnScheduler())
                .subscribe(subscriber));
    }

    protected abstract List<IssueView> mapResponse(T issues);

    public int getNextPageNum() {
        return nextPageNum;
    }

    public String getPublicationListIdentifier() {
        return publicationListIdentifier;
    }

    void hideProgress() {
        issueListContract.hideLoading();
    }

    public boolean isEmpty() {
        // A list set to null through setDataList counts as empty here.
        return issueViewList == null || issueViewList.isEmpty();
    }

    public void navigateToIssueDetail(Object data, IssueView issueView, String sharedTransitionName) {
        navigator.navigateToIssueDetail(data, issueView, sharedTransitionName, false);
    }

    void onRetrieveIssuesError(Throwable throwable) {
        if (ErrorClassifier.isNetworkError(throwable)) {
            issueListContract.onNetworkError();
        } else {
            issueListContract.onUnexpectedError();
        }
    }

    /**
     * Resetting before the fetch makes showData replace the list instead of appending to it.
     */
    public void refresh() {
        nextPageNum = 1;
        getNextPageIssueList();
    }

    public void setDataList(List<IssueView> dataList) {
        this.issueViewList = dataList;
    }

    public void setNextPageNum(int nextPageNum) {
        this.nextPageNum = nextPageNum;
    }

    public void setPublicationListIdentifier(String publicationListIdentifier) {
        this.publicationListIdentifier = publicationListIdentifier;
    }

    protected void showData(List<IssueView> issueViewList) {
        // The first page replaces the list, later pages are appended to it
        if (nextPageNum == 1) {
            this.issueViewList.clear();
            this.issueViewList.addAll(issueViewList);
            issueListContract.showData(this.issueViewList);
        } else {
            // Index where the new items begin. For example, 20 items held plus a page of 10 gives
            // addData the 30-item list and the start index 20.
            int lastItem = this.issueViewList.size();
            this.issueViewList.addAll(issueViewList);
            issueListContract.addData(this.issueViewList, lastItem);
        }

        hideProgress();
    }

    protected void showLoadingDependingOn(int nextPageNum) {
        // A value of 1 or below counts as a fresh load and shows the refresh spinner. Page 2
        // onward shows the pagination spinner.
        if(nextPageNum <= 1) {
            issueListContract.showRefreshLoading();
        } else {
            issueListContract.showPaginationLoading();
        }
    }
}
