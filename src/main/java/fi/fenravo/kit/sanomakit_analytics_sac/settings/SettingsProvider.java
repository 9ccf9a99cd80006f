/*
 * Declares getSetting, which event sources call while building payloads.
 */
package fi.fenravo.kit.sanomakit_analytics_sac.settings;

public class SettingsProvider {
    public String getSetting() {
        throw new NullPointerException();
    }

}
