/*
 * Drives a single-issue purchase screen in three phases. setPurchaseDetails stores the issue and
 * publication ids, the publication name and the format flags. getIssueOrPublication loads the
 * issue for the user's country, stamps those flags onto the result and keeps it in
 * purchaseDataView. doPurchase reads that stored view and runs the currency lookup, purchase,
 * entitlement check and issue download in sequence. The phases must run in this order, since each
 * reads state left by the one before. On success it opens the thank-you page and closes the
 * screen; failures are sorted into network, forbidden-download, server-coded or unexpected errors
 * for the view.
 */
package app.issue.subscription;

import android.util.Log;

import data.remote.model.dto.IssueOrPublication;
import app.data.dto.OrderResult;
import app.cydenex.CountryCurrencyInteractor;
import app.cydenex.IssueManager;
import app.cydenex.IssuePurchaseRepository;
import cydenex.issues.DefaultSubscriber;
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository;
import app.library.user.UserManagerRepository;
import app.navigation.Navigator;
import app.ui.helpers.ErrorClassifier;
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter;
import app.purchase.PurchaseManager;
import issue.model.IssueDetailView;
import issue.model.IssuePurchaseView;
import issue.model.OrderResultView;
import issue.model.PriceView;
import issue.model.ProductView;
import app.core.base.common.ui.issue.freepurchase.FreePurchasePresenter;
import app.core.base.common.ui.issue.freepurchase.FreePurchaseView;

import com.calnovo.baseapplication.common.data.webservice.configuration.exception.RetrofitException;
import com.calnovo.baseapplication.common.presentation.common.model.mapping.NewsstandsConverter;
import com.calnovo.sdk.data.webservice.model.ZenithErrorResponseDto;
import com.calnovo.sdk.data.webservice.model.ZenithResponseDto;

import java.io.IOException;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;

public class IssuePurchasePresenter extends BasePresenter implements FreePurchasePresenter {

    private static final String TAG = "IssuePurchasePresenter";

    private CountryCurrencyInteractor countryCurrencyInteractor;

    /**
     * Set by setPurchaseDetails and sent as the issue id in getIssueOrPublication.
     */
    private int issueId;

    private IssuePurchaseRepository purchaseInteractor;

    private FreePurchaseView purchaseView;

    /**
     * Filled by the onNext of getIssueOrPublication. doPurchase dereferences it, so that load must
     * have delivered first.
     */
    private IssuePurchaseView purchaseDataView;

    private IssueManager calnovoSdkInteractor;

    private UserManagerRepository userManagerRepository;

    private ConfigurationRepository configurationRepository;

    private PurchaseManager purchaseManager;

    private Navigator navigator;

    private int publicationId;

    private String publicationName;

    /**
     * Format permissions copied in setPurchaseDetails and stamped onto each loaded detail view.
     */
    private boolean allowPdf;
    private boolean allowHtml;
    private boolean allowXml;

    /**
     * Availability flags. They start from setPurchaseDetails and are overwritten by the response
     * in getIssueOrPublication when it carries issue details.
     */
    private boolean hasPdf;
    private boolean hasXml;

    public IssuePurchasePresenter(FreePurchaseView purchaseView,
                                  IssuePurchaseRepository purchaseInteractor,
                                  IssueManager calnovoSdkInteractor,
                                  CountryCurrencyInteractor countryCurrencyInteractor,
                                  Scheduler subscribeOnScheduler,
                                  Scheduler observeOnScheduler, Navigator navigator,
                                  UserManagerRepository userManagerRepository,
                                  ConfigurationRepository configurationRepository,
                                  PurchaseManager purchaseManager) {
        super(observeOnScheduler, subscribeOnScheduler);
        this.purchaseInteractor = purchaseInteractor;
        this.purchaseView = purchaseView;
        this.userManagerRepository = userManagerRepository;
        this.configurationRepository = configurationRepository;
        this.calnovoSdkInteractor = calnovoSdkInteractor;
        this.countryCurrencyInteractor = countryCurrencyInteractor;
        this.purchaseManager = purchaseManager;
        this.navigator = navigator;
    }

    /**
     * Maps the cydenex locale code to a country code. The result is used for both the currency
     * lookup and the issue request.
     */
    private String getCountryCode() {
        String cydenexLocaleCode = userManagerRepository.getCydenexLocaleCode();
        return countryCurrencyInteractor.getCountryCode(cydenexLocaleCode);
    }

    private String getStateCode() {
        return userManagerRepository.getPaymentProfileStateCode();
    }

