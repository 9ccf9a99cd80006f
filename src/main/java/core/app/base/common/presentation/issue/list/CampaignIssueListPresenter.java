package core.app.base.common.presentation.issue.list;

import app.cydenex.QueryExecutor;
import app.issue.subscription.CompactIssueListPresenter;
import app.navigation.Navigator;
import app.reader.base.common.presentation.issue.view.RecommendationsView;
import issue.model.IssueView;

import rx.Scheduler;

/**
 * A campaign's issue list: the storefront list query, sent with the campaign code.
 */
public class CampaignIssueListPresenter extends CompactIssueListPresenter {

    public CampaignIssueListPresenter(RecommendationsView issueListContract,
                                      QueryExecutor queryExecutor,
                                      Scheduler subscribeOnScheduler,
                                      Scheduler observeOnScheduler,
                                      Navigator navigator) {
        super(issueListContract, queryExecutor, subscribeOnScheduler, observeOnScheduler, navigator);
    }

    /** An issue opened from the campaign's list carries the campaign code to its profile. */
    @Override
    public void navigateToIssueDetail(Object data, IssueView issueView, String sharedTransitionName) {
        navigator.navigateToIssueDetailWithinCampaign(data, issueView, campaignCode, sharedTransitionName);
    }

    public String getCampaignCode() {
        return campaignCode;
    }

    /** No code (null) is sent as none (""). */
    public void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode == null ? "" : campaignCode;
    }
}
