package settings.model

/** One entry of the settings screen. */
class SettingItem
