/*
 * Gives read-only facts about the app build and the device, such as OS version, storage, battery,
 * network type, country and language, each returned as a string.
 */
package com.calnovo.baseapplication.common.domain.repository.app;

/**
 * Facts about the app and the device it runs on.
 */
public interface AppInformationRepository {

    String getPlatform();

    String getDeviceInformation();

    String getAndroidVersion();

    String getDeviceModel();

    String getDeviceId();

    String getAppVersion();

    String getCoreVersion();

    String getBatteryLevel();

    String getTotalSpace();

    String getFreeSpace();

    String getNetworkType();

    String getCountryCode();

    String getLanguage();
}
