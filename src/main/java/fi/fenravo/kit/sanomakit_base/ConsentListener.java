package fi.fenravo.kit.sanomakit_base;

/**
 * Hears changes of the stored IAB consent settings.
 */
public interface ConsentListener {
    void onUseIabChanged(boolean useIab);

    void onConsentStringChanged(String consentString);
}