    /**
     * Expects a RetrofitException; onPurchaseError routes here only after an instanceof check.
     */
    private void handleRetrofitException(Throwable throwable) {
        // Kind 0: unexpected error, 1: network error, 2: error described in the response body
        switch (((RetrofitException) throwable).getKind()){
            case RetrofitException.UNEXPECTED:
                purchaseView.onPurchaseUnexpectedError();
                break;
            case RetrofitException.NETWORK:
                purchaseView.onPurchaseNetworkError();
                break;
            case RetrofitException.HTTP:
                // For HTTP errors the error body is parsed. Only an error that carries an internal
                // code is shown with its message; anything else falls back to the generic error.
                try {
                    ZenithResponseDto errorResponse =
                            ((RetrofitException) throwable).getErrorBodyAs(ZenithResponseDto.class);
                    ZenithErrorResponseDto zenithErrorErrorResponse = errorResponse.getError();
                    if (zenithErrorErrorResponse != null && zenithErrorErrorResponse.getInternalCode() != null) {
                        purchaseView.showPurchaseError(throwable, zenithErrorErrorResponse.getInternalCode(),
                                zenithErrorErrorResponse.getMessage());
                    } else {
                        purchaseView.onPurchaseUnexpectedError();
                    }
                } catch (IOException exception) {
                    Log.e(TAG, "onError: " + exception.getMessage(), exception);
                    purchaseView.onPurchaseUnexpectedError();
                }
                break;
        }
    }

    private void onPurchaseCompleted() {
        purchaseView.hideLoading();
        navigator.closeScreen();
    }

    private void onPurchaseError(Throwable throwable) {
        // Loading is hidden first, so each error branch leaves the screen usable.
        // RetrofitException is tested before the forbidden-download classification.
        purchaseView.hideLoading();
        if(throwable instanceof RetrofitException) {
            handleRetrofitException(throwable);
        } else if(ErrorClassifier.isForbiddenDownloadError(throwable)) {
            purchaseView.showForbiddenDownloadError(throwable);
        } else {
            purchaseView.onPurchaseUnexpectedError();
        }
    }

    /**
     * Reports the finished purchase to the view, then builds the thank-you data from the issue
     * view plus the total and currency code of the order result.
     */
    private void onPurchaseNext(OrderResult orderResult, IssueDetailView issueDetailView, Boolean isFreePurchase) {
        purchaseView.allowRotationUI();
        purchaseView.notifyPurchaseDone(issueDetailView.getPublicationId(), issueDetailView.getIssueId(), true);
        OrderResultView orderResultView = new OrderResultView(true,
                issueDetailView.getPublicationId(), issueDetailView.getIssueId(),
                issueDetailView.getIssueLegacyId(), publicationName, issueDetailView.getIssueName(),
                issueDetailView.getCoverImage(), 1,
                orderResult.getTotal(), orderResult.getCurrency().getCode());
        navigator.navigateToThankYouPage(orderResultView, isFreePurchase);
    }

    private void setPurchaseInfo(IssuePurchaseView purchaseDataView) {
        this.purchaseDataView = purchaseDataView;
    }

