/*
 * Turns navigation requests into Intents and starts them from one Activity held through a weak
 * reference. Most requests open an app screen by class, a few go to outside apps through implicit
 * actions, and one launches a help center. Arguments travel as intent extras under string keys
 * that the receiving screens read, and the shared EXTRA_IS_DEEPLINK key marks flows entered from a
 * link. Methods ending in ForResult call startActivityForResult with request codes, so the hosting
 * activity's onActivityResult can route the answer. When a View is passed as the sender, a
 * shared-element scene transition is built from it; any other sender starts the screen without
 * animation options.
 */
package app.navigation;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.device.model.DeviceInfo;
import issue.model.PriceView;
import issue.model.BundleResult;
import issue.model.IssueDetailView;
import issue.model.IssueView;
import issue.model.OrderResultView;
import app.mylibrary.bookmarks.model.LibraryIssueView;
import app.navigation.util.StringUtils;

import com.ten.carcraftmag.R;
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.Auth0AuthenticationActivity;
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity;
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.ChangePasswordActivity;
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginActivity;
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FenravoAuthenticationActivity;
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FenravoChangePasswordActivity;
import com.calnovo.baseapplication.common.presentation.category.view.activity.CategoryIssueListActivity;
import com.calnovo.baseapplication.common.presentation.common.view.activity.WebViewActivity;
import com.calnovo.baseapplication.common.presentation.deeplink.DeepLinkActivity;
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.BundleThankYouActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.CampaignIssueListActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.FreeTrialActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueCoverActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueListActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.IssueMoreInfoActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.PublicationIssueListActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.PurchaseConfirmationActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.RecommendedIssuesListActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.ThankYouActivity;
import com.calnovo.baseapplication.common.presentation.issue.view.activity.TocListActivity;
import com.calnovo.baseapplication.common.presentation.mylibrary.view.activity.MyLibraryBookmarksByTitleActivity;
import com.calnovo.baseapplication.common.presentation.mylibrary.view.activity.MyLibraryIssuesByTitleActivity;
import com.calnovo.baseapplication.common.presentation.settings.view.activity.AddPaymentMethodActivity;
import com.calnovo.baseapplication.common.presentation.settings.view.activity.HowToActivity;
import com.calnovo.baseapplication.common.presentation.settings.view.activity.InternationalStoresActivity;
import com.calnovo.baseapplication.common.presentation.settings.view.activity.LegalInformationActivity;
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PaymentSummaryActivity;
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PreferencesActivity;
import com.calnovo.baseapplication.common.presentation.settings.view.activity.RestorePurchaseActivity;
import com.calnovo.baseapplication.common.presentation.settings.view.activity.SyncLibraryActivity;
import com.calnovo.baseapplication.common.presentation.settings.view.activity.ThirdPartyLibrariesActivity;
import com.calnovo.baseapplication.common.presentation.settings.view.activity.UserProfileActivity;
import com.calnovo.baseapplication.onboarding.presentation.view.activity.OnboardingActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.commonui.l;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.Support;
import zendesk.support.guide.ArticleUiConfig;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.HelpCenterUiConfig;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestUiConfig;

public class ActivityNavigator implements Navigator {

  /**
   * Extra key that many methods here write, into intents and into bundles alike, to flag that the
   * target screen was opened from a deep link. Receivers must read it by this exact string.
   */
  public static final String EXTRA_IS_DEEPLINK = "EXTRA_IS_DEEPLINK";
  public static final String EXTRA_FEATURED_ARTICLE_BUNDLE_KEY = "EXTRA_FEATURED_ARTICLE_BUNDLE_KEY";
  /**
   * Request codes passed to startActivityForResult; they are public so the host activity can match
   * them in onActivityResult. Several flows share 1001, including the sign-in screens and the
   * payment summary, so a result under that code may come from any of them.
   */
  public static final int REQUEST_CODE_AUTHENTICATION = 1001;
  public static final int REQUEST_CODE_FEATURED_ARTICLES = 1002;
  public static final int REQUEST_CODE_PAYMENT_INFO = 1003;
  public static final int REQUEST_CODE_ISSUES_BY_TITLE = 1004;
  public static final int REQUEST_CODE_RESTORE_PURCHASES = 1005;
  private static final String TAG = "ActivityNavigator";
  /**
   * Held weakly so this navigator does not keep a finished activity from being collected. Every
   * method calls get() and uses the result without a null check, so navigation must happen while
   * the activity is still alive.
   */
  private WeakReference<Activity> activity;

  public ActivityNavigator(Activity activity) {
    this.activity = new WeakReference<>(activity);
  }

  /**
   * Delegates with fragment.getActivity(), so the fragment must be attached when this navigator is
   * built; a detached fragment gives a null activity, which is then wrapped here.
   */
  public ActivityNavigator(Fragment fragment) {
    this(fragment.getActivity());
  }

