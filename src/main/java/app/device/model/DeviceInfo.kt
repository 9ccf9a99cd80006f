package app.device.model

/** The app, device and user facts sent with a help request or a contact-us email. */
class DeviceInfo(
    val platform: String, val deviceInformation: String, val androidVersion: String, val deviceModel: String,
    val deviceId: String, val appVersion: String, val coreVersion: String, val batteryLevel: String,
    val totalSpace: String, val freeSpace: String, val networkType: String, val userId: String, val email: String,
    val countryCode: String, val language: String, val publisherId: String, val publisherName: String,
    val publicationId: String, val authOptions: List<String>
)