    @Override
    public void doPurchase() {
        IssueDetailView issueDetailView = purchaseDataView.getIssueDetailView();

        // Inputs are read once into locals. The anonymous stage classes below can capture them
        // because they are effectively final.
        long userId = userManagerRepository.getUserId();
        String countryCode = getCountryCode();
        String state = getStateCode();
        ProductView productView = issueDetailView.getProductView();
        PriceView priceView = purchaseDataView.getPriceView(true, configurationRepository.getCurrentDistributionPlatform());
        // Copies the publication id and name from setPurchaseDetails onto the detail view, so
        // onPurchaseNext reads them from it.
        issueDetailView.setPublicationId(publicationId);
        issueDetailView.setPublicationName(publicationName);

        // Keeps the order result for the thank-you page shown once the chain completes
        final OrderResult[] orderHolder = new OrderResult[1];

        // A one-element array is used because the anonymous classes can only capture effectively
        // final locals, yet the purchase stage must pass its result on to onCompleted. Each
        // flatMap starts only after the previous stage emits: the country's default currency feeds
        // the purchase, the order result is saved before entitlement is verified, and the download
        // follows. An error in any stage skips the rest and lands in onError.
        addSubscription(purchaseInteractor.getDefaultCurrencyForCountry(countryCode)
                .flatMap(new Func1<String, Observable<OrderResult>>() {
                    @Override
                    public Observable<OrderResult> call(String currency) {
                        return purchaseManager.makePurchase(userId, countryCode, state, currency, productView.getId(),
                                priceView.getId(), null, null);
                    }
                })
                .flatMap(new Func1<OrderResult, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(OrderResult purchaseResult) {
                        orderHolder[0] = purchaseResult;
                        return purchaseInteractor.verifyEntitlement(issueDetailView.getIssueId());
                    }
                })
                .flatMap(new Func1<Boolean, Observable<?>>() {
                    @Override
                    public Observable<?> call(Boolean b) {
                        return calnovoSdkInteractor.downloadIssue(issueDetailView.getIssueId());
                    }
                })
                .observeOn(getObserveOnScheduler())
                .subscribeOn(getSubscribeOnScheduler())
                .subscribe(new DefaultSubscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        onPurchaseNext(orderHolder[0], issueDetailView, true);
                        onPurchaseCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        onPurchaseError(throwable);
                    }

                    // Download emissions carry nothing the screen uses; all success handling
                    // happens in onCompleted.
                    @Override
                    public void onNext(Object o) {

                    }
                }));
    }

    @Override
    public void getIssueOrPublication() {
        purchaseView.showLoading();
        final IssuePurchaseView purchaseData = new IssuePurchaseView();
        addSubscription(purchaseInteractor.getIssueOrPublication(issueId, publicationId, getCountryCode(), true)
                .map(new Func1<IssueOrPublication, IssueOrPublication>() {
                    @Override
                    public IssueOrPublication call(IssueOrPublication issueOrPublicationDto) {
                        // Availability from the response replaces the stored flags. When details
                        // are absent, the values from setPurchaseDetails stay.
                        if(issueOrPublicationDto.getIssuesDetails() != null) {
                            hasPdf = issueOrPublicationDto.getIssuesDetails().getHasPdf();
                            hasXml = issueOrPublicationDto.getIssuesDetails().getHasXml();
                        }
                        return issueOrPublicationDto;
                    }
                })
                .map(new Func1<IssueOrPublication, IssueDetailView>() {
                    @Override
                    public IssueDetailView call(IssueOrPublication dto) {
                        return NewsstandsConverter.transform(dto, issueId);
                    }
                })
                .map(new Func1<IssueDetailView, IssuePurchaseView>() {
                    @Override
                    public IssuePurchaseView call(IssueDetailView issueDetailView) {
                        // The permission and availability flags are stamped onto the converted
                        // view so that the stored purchase data carries them.
                        issueDetailView.setAllowHtml(allowHtml);
                        issueDetailView.setAllowPdf(allowPdf);
                        issueDetailView.setAllowXml(allowXml);
                        issueDetailView.setHasPdf(hasPdf);
                        issueDetailView.setHasXml(hasXml);
                        purchaseData.setIssueDetailView(issueDetailView);
                        return purchaseData;
                    }
                })
                .observeOn(getObserveOnScheduler())
                .subscribeOn(getSubscribeOnScheduler())
                .subscribe(new DefaultSubscriber<IssuePurchaseView>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        purchaseView.hideLoading();
                        purchaseView.onUnexpectedError();
                    }

                    @Override
                    public void onNext(IssuePurchaseView issuePurchaseView) {
                        super.onNext(issuePurchaseView);
                        purchaseView.hideLoading();
                        // Stored before the product check, so it is replaced on every successful
                        // load.
                        purchaseDataView = issuePurchaseView;
                        IssueDetailView issueDetailView = issuePurchaseView.getIssueDetailView();
                        // doPurchase needs the product id, so a missing product is reported as an
                        // unexpected error instead of showing the description.
                        if(issueDetailView.getProductView() == null) {
                            purchaseView.onUnexpectedError();
                        } else {
                            purchaseView.showIssueDescription(issueDetailView.getCoverImage(), publicationName, issueDetailView.getIssueName());
                        }
                    }
                }));
    }

    @Override
    public void setPurchaseDetails(IssueDetailView issueDetailView) {
        // Only stores values; nothing is loaded until getIssueOrPublication runs.
        this.issueId = issueDetailView.getIssueId();
        this.publicationId = issueDetailView.getPublicationId();
        this.publicationName = issueDetailView.getPublicationName();
        this.allowHtml = issueDetailView.isAllowHtml();
        this.allowPdf = issueDetailView.isAllowPdf();
        this.hasPdf = issueDetailView.isHasPdf();
        this.hasXml = issueDetailView.isHasXml();
        this.allowXml = issueDetailView.isAllowXml();

        setPurchaseInfo(this.purchaseDataView);
    }

    @Override
    public void destroy() {
        unSubscribeRX();
    }
}
