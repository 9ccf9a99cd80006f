/*
 * Drives the change-password screen: the new password is checked locally through the use case, and
 * only if every check passes does the use case's asynchronous change request run. The loading
 * indicator is shown before validation and hidden on every exit path: failed validation,
 * completion or error. Failed requests are sorted by RetrofitException kind into network,
 * server-reported or unexpected errors. A successful change also closes the screen through the
 * navigator.
 */
package app.authentication.presenter;

import android.util.Log;

import app.cydenex.PasswordChangeUseCase;
import cydenex.issues.DefaultSubscriber;
import app.navigation.Navigator;
import com.calnovo.baseapplication.common.presentation.core.presenter.BasePresenter;

import com.calnovo.baseapplication.common.data.webservice.configuration.exception.RetrofitException;
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.ChangePasswordContract;
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.ChangePasswordView;
import com.calnovo.sdk.data.webservice.model.ZenithResponseDto;

import java.io.IOException;

import javax.inject.Inject;

import rx.Scheduler;

public class ChangePasswordPresenter extends BasePresenter implements ChangePasswordContract {

    private static final String TAG = "ChangePasswordPresenter";

    private ChangePasswordView view;
    private PasswordChangeUseCase changePasswordInteractor;
    private Navigator navigator;

    @Inject
    public ChangePasswordPresenter(ChangePasswordView view,
            PasswordChangeUseCase changePasswordInteractor, Scheduler subscribeOnScheduler,
            Scheduler observeOnScheduler,
            Navigator navigator) {
        // The base class receives the observe scheduler first and the subscribe scheduler second,
        // the reverse of this constructor's parameter order.
        super(observeOnScheduler, subscribeOnScheduler);
        this.view = view;
        this.changePasswordInteractor = changePasswordInteractor;
        this.navigator = navigator;
    }

    /**
     * Turns a failed request into one view callback. For HTTP failures the error body is parsed as
     * ZenithResponseDto, and when it carries an error object its internal code and message go to
     * onAuthenticationFailed. A missing error object, an IOException while parsing (which is
     * logged) or any other kind falls back to onUnexpectedError.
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
        view.notifySuccess();
        navigator.closeScreen();
    }

    private void notifyAuthenticationFailedError(String error, String message) {
        view.onAuthenticationFailed(error, message);
    }

    private void notifyIncorrectNewPasswordLength() {
        view.incorrectNewPasswordLength();
    }

    private void notifyIncorrectNewPasswordWhiteSpaces() {
        view.incorrectNewPasswordWhiteSpaces();
    }

    private void notifyNetworkError() {
        view.onNetworkError();
    }

    private void notifyPasswordMissMatch() {
        view.passwordsMismatch();
    }

    private void notifyUnexpectedError() {
        view.onUnexpectedError();
    }

    private void showProgress() {
        view.showLoading();
    }

    private void hideProgress() {
        view.hideLoading();
    }

    /**
     * Loading is shown before validation, so a failed check must hide it again before returning,
     * and no request starts then. The current password is not checked locally and goes straight to
     * the use case; the confirmation is used only for the local match check.
     */
    @Override
    public void changePasswordProcess(String currentPassword, String newPassword,
            String confirmNewPassword) {
        showProgress();
        if (!validateFields(newPassword, confirmNewPassword)) {
            hideProgress();
            return;
        }
        // Success is signalled by completion, not by the emitted Boolean, because onNext is not
        // overridden here; both callbacks hide loading before reporting the outcome.
        DefaultSubscriber<Boolean> changePasswordSubscriber = new DefaultSubscriber<Boolean>() {

            @Override
            public void onCompleted() {
                super.onCompleted();
                hideProgress();
                handleSuccess();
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
        // Work is subscribed on the subscribe scheduler and callbacks arrive on the observe
        // scheduler, where the view is touched; the subscription is handed to BasePresenter
        // through addSubscription.
        addSubscription(changePasswordInteractor.execute(currentPassword, newPassword)
                .subscribeOn(getSubscribeOnScheduler())
                .observeOn(getObserveOnScheduler())
                .subscribe(changePasswordSubscriber));
    }

    @Override
    public void clickOnCancel() {
        navigator.closeScreen();
    }

    /**
     * Checks run in a fixed order (length, then whitespace, then match) and stop at the first
     * failure, so the view gets one error per attempt. A new password of valid length that
     * contains a space and differs from its confirmation reports only the whitespace error.
     */
    private boolean validateFields(String newPassword, String confirmPassword) {
        if (!changePasswordInteractor.validatePasswordLength(newPassword)) {
            notifyIncorrectNewPasswordLength();
            return false;
        }
        if (!changePasswordInteractor.validatePasswordWhiteSpaces(newPassword)){
            notifyIncorrectNewPasswordWhiteSpaces();
            return false;
        }
        if (!changePasswordInteractor.matchPasswords(newPassword, confirmPassword)) {
            notifyPasswordMissMatch();
            return false;
        }
        return true;
    }
}
