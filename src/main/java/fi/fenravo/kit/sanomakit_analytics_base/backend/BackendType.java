/*
 * Lists the analytics backends that can be loaded automatically. Each constant pairs a backend
 * with the property file that configures it and the fully qualified class to instantiate, a name
 * that fits the className argument of BackendBase.createBackend.
 */
package fi.fenravo.kit.sanomakit_analytics_base.backend;

/**
 * Types of backends for automatic loading
 */
public enum BackendType {
    /**
     * ALL has empty file and class names, so it names no loadable backend.
     */
    ALL("", ""),
    ADFORM("adform.properties", "fi.fenravo.kit.sanomakit_analytics_adform.Adform"),
    COMSCORE("comScore.properties", "fi.fenravo.kit.sanomakit_analytics_comscore.ComScore"),
    CHARTBEAT("chartbeat.properties", "fi.fenravo.kit.sanomakit_analytics_chartbeat.Chartbeat"),
    GOOGLE_ANALYTICS("google-analytics.properties", "fi.fenravo.kit.sanomakit_analytics_google.GoogleAnalytics"),
    GTM("gtm-analytics.properties", "fi.fenravo.kit.sanomakit_analytics_google.GTM"),
    KRUX("krux.properties", "fi.fenravo.kit.sanomakit_analytics_krux.Krux"),
    SAC("SAC.properties", "fi.fenravo.kit.sanomakit_analytics_sac.SAC"),
    SPRING("spring.properties", "fi.fenravo.kit.sanomakit_analytics_spring.Spring"),
    SPRING_SDK("spring-sdk.properties", "fi.fenravo.kit.sanomakit_analytics_spring.SpringSDK");

    private String propertiesFile;
    private String className;

    BackendType(String propertiesFile, String className) {
        this.propertiesFile = propertiesFile;
        this.className = className;
    }

    public String getClassName() {
        return this.className;
    }

    public String getPropertiesFile() {
        return propertiesFile;
    }
}
