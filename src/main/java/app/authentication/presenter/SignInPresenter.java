/*
 * Drives sign-in and sign-up from one entry point: every credential and profile field goes to the
 * authentication interactor's observable, and the outcome is reported to the view. Unlike the
 * password presenters, nothing is validated locally before the request starts. After a successful
 * completion the event is tracked for analytics, tagged with the source screen the view reports.
 * It is tracked as a sign-up when a first name was supplied and as a sign-in otherwise.
 */
package app.authentication.presenter;

import android.util.Log;

import app.cydenex.AnalyticsTracker;
import app.cydenex.AuthenticationInteractor;
import cydenex.issues.DefaultSubscriber;
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter;

import com.calnovo.baseapplication.common.data.webservice.configuration.exception.RetrofitException;
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.SignInContract;
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.SignInView;
import com.calnovo.sdk.data.webservice.model.ZenithResponseDto;

import java.io.IOException;

import javax.inject.Inject;

import rx.Scheduler;

public class SignInPresenter extends BasePresenter implements SignInContract {

    private static final String TAG = "SignInPresenter";

    /**
     * Receives every loading, success and error callback, and supplies the source screen used in
     * tracking.
     */
    private SignInView fenravoAuthenticationContract;
    private AuthenticationInteractor authenticationInteractor;
    private AnalyticsTracker authenticationTrackingInteractor;

    @Inject
    public SignInPresenter(SignInView fenravoAuthenticationContract,
                                         AuthenticationInteractor authenticationInteractor,
                                         AnalyticsTracker authenticationTrackingInteractor,
                                         Scheduler subscribeOnScheduler,
            Scheduler observeOnScheduler) {
        super(observeOnScheduler, subscribeOnScheduler);
        this.authenticationInteractor = authenticationInteractor;
        this.fenravoAuthenticationContract = fenravoAuthenticationContract;
        this.authenticationTrackingInteractor = authenticationTrackingInteractor;
    }

    /**
     * One view callback per failure: a server error body with an error object becomes
     * onAuthenticationFailed with its internal code and message. A missing error object, a body
     * that fails to parse (logged) or any other kind becomes onUnexpectedError.
     */
    private void handleRetrofitException(RetrofitException e) {
        switch (e.getKind()) {
            // kind 1: network failure
            case RetrofitException.NETWORK:
                notifyNetworkError();
                break;
            // kind 2: failure with an error body from the server
            case RetrofitException.HTTP:
                try {
                    ZenithResponseDto errorResponse =
                            e.getErrorBodyAs(ZenithResponseDto.class);
                    if (errorResponse.getError() != null) {
                        notifyAuthenticationFailedError(errorResponse.getError().getInternalCode(),
                                errorResponse.getError().getMessage());
                    } else {
                        notifyUnexpectedError();
                    }
                } catch (IOException exception) {
                    Log.e(TAG, "onError: " + exception.getMessage(), exception);
                    notifyUnexpectedError();
                }
                break;
            default:
                notifyUnexpectedError();
                break;
        }
    }

    private void notifyAuthenticationFailedError(String error, String message) {
        fenravoAuthenticationContract.onAuthenticationFailed(error, message);
    }

    private void notifyNetworkError() {
        fenravoAuthenticationContract.onNetworkError();
    }

    private void notifySuccess() {
        fenravoAuthenticationContract.onAuthenticationSuccess();
    }

    private void notifyUnexpectedError() {
        fenravoAuthenticationContract.onUnexpectedError();
    }

    private void showProgress() {
        fenravoAuthenticationContract.showLoading();
    }

    private void hideProgress() {
        fenravoAuthenticationContract.hideLoading();
    }

    /**
     * firstName also acts as the mode flag read in onCompleted; the anonymous subscriber may
     * capture it because the parameter is never reassigned.
     */
    @Override
    public void signInProcess(String email, String password, String firstName, String lastName,
            String country, String language) {
        showProgress();
        DefaultSubscriber<Boolean> signInSubscriber = new DefaultSubscriber<Boolean>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                notifySuccess();
                hideProgress();
                // Only null selects sign-in tracking: a firstName of "Ana" tracks a sign-up, and
                // so does an empty string, while null tracks a sign-in. Nothing is tracked when
                // the request fails.
                if (firstName != null) {
                    authenticationTrackingInteractor.trackSignUpAction(fenravoAuthenticationContract.getSourceScreen());
                } else {
                    authenticationTrackingInteractor.trackSignInAction(
                            fenravoAuthenticationContract.getSourceScreen());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Loading is hidden before the error is classified, so every failure path clears
                // the indicator.
                hideProgress();
                if (e instanceof RetrofitException) {
                    handleRetrofitException((RetrofitException) e);
                } else {
                    notifyUnexpectedError();
                }
            }
        };
        // All six arguments pass through unchanged; work is subscribed on the subscribe scheduler,
        // callbacks arrive on the observe scheduler, and the subscription is handed to
        // BasePresenter.
        addSubscription(authenticationInteractor
                .getObservable(email, password, firstName, lastName, country, language)
                .subscribeOn(getSubscribeOnScheduler())
                .observeOn(getObserveOnScheduler())
                .subscribe(signInSubscriber));
    }
}