  /**
   * Opens home on the shop tab by passing the menu item id as TAB_MENU_ID_EXTRA. The fade override
   * is called right after startActivity, because it only applies to the transition that was just
   * started.
   */
  @Override public void navigateToHome() {
    Intent intent = new Intent(activity.get(), HomeActivity.class);
    intent.putExtra("TAB_MENU_ID_EXTRA", R.id.menu_shop);
    activity.get().startActivity(intent);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Same home launch on the shop tab, plus the issue and article ids so the home screen can open a
   * featured article once it is shown.
   */
  @Override
  public void navigateToHomeAndOpenFeaturedArticle(int issueId, int articleId) {
    Intent intent = new Intent(activity.get(), HomeActivity.class);
    intent.putExtra("TAB_MENU_ID_EXTRA", R.id.menu_shop);
    intent.putExtra("ISSUE_ID", issueId);
    intent.putExtra("FEATURED_ARTICLE_ID", articleId);
    activity.get().startActivity(intent);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Builds exactly the same intent as navigateToHome; the explore, search and library variants
   * below differ only in the menu id they pass.
   */
  @Override public void navigateToHomeAndSelectShopTab() {
    Intent intent = new Intent(activity.get(), HomeActivity.class);
    intent.putExtra("TAB_MENU_ID_EXTRA", R.id.menu_shop);
    activity.get().startActivity(intent);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override public void navigateToHomeAndSelectExploreTab() {
    Intent intent = new Intent(activity.get(), HomeActivity.class);
    intent.putExtra("TAB_MENU_ID_EXTRA", R.id.menu_explore);
    activity.get().startActivity(intent);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override public void navigateToHomeAndSelectSearchTab() {
    Intent intent = new Intent(activity.get(), HomeActivity.class);
    intent.putExtra("TAB_MENU_ID_EXTRA", R.id.menu_search);
    activity.get().startActivity(intent);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override public void navigateToHomeAndSelectLibraryTab() {
    Intent intent = new Intent(activity.get(), HomeActivity.class);
    intent.putExtra("TAB_MENU_ID_EXTRA", R.id.menu_read);
    activity.get().startActivity(intent);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Sends no tab extra, so the choice of tab is left to HomeActivity.
   */
  @Override public void navigateToDefaultTab() {
    Intent intent = new Intent(activity.get(), HomeActivity.class);
    activity.get().startActivity(intent);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Passes a null sender, which takes the plain startActivity branch below with no transition.
   */
  @Override
  public void navigateToCategoryIssueList(int categoryId, String listTitle, boolean isDeepLinked) {
    navigateToCategoryIssueList(null, categoryId, listTitle, isDeepLinked);
  }

  /**
   * The category id travels as a string under the same identifier key the other issue lists use,
   * e.g. 17 becomes "17". Only a View sender gets a scene transition, shared under the toolbar
   * title transition name; any other object, including null, starts the screen plainly.
   */
  @Override public void navigateToCategoryIssueList(Object sender, int categoryId, String listTitle,
      boolean isDeepLinked) {
    Activity activity = this.activity.get();
    Intent intent = new Intent(activity, CategoryIssueListActivity.class);
    intent.putExtra("EXTRA_LIST_TITLE", listTitle);
    intent.putExtra("EXTRA_ISSUE_LIST_IDENTIFIER", Integer.toString(categoryId));
    intent.putExtra(EXTRA_IS_DEEPLINK, isDeepLinked);
    if (sender instanceof View) {
      View sharedTitleViewContainer = (View) sender;
      activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity,
          sharedTitleViewContainer, activity.getString(R.string.toolbar_title_transition))
          .toBundle());
    } else {
      activity.startActivity(intent);
    }
  }

  /**
   * The sign-in, sign-up, partial sign-up and sign-in-form flows all open AuthenticationActivity
   * and differ only in which boolean flag extra is set. The caller's source screen is passed
   * through unchanged, and each flow returns its result under REQUEST_CODE_AUTHENTICATION.
   */
  @Override public void navigateToSignInForResult(String title, String sourceScreen) {
    Intent intent = new Intent(activity.get(), AuthenticationActivity.class);
    intent.putExtra("sign_in", true);
    intent.putExtra("sign_in_title", title);
    intent.putExtra("sign_in_process_source_screen", sourceScreen);

    activity.get().startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override public void navigateToSignUpForResult(String sourceScreen) {
    Intent intent = new Intent(activity.get(), AuthenticationActivity.class);
    intent.putExtra("sign_up", true);
    intent.putExtra("sign_in_process_source_screen", sourceScreen);

    activity.get().startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override public void navigateToFHPartialSignInForResult(String sourceScreen) {
    Intent intent = new Intent(activity.get(), AuthenticationActivity.class);
    intent.putExtra("partial_sign_up", true);
    intent.putExtra("sign_in_process_source_screen", sourceScreen);

    activity.get().startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override public void navigateToSignInFormForResult(String sourceScreen) {
    Intent intent = new Intent(activity.get(), AuthenticationActivity.class);
    intent.putExtra("sign_in_form", true);
    intent.putExtra("sign_in_process_source_screen", sourceScreen);

    activity.get().startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Works like the partial sign-in above, but the source screen is the fixed deep-link string
   * resource rather than a value from the caller, and no deep-link flag extra is set.
   */
  @Override
  public void navigateToFHPartialSignInFromDeepLink() {
    Intent intent = new Intent(activity.get(), AuthenticationActivity.class);
    intent.putExtra("partial_sign_up", true);
    String sourceScreen =
        activity.get().getResources().getString(R.string.an_value_sign_up_source_screen_deeplink);
    intent.putExtra("sign_in_process_source_screen", sourceScreen);
    activity.get().startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Sign-up variant that supplies the email in advance and sets EXTRA_IS_DEEPLINK to true, so the
   * authentication screen sees both the address and the deep-link origin.
   */
  @Override
  public void navigateToSignUpWithEmailDeepLink(String userEmail) {
    Intent intent = new Intent(activity.get(), AuthenticationActivity.class);
    intent.putExtra("sign_up", true);
    String sourceScreen =
        activity.get().getResources().getString(R.string.an_value_sign_up_source_screen_deeplink);
    intent.putExtra("sign_in_process_source_screen", sourceScreen);
    intent.putExtra("email", userEmail);
    intent.putExtra(EXTRA_IS_DEEPLINK, true);
    activity.get().startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Opens the change-password screen with no extras and the same fade animation as the sign-in
   * screens.
   */
  @Override public void navigateToChangePassword() {
    Intent intent = new Intent(activity.get(), ChangePasswordActivity.class);
    activity.get().startActivity(intent);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Loads the given URL in the in-app web view. No title or track-name extra is sent, unlike the
   * legal pages further down.
   */
  @Override public void navigateToExternalForgotPasswordView(String url) {
    Intent intent = new Intent(activity.get(), WebViewActivity.class);
    intent.putExtra("EXTRA_URL", url);
    activity.get().startActivity(intent);
  }

  /**
   * Passes null as the sort option, so EXTRA_SORT_BY is left out of the intent entirely.
   */
  @Override
  public void navigateToIssueList(String issueListIdentifier, String listTitle, String listType,
      int viewTypeId, boolean isDeepLinked) {
    navigateToIssueList(issueListIdentifier, listTitle, listType, null, viewTypeId, isDeepLinked);
  }

  @Override
  public void navigateToIssueList(String issueListIdentifier, String listTitle, String listType,
      String sortedOption, int viewTypeId, boolean isDeepLinked) {
    Intent intent = new Intent(activity.get(), IssueListActivity.class);
    intent.putExtra("EXTRA_LIST_VIEW_TYPE_ID", viewTypeId);
    intent.putExtra("EXTRA_LIST_TITLE", listTitle);
    intent.putExtra("EXTRA_LIST_TYPE", listType);
    intent.putExtra(EXTRA_IS_DEEPLINK, isDeepLinked);

    // The sort extra is written only when a sort is given, so the receiving list can tell that no
    // sort was requested from the key's absence.
    if (sortedOption != null) {
      intent.putExtra("EXTRA_SORT_BY", sortedOption);
    }

    intent.putExtra("EXTRA_ISSUE_LIST_IDENTIFIER", issueListIdentifier);
    activity.get().startActivity(intent);
  }

  /**
   * The campaign variant adds the campaign code but no deep-link flag, so the receiver finds that
   * key absent rather than false.
   */
  @Override
  public void navigateToIssueDetailWithinCampaign(Object sender, IssueView issueView,
      String campaignCode, String sourceScreen) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("EXTRA_ISSUE_VIEW", issueView);
    bundle.putString("EXTRA_CAMPAIGN_CODE", campaignCode);
    bundle.putString("EXTRA_AN_EVENT_OPEN_ISSUE_SOURCE_SCREEN_VALUE", sourceScreen);

    navigateIssueDetail(sender, bundle);
  }

  @Override
  public void navigateToIssueDetail(Object sender, IssueView issueView,
      String sourceScreen, boolean isDeepLinked) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("EXTRA_ISSUE_VIEW", issueView);
    bundle.putString("EXTRA_AN_EVENT_OPEN_ISSUE_SOURCE_SCREEN_VALUE", sourceScreen);
    bundle.putBoolean(EXTRA_IS_DEEPLINK, isDeepLinked);

    navigateIssueDetail(sender, bundle);
  }

  /**
   * Builds an IssueView from the two ids alone, with its other fields null, so the profile screen
   * receives a partial view. The null sender means no transition is used.
   */
  @Override
  public void navigateToIssueDetail(int issueId, int publicationId, String sourceScreen,
      boolean isDeepLinked) {
    navigateToIssueDetail(null, new IssueView(issueId, publicationId, null, null, null),
        sourceScreen, isDeepLinked);
  }

  /**
   * Sends only the publication id and no issue view, so the receiving screen must check which of
   * the two extras is present.
   */
  @Override
  public void navigateToIssueDetail(int publicationId, String sourceScreen,
      boolean isDeepLinked) {
    Bundle bundle = new Bundle();
    bundle.putInt("EXTRA_PUBLICATION_IDENTIFIER", publicationId);
    bundle.putString("EXTRA_AN_EVENT_OPEN_ISSUE_SOURCE_SCREEN_VALUE", sourceScreen);
    bundle.putBoolean(EXTRA_IS_DEEPLINK, isDeepLinked);

    navigateIssueDetail(null, bundle);
  }

  /**
   * Shared launcher for the issue-detail overloads. For a View sender, it first sets that view's
   * transition name to the same string it passes as the shared element name, so the source view
   * and the destination use one name. Any other sender starts without animation options.
   */
  private void navigateIssueDetail(Object sender, Bundle bundle) {
    Intent intent = new Intent(activity.get(), MagazineProfileActivity.class);
    intent.putExtras(bundle);
    if (sender instanceof View) {
      View transitionViewContainer = (View) sender;
      transitionViewContainer.setTransitionName(activity.get().getString(R.string.issue_detail_transition));
      ActivityOptions transitionOptions = ActivityOptions.makeSceneTransitionAnimation(
          activity.get(), transitionViewContainer,
          activity.get().getString(R.string.issue_detail_transition));
      activity.get().startActivity(intent, transitionOptions.toBundle());
    } else {
      activity.get().startActivity(intent);
    }
  }

  /**
   * Same extras as navigateToIssueDetail, but the result comes back under the literal request code
   * 10001 instead of one of the public constants, so the host must compare against 10001.
   */
  @Override
  public void navigateToIssueDetailForResult(Object sender, IssueView issueView,
      String sourceScreen, boolean isDeepLinked) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("EXTRA_ISSUE_VIEW", issueView);
    bundle.putString("EXTRA_AN_EVENT_OPEN_ISSUE_SOURCE_SCREEN_VALUE", sourceScreen);
    bundle.putBoolean(EXTRA_IS_DEEPLINK, isDeepLinked);

    navigateIssueDetailForResult(sender, bundle);
  }

  /**
   * Mirrors navigateIssueDetail step for step; only the start calls differ, by adding the request
   * code.
   */
  private void navigateIssueDetailForResult(Object sender, Bundle bundle) {
    Intent intent = new Intent(activity.get(), MagazineProfileActivity.class);
    intent.putExtras(bundle);
    if (sender instanceof View) {
      View transitionViewContainer = (View) sender;
      transitionViewContainer.setTransitionName(activity.get().getString(R.string.issue_detail_transition));
      ActivityOptions transitionOptions = ActivityOptions.makeSceneTransitionAnimation(
          activity.get(), transitionViewContainer,
          activity.get().getString(R.string.issue_detail_transition));
      activity.get().startActivityForResult(intent, 10001, transitionOptions.toBundle());
    } else {
      activity.get().startActivityForResult(intent, 10001);
    }
  }

  /**
   * Type 0 picks the recent-issues title and every other value picks the special-issues title,
   * e.g. type 2 shows special issues. The raw type is also passed on as the classification extra.
   */
  @Override public void navigateToPublicationIssueList(int type, int publicationId) {
    Activity activity = this.activity.get();
    Intent intent = new Intent(activity, PublicationIssueListActivity.class);
    intent.putExtra("EXTRA_LIST_TITLE",
        activity.getString(type == 0 ? R.string.recent_issues : R.string.special_issues));
    intent.putExtra("EXTRA_ISSUE_LIST_IDENTIFIER", String.valueOf(publicationId));
    intent.putExtra("EXTRA_ISSUE_CLASSIFICATION", type);
    activity.startActivity(intent);
  }

  /**
   * The cover screen uses the same transition naming as issue detail: the sender View is given the
   * issue-detail transition name before the options are built.
   */
  @Override public void navigateToIssueCover(Object sender, IssueDetailView issueDetailView) {
    Activity activity = this.activity.get();
    Intent intent = new Intent(activity, IssueCoverActivity.class);
    intent.putExtra("COVER_EXTRA_ISSUE_DETAIL", issueDetailView);
    if (sender instanceof View) {
      View transitionViewContainer = (View) sender;
      transitionViewContainer.setTransitionName(activity.getString(R.string.issue_detail_transition));
      ActivityOptions transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity,
          transitionViewContainer, activity.getString(R.string.issue_detail_transition));
      activity.startActivity(intent, transitionOptions.toBundle());
    } else {
      activity.startActivity(intent);
    }
  }

  /**
   * Reuses the cover screen's extra key for the detail view, so both receivers read
   * COVER_EXTRA_ISSUE_DETAIL.
   */
  @Override public void navigateToIssueMoreDetail(IssueDetailView issueDetailView) {
    Activity activity = this.activity.get();
    Intent intent = new Intent(activity, IssueMoreInfoActivity.class);
    intent.putExtra("COVER_EXTRA_ISSUE_DETAIL", issueDetailView);
    activity.startActivity(intent);
  }

  @Override public void navigateToTocList(String issueName, int issueId, int publicationId) {
    Intent intent = new Intent(activity.get(), TocListActivity.class);
    intent.putExtra("EXTRA_ISSUE_NAME", issueName);
    intent.putExtra("EXTRA_ISSUE_ID", issueId);
    intent.putExtra("EXTRA_PUBLICATION_ID", publicationId);
    activity.get().startActivity(intent);
  }

  /**
   * A null or empty URL is ignored silently. Any other string is parsed and handed to whatever app
   * handles ACTION_VIEW; if no app does, startActivity throws ActivityNotFoundException to the
   * caller.
   */
  @Override public void navigateToUrl(String url) {
    if (!StringUtils.isEmptyOrNull(url)) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      activity.get().startActivity(intent);
    }
  }

  @Override
  public void openLatestNews(String screenTitle, String url) {
    Intent intent = new Intent(activity.get(), WebViewActivity.class);
    intent.putExtra("EXTRA_TITLE", screenTitle);
    intent.putExtra("EXTRA_URL", url);
    activity.get().startActivity(intent);
  }

  /**
   * Both of these authentication screens report back under REQUEST_CODE_AUTHENTICATION and pass 0
   * for both animation ids, so no window animation plays.
   */
  @Override
  public void navigateToFenravoAuthenticationForResult() {
    Activity activity = this.activity.get();
    activity.startActivityForResult(new Intent(activity, FenravoAuthenticationActivity.class),
        REQUEST_CODE_AUTHENTICATION);
    activity.overridePendingTransition(0, 0);
  }

  @Override public void navigateToPlingAuthentication(String key) {
    Activity activity = this.activity.get();
    Intent intent = new Intent(activity, Auth0AuthenticationActivity.class);
    intent.putExtra("AUTH0_AUTHENTICATION_KEY", key);
    activity.startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION);
    activity.overridePendingTransition(0, 0);
  }

  /**
   * Opens the second change-password screen with a fade, unlike the two authentication launches
   * just above it.
   */
  @Override public void navigateToFenravoChangePassword() {
    Activity activity = this.activity.get();
    activity.startActivity(new Intent(activity, FenravoChangePasswordActivity.class));
    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * The result arrives under REQUEST_CODE_RESTORE_PURCHASES.
   */
  @Override public void navigateToRestorePurchases() {
    Activity activity = this.activity.get();
    activity.startActivityForResult(new Intent(activity, RestorePurchaseActivity.class),
        REQUEST_CODE_RESTORE_PURCHASES);
  }

  /**
   * The sync library, user profile, international store, preferences, third-party library and
   * legal information screens below all start with no extras and no result.
   */
  @Override public void navigateToSyncLibrary() {
    Activity activity = this.activity.get();
    activity.startActivity(new Intent(activity, SyncLibraryActivity.class));
  }

  @Override public void navigateToUserProfile() {
    activity.get().startActivity(new Intent(activity.get(), UserProfileActivity.class));
  }

  @Override public void navigateToInternationalStore() {
    Intent intent = new Intent(activity.get(), InternationalStoresActivity.class);
    activity.get().startActivity(intent);
  }

  /**
   * Passes the source screen to the payment summary and waits for a result under
   * REQUEST_CODE_AUTHENTICATION, not REQUEST_CODE_PAYMENT_INFO.
   */
  @Override public void navigateToPaymentSummary(String sourceScreen) {
    Intent intent = new Intent(activity.get(), PaymentSummaryActivity.class);
    intent.putExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN", sourceScreen);
    activity.get().startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION);
  }

  /**
   * Opens the payment-method screen with no result and no action key. The ForResult variant below
   * adds the action key and the source screen, and returns under REQUEST_CODE_PAYMENT_INFO.
   */
  @Override public void navigateToPaymentInformation() {
    Intent intent = new Intent(activity.get(), AddPaymentMethodActivity.class);
    activity.get().startActivity(intent);
  }

  @Override
  public void navigateToPaymentInformationForResult(int paymentActionKey,
      String sourceScreen) {
    Intent intent = new Intent(activity.get(), AddPaymentMethodActivity.class);
    intent.putExtra("EXTRA_PARAM_PAYMENT_PROFILE_ACTION", paymentActionKey);
    intent.putExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN", sourceScreen);
    activity.get().startActivityForResult(intent, REQUEST_CODE_PAYMENT_INFO);
  }

  @Override public void navigateToPreferences() {
    Intent intent = new Intent(activity.get(), PreferencesActivity.class);
    activity.get().startActivity(intent);
  }

  @Override public void navigateToThirdPartyLibraries() {
    Intent intent = new Intent(activity.get(), ThirdPartyLibrariesActivity.class);
    activity.get().startActivity(intent);
  }

  @Override public void navigateToLegalInformation() {
    Intent intent = new Intent(activity.get(), LegalInformationActivity.class);
    activity.get().startActivity(intent);
  }

  /**
   * Issue purchase confirmation; isSinglePurchase is forwarded unchanged. The campaign variant
   * below differs only by adding EXTRA_CAMPAIGN_CODE.
   */
  @Override
  public void navigateToPurchaseSummary(IssueDetailView issueDetailView, boolean isSinglePurchase) {
    Intent intent = new Intent(activity.get(), PurchaseConfirmationActivity.class);
    intent.putExtra("EXTRA_ISSUE_DETAIL", issueDetailView);
    intent.putExtra("EXTRA_SINGLE_PURCHASE", isSinglePurchase);
    activity.get().startActivity(intent);
  }

  @Override public void navigateToPurchaseSummaryWithCampaignCode(IssueDetailView issueDetailView,
      boolean isSinglePurchase, String campaignCode) {
    Intent intent = new Intent(activity.get(), PurchaseConfirmationActivity.class);
    intent.putExtra("EXTRA_ISSUE_DETAIL", issueDetailView);
    intent.putExtra("EXTRA_SINGLE_PURCHASE", isSinglePurchase);
    intent.putExtra("EXTRA_CAMPAIGN_CODE", campaignCode);
    activity.get().startActivity(intent);
  }

  /**
   * Reaches the same confirmation screen for a bundle. EXTRA_AYCR_BUNDLE is always true here,
   * which separates this entry from the issue purchase paths that send EXTRA_ISSUE_DETAIL instead.
   */
  @Override
  public void navigateToAycrPurchaseSummary(PriceView bundleDetailView,
      boolean isFreeTrial) {
    Intent intent = new Intent(activity.get(), PurchaseConfirmationActivity.class);
    intent.putExtra("EXTRA_BUNDLE_DETAIL", bundleDetailView);
    intent.putExtra("EXTRA_AYCR_BUNDLE", true);
    intent.putExtra("EXTRA_AYCR_FREE_TRIAL", isFreeTrial);
    activity.get().startActivity(intent);
  }

  /**
   * Bundle orders go to their own thank-you screen, while issue orders use ThankYouActivity
   * through the two overloads below.
   */
  @Override
  public void navigateToAycrThankYouPage(BundleResult bundleResult, boolean isFreeTrial) {
    Intent intent = new Intent(activity.get(), BundleThankYouActivity.class);
    intent.putExtra("EXTRA_ORDER_BUNDLE_RESULT", bundleResult);
    intent.putExtra("EXTRA_ORDER_FREE_TRIAL", isFreeTrial);
    activity.get().startActivity(intent);
  }

  /**
   * The overload without a campaign code leaves EXTRA_APPLIED_CAMPAIGN_CODE out of the intent
   * instead of sending null.
   */
  @Override public void navigateToThankYouPage(OrderResultView orderResultView,
      String appliedCampaignCode, boolean isFreeTrial) {
    Intent intent = new Intent(activity.get(), ThankYouActivity.class);
    intent.putExtra("EXTRA_ORDER_RESULT_VIEW", orderResultView);
    intent.putExtra("EXTRA_APPLIED_CAMPAIGN_CODE", appliedCampaignCode);
    intent.putExtra("EXTRA_ORDER_FREE_TRIAL", isFreeTrial);
    activity.get().startActivity(intent);
  }

  @Override public void navigateToThankYouPage(OrderResultView orderResultView,
      boolean isFreeTrial) {
    Intent intent = new Intent(activity.get(), ThankYouActivity.class);
    intent.putExtra("EXTRA_ORDER_RESULT_VIEW", orderResultView);
    intent.putExtra("EXTRA_ORDER_FREE_TRIAL", isFreeTrial);
    activity.get().startActivity(intent);
  }

  /**
   * targetKey is stored as a long extra, so the receiver has to read it as a long.
   */
  @Override public void navigateToFreeTrialDisclaimerPage(long targetKey, boolean isDeeplinked) {
    Intent intent = new Intent(activity.get(), FreeTrialActivity.class);
    intent.putExtra("EXTRA_TARGET_KEY", targetKey);
    intent.putExtra(EXTRA_IS_DEEPLINK, isDeeplinked);
    activity.get().startActivity(intent);
  }

  /**
   * The recommendation list id is turned into a string for the shared identifier key, e.g. 5
   * becomes "5".
   */
  @Override
  public void navigateToRecommendationsIssueList(String title, int recommendationListId) {
    Activity activity = this.activity.get();
    Intent intent = new Intent(activity, RecommendedIssuesListActivity.class);
    intent.putExtra("EXTRA_LIST_TITLE", title);
    intent.putExtra("EXTRA_ISSUE_LIST_IDENTIFIER", String.valueOf(recommendationListId));
    activity.startActivity(intent);
  }

  /**
   * All four legal web pages share one title and one screen-track name. Cookies and contact-us
   * take their URL from string resources, while terms and privacy take it from the caller.
   */
  @Override public void navigateToCookiesPolicy() {
    Intent intent = new Intent(activity.get(), WebViewActivity.class);
    intent.putExtra("EXTRA_TITLE", activity.get().getString(R.string.legal_notices_item));
    intent.putExtra("EXTRA_URL", activity.get().getString(R.string.cookies_url));
    intent.putExtra("EXTRA_SCREEN_TRACK_NAME",
        activity.get().getString(R.string.an_legal));
    activity.get().startActivity(intent);
  }

  @Override public void navigateToTermsOfService(String url) {
    Intent intent = new Intent(activity.get(), WebViewActivity.class);
    intent.putExtra("EXTRA_TITLE", activity.get().getString(R.string.legal_notices_item));
    intent.putExtra("EXTRA_URL", url);
    intent.putExtra("EXTRA_SCREEN_TRACK_NAME",
        activity.get().getString(R.string.an_legal));
    activity.get().startActivity(intent);
  }

  @Override public void navigateToPrivacyPolicy(String url) {
    Intent intent = new Intent(activity.get(), WebViewActivity.class);
    intent.putExtra("EXTRA_TITLE", activity.get().getString(R.string.legal_notices_item));
    intent.putExtra("EXTRA_URL", url);
    intent.putExtra("EXTRA_SCREEN_TRACK_NAME", activity.get().getString(R.string.an_legal));
    activity.get().startActivity(intent);
  }

  @Override public void navigateToContactUsUrl() {
    Intent intent = new Intent(activity.get(), WebViewActivity.class);
    intent.putExtra("EXTRA_TITLE", activity.get().getString(R.string.legal_notices_item));
    intent.putExtra("EXTRA_URL", activity.get().getString(R.string.contact_us_url));
    intent.putExtra("EXTRA_SCREEN_TRACK_NAME", activity.get().getString(R.string.an_legal));
    activity.get().startActivity(intent);
  }

  /**
   * Builds a send intent addressed to the support address from resources, with a subject formatted
   * from the app name. The body lists device details one per line, each after a label, e.g.
   * "Platform: " followed by getPlatform(), and it starts with a blank line. deviceInfo must not
   * be null, since every getter is called on it.
   */
  @Override public void navigateToContactUsEmail(DeviceInfo deviceInfo) {
    try {
      Intent email = new Intent(Intent.ACTION_SEND);
      email.setAction(Intent.ACTION_SEND);
      email.putExtra(Intent.EXTRA_EMAIL,
          new String[] { activity.get().getString(R.string.contact_us_email) });
      email.putExtra(Intent.EXTRA_SUBJECT,
          activity.get().getString(R.string.send_email_dialog,
              activity.get().getString(com.calnovo.sdk.R.string.app_name)));
      email.setType("text/html");
      email.putExtra(Intent.EXTRA_TEXT, "\n" + "Platform: "
          + deviceInfo.getPlatform()
          + "\n"
          + "Device: "
          + deviceInfo.getDeviceModel()
          + "\n"
          + "DeviceId: "
          + deviceInfo.getDeviceId()
          + "\n"
          + "OS: "
          + deviceInfo.getAndroidVersion()
          + "\n"
          + "App Version: "
          + deviceInfo.getAppVersion()
          + "\n"
          + "Battery Level: "
          + deviceInfo.getBatteryLevel()
          + "\n"
          + "Total space: "
          + deviceInfo.getTotalSpace()
          + "\n"
          + "Free space: "
          + deviceInfo.getFreeSpace()
          + "\n"
          + "Network type: "
          + deviceInfo.getNetworkType()
          + "\n"
          + "UserId: "
          + deviceInfo.getUserId()
          + "\n"
          + "Account: "
          + deviceInfo.getEmail()
          + "\n"
          + "Country Code: "
          + deviceInfo.getCountryCode()
          + "\n"
          + "Language: "
          + deviceInfo.getLanguage());

      // Wraps the email in a chooser so the user picks the mail app. If no activity can take it,
      // the catch logs the exception and shows a short error toast.
      activity.get().startActivity(Intent.createChooser(email,
          activity.get().getString(R.string.send_email_dialog,
              activity.get().getString(com.calnovo.sdk.R.string.app_name))));
    } catch (ActivityNotFoundException e) {
      Log.w(TAG, "ActivityNotFoundException " , e);
      Toast.makeText(activity.get(), R.string.unexpected_error, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Web login screen titled with the sign-in tab string. Its result returns under
   * REQUEST_CODE_AUTHENTICATION, with the same fade as the other sign-in flows.
   */
  @Override public void navigateToFhAuthentication(String url, String screenTrackName) {
    Intent intent = new Intent(activity.get(), FhLoginActivity.class);
    intent.putExtra("EXTRA_TITLE",
        activity.get().getString(R.string.authentication_sign_in_tab));
    intent.putExtra("EXTRA_URL", url);
    intent.putExtra("EXTRA_SCREEN_TRACK_NAME", screenTrackName);
    activity.get().startActivityForResult(intent, REQUEST_CODE_AUTHENTICATION);
    activity.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * The how-to and onboarding screens start plainly with no extras.
   */
  @Override public void navigateToHowTo() {
    Intent intent = new Intent(activity.get(), HowToActivity.class);
    activity.get().startActivity(intent);
  }

  /**
   * The campaign payload string goes under the generic list identifier key, so
   * CampaignIssueListActivity reads it from the key where other lists read an id.
   */
  @Override public void navigateToCampaignList(String campaignPayload, String listTitle,
      String campaignCode, boolean isDeepLinked) {
    Intent intent = new Intent(activity.get(), CampaignIssueListActivity.class);
    intent.putExtra("EXTRA_ISSUE_LIST_IDENTIFIER", campaignPayload);
    intent.putExtra("EXTRA_LIST_TITLE", listTitle);
    intent.putExtra("EXTRA_CAMPAIGN_CODE", campaignCode);
    intent.putExtra(EXTRA_IS_DEEPLINK, isDeepLinked);
    activity.get().startActivity(intent);
  }

  @Override
  public void navigateToBookmarksByTitle(int publicationIdentifier, String issueTitle) {
    Intent intent = new Intent(activity.get(), MyLibraryBookmarksByTitleActivity.class);
    intent.putExtra("BOOKMARK_TITLE_EXTRA", issueTitle);
    intent.putExtra("PUBLICATION_ID_EXTRA", publicationIdentifier);
    activity.get().startActivity(intent);
  }

  /**
   * putParcelableArrayListExtra needs an ArrayList, so the array is wrapped and copied into one; a
   * null array throws in Arrays.asList. The result returns under REQUEST_CODE_ISSUES_BY_TITLE.
   */
  @Override public void navigateToTitleIssues(LibraryIssueView[] groupedIssues, Object... args) {
    Intent intent = new Intent(activity.get(), MyLibraryIssuesByTitleActivity.class);
    intent.putParcelableArrayListExtra("GROUPED_ISSUES_EXTRA",
        new ArrayList<LibraryIssueView>(Arrays.asList(groupedIssues)));
    activity.get().startActivityForResult(intent, REQUEST_CODE_ISSUES_BY_TITLE);
  }

  @Override public void navigateToOnboarding() {
    Intent intent = new Intent(activity.get(), OnboardingActivity.class);
    activity.get().startActivity(intent);
  }

  /**
   * The URL is routed to DeepLinkActivity as intent data, so the app's own deep-link handling
   * resolves it instead of an outside app.
   */
  @Override public void navigateToDeepLinkActivity(String url) {
    Uri uri = Uri.parse(url);
    Intent deepLinkIntent = new Intent(activity.get(), DeepLinkActivity.class);
    deepLinkIntent.setData(uri);
    activity.get().startActivity(deepLinkIntent);
  }

  /**
   * Starting zendesk.
   */
  @Override public void navigateToHelp(DeviceInfo deviceInfo) {
    // The context here is the activity itself, and it is used for SDK setup, all string lookups
    // and showing the help center.
    Context context = activity.get();
    // Initializes the SDK on every call, with the URL from resources and two resource values
    // passed through StringUtils.decrypt first. Support is initialized with that Zendesk instance,
    // so it must come after this call.
    Zendesk.INSTANCE.init(context, context.getString(R.string.zendesk_url),
        StringUtils.decrypt(context.getString(R.string.zendesk_application_id)),
        StringUtils.decrypt(context.getString(R.string.zendesk_oauth_client_id)));
    Support.INSTANCE.init(Zendesk.INSTANCE);

    Identity identity;
    // A non-empty email from DeviceInfo is attached to the anonymous identity; an empty one gives
    // an identity with no identifier. getEmail must not return null, since isEmpty is called on
    // it.
    if (!deviceInfo.getEmail().isEmpty()) {
      AnonymousIdentity.Builder anonymousIdentityBuilder = new AnonymousIdentity.Builder();
      anonymousIdentityBuilder.withEmailIdentifier(deviceInfo.getEmail());
      identity = anonymousIdentityBuilder.build();
    } else {
      identity = new AnonymousIdentity.Builder().build();
    }
    // The identity is set before the help center is shown, so requests made from it carry this
    // identity.
    Zendesk.INSTANCE.setIdentity(identity);

    // Category ids come from a string array resource. Each entry must be a decimal number, e.g.
    // "360001" becomes 360001L, because Long.parseLong throws NumberFormatException on anything
    // else.
    List<Long> categories = new ArrayList<>();
    String[] zendeskCategoryList = this.activity.get()
        .getApplicationContext()
        .getResources()
        .getStringArray(R.array.zendesk_category_list);
    for (String zendeskCategory : zendeskCategoryList) {
      categories.add(Long.parseLong(zendeskCategory));
    }

    // The request subject joins the app name, app version and core version through the
    // zendesk_title_app format; the same text becomes the first custom field below.
    RequestUiConfig.Builder requestActivityBuilder = RequestActivity.builder();
    requestActivityBuilder.withRequestSubject(
        context.getString(R.string.zendesk_title_app,
            context.getString(com.calnovo.sdk.R.string.app_name),
            deviceInfo.getAppVersion(), deviceInfo.getCoreVersion()));
    requestActivityBuilder.withCustomFields(getZendeskAdditionalInfo(context, deviceInfo));
    requestActivityBuilder.withTags(getZendeskTags(context, deviceInfo));

    // Both builders are turned into config objects here and passed to show, which applies them to
    // the request and article screens reached from the help center.
    l requestConfiguration = requestActivityBuilder.config();

    ArticleUiConfig.Builder viewArticleActivityBuilder = ViewArticleActivity.builder();
    viewArticleActivityBuilder.withContactUsButtonVisible(
        context.getResources().getBoolean(R.bool.zendesk_show_contact_us));

    l zendeskArticleConfiguration = viewArticleActivityBuilder.config();

    // Limits the help center to the categories parsed above and to the configured label.
    // Contact-us visibility comes from the same boolean resource the article screen uses.
    HelpCenterUiConfig.Builder helpCenterActivityBuilder = HelpCenterActivity.builder();
    helpCenterActivityBuilder.withArticlesForCategoryIds(categories);
    helpCenterActivityBuilder.withContactUsButtonVisible(
        context.getResources().getBoolean(R.bool.zendesk_show_contact_us));
    helpCenterActivityBuilder.withLabelNames(context.getString(R.string.zendesk_label));
    helpCenterActivityBuilder.show(context, requestConfiguration, zendeskArticleConfiguration);
  }

  /**
   * Builds tags by lowercasing each value and replacing every space with an underscore. For
   * platform "Android", brand "My Mag", app version "5.2" and core version "1.0", the first tag is
   * "app_version_android_my_mag_5.2 (1.0)", keeping the literal space before the parenthesis.
   * Every getter used here must return non-null, because toLowerCase or isEmpty is called on its
   * result.
   */
  private List<String> getZendeskTags(Context context, DeviceInfo deviceInfo) {
    List<String> tags = new ArrayList<>();
    tags.add("app_version_"
        + deviceInfo.getPlatform().toLowerCase().replace(" ", "_")
        + "_"
        + context.getString(R.string.zendesk_brand).toLowerCase().replace(" ", "_")
        + "_"
        + deviceInfo.getAppVersion().toLowerCase().replace(" ", "_")
        + " ("
        + deviceInfo.getCoreVersion().toLowerCase().replace(" ", "_")
        + ")");
    tags.add("device_android_" + deviceInfo.getDeviceModel().toLowerCase().replace(" ", "_"));
    tags.add("os_android_" + deviceInfo.getAndroidVersion().toLowerCase().replace(" ", "_"));
    tags.add("lan_" + deviceInfo.getLanguage().toLowerCase().replace(" ", "_"));
    tags.add("system_android");
    // These optional tags are added only for non-empty values and have no separator, e.g.
    // publisher id "42" gives "publisher42". The auth options are appended last, as given.
    if (!deviceInfo.getPublisherId().isEmpty()) {
      tags.add("publisher" + deviceInfo.getPublisherId());
    }
    if (!deviceInfo.getPublicationId().isEmpty()) {
      tags.add("pubid" + deviceInfo.getPublicationId());
    }
    if (!deviceInfo.getPublisherName().isEmpty()) {
      tags.add("BAX");
    }
    tags.addAll(deviceInfo.getAuthOptions());
    return tags;
  }

  /**
   * Builds fifteen custom fields with ids 1 through 15 in a fixed order. Each id is bound to one
   * value here, so reordering or renumbering changes which request field gets which value.
   */
  private List<CustomField> getZendeskAdditionalInfo(Context context, DeviceInfo deviceInfo) {
    List<CustomField> additionalField = new ArrayList<>();
    additionalField.add(new CustomField(1L,
        context.getString(R.string.zendesk_title_app,
            context.getString(com.calnovo.sdk.R.string.app_name),
            deviceInfo.getAppVersion(), deviceInfo.getCoreVersion())));
    additionalField.add(new CustomField(2L, context.getString(R.string.zendesk_brand)));
    additionalField.add(new CustomField(3L, deviceInfo.getPlatform()));
    additionalField.add(new CustomField(4L, deviceInfo.getDeviceModel()));
    additionalField.add(new CustomField(5L, deviceInfo.getDeviceId()));
    additionalField.add(new CustomField(6L, deviceInfo.getAndroidVersion()));
    additionalField.add(new CustomField(7L, deviceInfo.getAppVersion()));
    additionalField.add(new CustomField(8L, deviceInfo.getBatteryLevel()));
    additionalField.add(new CustomField(9L, deviceInfo.getTotalSpace()));
    additionalField.add(new CustomField(10L, deviceInfo.getFreeSpace()));
    additionalField.add(new CustomField(11L, deviceInfo.getNetworkType()));
    additionalField.add(new CustomField(12L, deviceInfo.getUserId()));
    additionalField.add(new CustomField(13L, deviceInfo.getEmail()));
    additionalField.add(new CustomField(14L, deviceInfo.getCountryCode()));
    additionalField.add(new CustomField(15L, deviceInfo.getLanguage()));
    return additionalField;
  }

  /**
   * Shares the URL as plain text through a chooser titled with share_message.
   */
  @Override public void shareIssue(String shareUrl) {
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareUrl);
    activity.get().startActivity(Intent.createChooser(intent,
        activity.get().getString(R.string.share_message)));
  }

  /**
   * Tries the market scheme first, with this app's own package name.
   */
  @Override public void navigateToPlayStore() {
    String appPackageName = activity.get().getApplicationContext().getPackageName();
    try {
      activity.get()
          .startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + appPackageName)));
    } catch (android.content.ActivityNotFoundException anfe) {
      // No store app installed: open the store page in a browser instead.
      // The browser fallback is not guarded. If nothing handles https either,
      // ActivityNotFoundException reaches the caller.
      activity.get()
          .startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    }
  }

  /**
   * Ends the screen this navigator was built for.
   */
  @Override public void closeScreen() {
    activity.get().finish();
  }
}
