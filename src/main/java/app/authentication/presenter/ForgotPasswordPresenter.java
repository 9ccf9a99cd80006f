/*
 * Drives the forgot-password screen: the email is validated locally, then the interactor's reset
 * request runs asynchronously and its result is reported to the view. The loading indicator is
 * shown at the start and hidden when validation fails, when the request ends, or when the user
 * cancels loading, which also calls unSubscribeRX. Failed requests are sorted by RetrofitException
 * kind in the same way as in the other authentication presenters.
 */
package app.authentication.presenter;

import android.util.Log;

import app.cydenex.ForgotPasswordInteractor;
import cydenex.issues.DefaultSubscriber;
import app.signin.view.ForgotPasswordContract;
import app.signin.view.ForgotPasswordView;
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter;

import com.calnovo.baseapplication.common.data.webservice.configuration.exception.RetrofitException;
import com.calnovo.sdk.data.webservice.model.ZenithResponseDto;

import java.io.IOException;

import javax.inject.Inject;

import rx.Scheduler;

public class ForgotPasswordPresenter extends BasePresenter implements ForgotPasswordContract {

    private static final String TAG = "ForgotPasswordPresenter";

    private ForgotPasswordView viewContract;
    private ForgotPasswordInteractor forgotPasswordInteractor;

    @Inject
    public ForgotPasswordPresenter(ForgotPasswordView viewContract,
            ForgotPasswordInteractor forgotPasswordInteractor, Scheduler subscribeOnScheduler,
            Scheduler observeOnScheduler) {
        super(observeOnScheduler, subscribeOnScheduler);
        this.forgotPasswordInteractor = forgotPasswordInteractor;
        this.viewContract = viewContract;
    }

    /**
     * Maps a failed request to a single view callback. An HTTP error body carrying an error object
     * yields onAuthenticationFailed with its internal code and message. A missing error object, a
     * body that fails to parse (logged) or any other kind yields onUnexpectedError.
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

    private void handleSuccess() {
        viewContract.onSuccess();
    }

    private void notifyAuthenticationFailedError(String error, String message) {
        viewContract.onAuthenticationFailed(error, message);
    }

    private void notifyIncorrectEmail() {
        viewContract.incorrectEmail();
    }

    private void notifyNetworkError() {
        viewContract.onNetworkError();
    }

    private void notifyUnexpectedError() {
        viewContract.onUnexpectedError();
    }

    private void showProgress() {
        viewContract.showLoading();
    }

    private void hideProgress() {
        viewContract.hideLoading();
    }

    /**
     * Loading is shown before validating, so an invalid email must hide it again; by then
     * incorrectEmail has already been sent and no request starts.
     */
    @Override
    public void forgotPasswordProcess(String email) {
        showProgress();
        if (!validateFields(email)) {
            hideProgress();
            return;
        }
        // The stream carries Void, so only completion and error matter. On completion the view
        // hears of success before loading is hidden, the reverse of the order used on error.
        DefaultSubscriber<Void> forgotPasswordSubscriber = new DefaultSubscriber<Void>() {


            @Override
            public void onCompleted() {
                super.onCompleted();
                handleSuccess();
                hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideProgress();
                if (e instanceof RetrofitException) {
                    handleRetrofitException((RetrofitException) e);
                } else {
                    notifyUnexpectedError();
                }
            }
        };
        // Runs on the subscribe scheduler and delivers callbacks on the observe scheduler; the
        // subscription is handed to BasePresenter through addSubscription.
        addSubscription(forgotPasswordInteractor.execute(email)
                .subscribeOn(getSubscribeOnScheduler())
                .observeOn(getObserveOnScheduler())
                .subscribe(forgotPasswordSubscriber));
    }

    private boolean validateFields(String email) {
        if (!forgotPasswordInteractor.validateEmail(email)) {
            notifyIncorrectEmail();
            return false;
        }
        return true;
    }

    /**
     * Called when the user cancels the loading state: the indicator is hidden at once, then
     * BasePresenter's unSubscribeRX is invoked, the counterpart to the addSubscription call above.
     */
    @Override
    public void onLoadingCancelled() {
        hideProgress();
        unSubscribeRX();
    }
}
