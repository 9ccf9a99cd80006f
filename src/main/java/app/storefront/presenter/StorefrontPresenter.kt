/*
 * Presents the storefront. loadStorefront shows loading and subscribes to the interactor's
 * storefront stream. It either hands each emitted element list to the view or classifies the
 * failure as a network or unexpected error. Click handlers map banners, issues, recommendations,
 * stories and view-all rows to navigator calls, and a recommendation click first launches a
 * tracking task. The view reference is nullable and every call on it is null-safe, so callbacks
 * that arrive after it is cleared do nothing. Rx subscriptions are registered with the base
 * presenter, and onLoadingCancelled drops them.
 */
package app.storefront.presenter

import android.util.SparseArray
import com.ten.carcraftmag.R
import app.cydenex.IssueManager
import app.cydenex.RecommendationTracker
import app.cydenex.StorefrontInteractor
import com.calnovo.baseapplication.common.domain.model.Banner
import com.calnovo.baseapplication.common.domain.model.CampaignBanner
import com.calnovo.baseapplication.common.domain.model.CategoryBanner
import com.calnovo.baseapplication.common.domain.model.DeepLinkBanner
import com.calnovo.baseapplication.common.domain.model.ExternalUrlBanner
import com.calnovo.baseapplication.common.domain.model.IssueListBanner
import com.calnovo.baseapplication.common.domain.model.PassiveBanner
import com.calnovo.baseapplication.common.domain.model.StaticBanner
import com.calnovo.baseapplication.common.domain.model.StorefrontElement
import com.calnovo.baseapplication.common.domain.model.StoryEntity
import app.navigation.Navigator
import app.ui.helpers.ErrorClassifier
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenterContract
import issue.model.IssueView
import com.calnovo.baseapplication.common.presentation.storefront.view.StorefrontContract
import com.calnovo.baseapplication.common.presentation.storefront.view.StorefrontView
import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import com.calnovo.sdk.common.launchTask
import rx.Scheduler
import rx.lang.kotlin.subscribeBy

