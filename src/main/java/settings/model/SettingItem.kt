package settings.model

import app.settings.adapter.SettingsListAdapter.SettingsListener

/** One entry of the settings screen: its title and the listener call a tap on it makes. */
class SettingItem(val titleResource: Int, val click: (SettingsListener) -> Unit)
