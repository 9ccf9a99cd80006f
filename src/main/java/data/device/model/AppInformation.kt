package data.device.model

/** The app's and the device's facts (deviceId is the Android id). */
class AppInformation(
    val platform: String, val deviceInformation: String, val androidVersion: String, val deviceModel: String,
    val deviceId: String, val appVersion: String, val coreVersion: String, val batteryLevel: String,
    val totalSpace: String, val freeSpace: String, val networkType: String, val countryCode: String,
    val language: String
)
