/*
 * Declares synchronous getters and setters for user and session settings. Only the last library
 * request time comes back through an Observable. Several values are paired with a remove or set
 * method that clears or marks them.
 */
package app.library.user;

import java.util.Date;

import rx.Observable;

/**
 * The signed-in user's and the session's settings, kept in the app's preferences.
 */
public interface UserManagerRepository {

    boolean isUserLogged();

    long getUserId();

    void setUserId(long userId);

    long getGuestUserId();

    void removeGuestUserId();

    boolean hasSeenOnboarding();

    void setOnboardingSeen();

    int getCydenexId();

    void setCydenexId(int cydenexId);

    String getCydenexLocaleCode();

    void setCydenexLocaleCode(String localeCode);

    String getPaymentProfileCountryCode();

    String getPaymentProfileStateCode();

    boolean isPaymentProfileCountryMatched();

    void setPaymentProfileCountryMatched();

    /**
     * Stores a publication and issue pair, which removeLastIssueToPurchaseInfo clears.
     */
    void saveLastIssueToPurchaseInfo(int publicationId, int issueId);

    void removeLastIssueToPurchaseInfo();

    boolean hasMigratedIssueDates();

    void setIssueDatesMigrationCompleted(boolean completed);

    /**
     * Set by updateLastTimeLibraryRequested and cleared by removeLastTimeLibraryRequested.
     */
    Observable<Date> getLastTimeLibraryRequested();

    void updateLastTimeLibraryRequested();

    void removeLastTimeLibraryRequested();

    String getRemoteIdentifier();

    String getExternalAppId();

    String getExternalHandler();

    String getAnalyticsSignInType();

    String getAnalyticsSignUpType();

    void setAnalyticsSignInType(String type);

    void setAnalyticsSignUpType(String type);
}
