/*
 * Exposes the app's fixed settings as getters: legal page URLs, publisher and publication ids, the
 * sign-in options, and flags that switch features on or off.
 */
package com.calnovo.baseapplication.common.domain.repository.configuration;

import java.util.List;

/**
 * The app's configuration, read from its resources.
 */
public interface ConfigurationRepository {

    String getPrivacyPolicyUrl();

    String getTermsAndConditionsUrl();

    String getCustomPrivacyPolicyUrl();

    String getCustomTermsAndConditionsUrl();

    String getPublisherName();

    String getPublisherId();

    String getPublicationId();

    boolean hasFacebookLogin();

    boolean isSignUpAllowed();

    boolean hasContactUsUrl();

    String getPackageName();

    boolean shouldShowCategories();

    boolean isGoogleIapSupported();

    boolean isYuspEnabled();

    boolean isLatestNewsOptionAvailable();

    String getLatestNewsUrl();

    /**
     * The sign-in options come as a list of strings, apart from single flags such as
     * hasFacebookLogin.
     */
    List<String> getAuthOptions();

    /**
     * The platform is kept as an int, not as a string like the ids above.
     */
    int getCurrentDistributionPlatform();

    int getNumberOnboardingCards();
}
