/*
 * Creates a new settings fragment with no arguments on each call.
 */
package core.app.base.common.presentation.settings.view.fragment

import app.settings.view.SettingsFragment

object SettingsFragments {
    fun newInstanceOfSettingsFragment() = SettingsFragment()
}
