/*
 * Opens a category's issue list with the given title and false as the third argument, and sends
 * analytics through the static Analytics object. Every event name, screen name and parameter key
 * is read from string resources at call time, so the keys that are tracked follow the app's
 * resources.
 */
package core.mobile.base.common.presentation.issue.contract

import android.content.res.Resources
import app.navigation.Navigator
import com.ten.carcraftmag.R
import core.app.analytics.client.tracking.Analytics

/** Opens the issue's category and reports the more-info screen and its category taps. */
class IssueMoreInfoPresenter(private val navigator: Navigator, private val resources: Resources) {

    fun navigateToIssueCategory(categoryId: Int, title: String) {
        navigator.navigateToCategoryIssueList(categoryId, title, false)
    }

    fun trackEventClickCategoryIssueProfile(publicationId: String, issueId: String, categoryId: String) {
        // Sends one map in which the publication, issue and category ids go as strings under their
        // resource-named keys.
        Analytics.trackEvent(resources.getString(R.string.an_click_issue_category), mapOf(
            resources.getString(R.string.an_param_publication_id) to publicationId,
            resources.getString(R.string.an_param_issue_id) to issueId,
            resources.getString(R.string.an_param_category_id) to categoryId))
    }

    fun trackScreen(publicationId: String, issueId: String) {
        // Reports the screen under the shop section name, with the publication and issue ids as
        // parameters.
        Analytics.trackScreen(resources.getString(R.string.an_shop), resources.getString(R.string.an_screen_issue_more_info), mapOf(
            resources.getString(R.string.an_param_publication_id) to publicationId,
            resources.getString(R.string.an_param_issue_id) to issueId))
    }
}
