/*
 * Opens the screen an app link names, then finishes. onCreate hands the intent's data URI to
 * route, which splits it into segments and maps the first segment onto one Navigator call. Every
 * other case, including a missing URI, goes to home.
 */
package com.calnovo.baseapplication.common.presentation.deeplink

import android.net.Uri
import android.os.Bundle
import app.navigation.Navigator
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.ten.carcraftmag.R

/**
 * Opens the screen an app link names, then closes. A link's first path segment names the screen:
 * issue/{issueId}/{publicationId}, publication/{publicationId}, category/{id}?title=,
 * list/{id}?title=&type=, campaign/{payload}?title=&code=, freetrial/{key}, signup?email=,
 * partialsignup, and the home tabs shop, explore, search and library. Anything else opens home.
 */
class DeepLinkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navigator = activityModule.navigator()
        // An intent with no data URI goes straight to home.
        intent.data?.let { route(it, navigator) } ?: navigator.navigateToHome()
        // This runs after any navigation, on every path, so this activity never stays on screen.
        navigator.closeScreen()
    }

    private fun route(link: Uri, navigator: Navigator) {
        val segments = link.pathSegments.ifEmpty { listOfNotNull(link.host) }
        // For /issue/12/34, id is "12" and segments[2] is "34", the publication id.
        val id = segments.getOrNull(1)
        val title = link.getQueryParameter("title") ?: ""
        val sourceScreen = getString(R.string.an_value_source_screen_deeplink)
        // The issue, publication, category and freetrial routes need a numeric id. A missing id or
        // one that isn't a number throws here.
        when (segments.firstOrNull()) {
            "issue" -> navigator.navigateToIssueDetail(id!!.toInt(), segments[2].toInt(), sourceScreen, true)
            "publication" -> navigator.navigateToIssueDetail(id!!.toInt(), sourceScreen, true)
            "category" -> navigator.navigateToCategoryIssueList(id!!.toInt(), title, true)
            "list" -> navigator.navigateToIssueList(id!!, title, link.getQueryParameter("type") ?: "", 0, true)
            "campaign" -> navigator.navigateToCampaignList(id!!, title, link.getQueryParameter("code"), true)
            "freetrial" -> navigator.navigateToFreeTrialDisclaimerPage(id!!.toLong(), true)
            "signup" -> navigator.navigateToSignUpWithEmailDeepLink(link.getQueryParameter("email") ?: "")
            "partialsignup" -> navigator.navigateToFHPartialSignInFromDeepLink()
            "shop" -> navigator.navigateToHomeAndSelectShopTab()
            "explore" -> navigator.navigateToHomeAndSelectExploreTab()
            "search" -> navigator.navigateToHomeAndSelectSearchTab()
            "library" -> navigator.navigateToHomeAndSelectLibraryTab()
            else -> navigator.navigateToHome()
        }
    }
}