class StorefrontPresenter(
  private val storefrontInteractor: StorefrontInteractor,
  private var view: StorefrontView?,
  private val navigator: Navigator,
  private val calnovoSdkInteractor: IssueManager,
  private val recommendationsInteractor: RecommendationTracker,
  observeOnScheduler: Scheduler,
  subscribeOnScheduler: Scheduler,
  private val coroutineDispatchers: ReaderCoroutineDispatchers
) : BasePresenter(observeOnScheduler, subscribeOnScheduler), BasePresenterContract, StorefrontContract {

  override fun loadStorefront() {
    // Retry and swipe-to-refresh both call this, so the loading state is shown again before each
    // new request.
    view?.showLoading()
    addSubscription(
      storefrontInteractor.getStorefront()
        .observeOn(observeOnScheduler)
        .subscribeOn(subscribeOnScheduler)
        .subscribeBy(
          onNext = { onStorefrontLoaded(it) },
          onError = { onStorefrontRequestError(it) }
        )
    )
  }

  override fun onClickBannerItem(bannerItem: Banner) {
    // Chooses the navigation target by banner subtype. Passive banners are matched but
    // deliberately trigger nothing.
    when (bannerItem) {
      is CampaignBanner ->
        bannerItem.let {
          navigator.navigateToCampaignList(
            it.actionId,
            it.title,
            it.campaignCode
          )
        }
      is CategoryBanner ->
        bannerItem.let {
          navigator.navigateToCategoryIssueList(
            it.actionId.toInt(),
            it.title
          )
        }

      is IssueListBanner ->
        bannerItem.let {
          // Issue-list banners always open the list with index 0.
          navigator.navigateToIssueList(it.actionId, it.title, it.type, 0)
        }
      is ExternalUrlBanner ->
        bannerItem.let {
          navigator.navigateToUrl(it.getOpenExternalUrl())
        }
      is StaticBanner -> bannerItem.let {
        navigator.navigateToFreeTrialDisclaimerPage(it.targetKey.toLong())
      }
      is DeepLinkBanner -> navigator.navigateToDeepLinkActivity(bannerItem.targetKey)
      is PassiveBanner -> {
        // do nothing
      }
    }
  }

  override fun onClickIssueItem(sender: Any?, issueView: IssueView, sourceScreen: String) {
    navigator.navigateToIssueDetail(sender, issueView, sourceScreen)
  }

  override fun onClickRecommendationItem(sender: Any?, issueView: IssueView, sourceScreen: String) {
    // Tracking is launched as a task before navigating, so navigation does not wait for it. The
    // recommendation id passed is always null here.
    trackRecClickEventYusp(RCM_SCENARIO_ID, issueView.publicationId, null)
    navigator.navigateToIssueDetail(sender, issueView, sourceScreen)
  }

  override fun onClickRetryButton() {
    loadStorefront()
  }

  override fun onClickStoryItem(storyEntity: StoryEntity) {
    // The blocking progress stays up until the first emission or an error. On error it is hidden
    // before the failure is classified for this story.
    view?.showBlockingProgress()
    addSubscription(
      calnovoSdkInteractor.openFeaturedArticle(storyEntity.issueId, storyEntity.id)
        .subscribeOn(subscribeOnScheduler)
        .observeOn(observeOnScheduler)
        .subscribeBy(
          onNext = { view?.hideBlockingProgress() }, onError = {
            view?.hideBlockingProgress()
            onStoryRequested(storyEntity, it)
          }
        ))
  }

  override fun onLoadingCancelled() {
    unSubscribeRX()
  }

  override fun onSwipedToRefresh() {
    loadStorefront()
  }

  override fun onViewAllClicked(
    listCode: String,
    listTitle: String,
    listType: String,
    listIndex: Int
  ) {
    // Analytics parameters are keyed by string resource ids. The list id key comes from the SDK's
    // resources, and the list type key comes from the app's.
    val params = SparseArray<String>()
    params.put(com.calnovo.sdk.R.string.an_param_list_id, listCode)
    params.put(R.string.an_param_list_type, listType)
    storefrontInteractor.trackOnViewAllClicked(R.string.an_click_list_view_all, params)
    // The click is tracked before this branch for every index. For example, 3 opens
    // recommendations, 1 jumps to the explore tab, and 0 or 2 opens a generic issue list with that
    // index. Any other index navigates nowhere.
    when (listIndex) {
      RECOMMENDATION_LIST -> navigator.navigateToRecommendationsIssueList(listTitle, listIndex)
      STORY_LIST -> navigator.navigateToHomeAndSelectExploreTab()
      0, 2 -> navigator.navigateToIssueList(listCode, listTitle, listType, listIndex)
    }
  }

  private fun onStorefrontLoaded(storefrontDataList: List<StorefrontElement>) {
    // Loading is hidden before the lists are handed over, on every emission of the storefront
    // stream.
    view?.hideLoading()
    view?.loadStorefrontLists(storefrontDataList)
  }

  private fun onStorefrontRequestError(e: Throwable) {
    view?.hideLoading()
    // In both branches the loading state has already been hidden, so the view only has to present
    // the error.
    if (ErrorClassifier.isNetworkError(e)) {
      view?.onNetworkError()
    } else {
      view?.onUnexpectedError()
    }
  }

  private fun onStoryRequested(storyEntity: StoryEntity, e: Throwable) {
    if (ErrorClassifier.isNetworkError(e)) {
      view?.onGetStoryNetworkError(storyEntity)
    } else {
      view?.onGetStoryUnexpectedError(storyEntity)
    }
  }

  private fun trackRecClickEventYusp(scenarioId: String, publicationId: Int, recId: Int?) {
    // The tracking call is passed to launchTask together with the injected dispatchers, which
    // decide where it runs.
    launchTask({
      recommendationsInteractor.trackRecClickEvent(
        scenarioId,
        publicationId,
        recId
      )
    }, coroutineDispatchers = coroutineDispatchers)
  }

  companion object {

    /**
     * Indexes matched in onViewAllClicked. Indexes 0 and 2 are matched there as literals rather
     * than named constants.
     */
    private const val RECOMMENDATION_LIST: Int = 3
    private const val STORY_LIST: Int = 1
    /**
     * Scenario id sent with every recommendation click event.
     */
    private const val RCM_SCENARIO_ID = "A_MAIN_RECO"
  }
}
