/*
 * Drives the contextual action bar for bulk library actions. One menu with three fixed slots is
 * inflated once. Each setup pass then uses the LibraryActionMode given at construction to pick
 * each slot's title, icon tint, enabled state and click lambda. Setup runs from
 * onPrepareActionMode and again whenever the host reports a new selection count through
 * onSelectedItemsChanged, so the slots pick up the latest areIconsEnabled and enabledIconsMap
 * values. Taps go through the three stored lambdas to MyLibraryActionModeListener, which also
 * hears when the mode ends.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import app.mylibrary.bookmarks.model.LibraryActionMode
import com.ten.carcraftmag.R

/**
 * Maps the three generic menu slots (first, second and third action) to archive, unarchive,
 * download or delete, depending on the LibraryActionMode. Each setup pass rewires the click
 * lambdas as well as the icons and titles.
 */
class BulkActionModeCallback(
    private val context: Context?,
    private val libraryActionMode: LibraryActionMode,
    private val myLibraryActionModeListener: MyLibraryActionModeListener
) :
    ActionMode.Callback {

    /**
     * Set only by onSelectedItemsChanged. It governs archive and unarchive in every mode, and
     * delete in the Bookmarks and Downloaded modes. Download and delete in the Magazine and
     * Archived modes read enabledIconsMap instead.
     */
    private var areIconsEnabled = false
    /**
     * Slot lambdas start as no-ops and are reassigned on each setup pass, so a tap before the
     * first pass, or on a slot a mode leaves unused, does nothing yet still counts as handled.
     */
    private var firstActionListener: () -> Unit = {}
    private var secondActionListener: () -> Unit = {}
    private var thirdActionListener: () -> Unit = {}
    // Key 0 holds the download action state, key 1 the delete action state
    private val enabledIconsMap = mutableMapOf<Int, Boolean>()

    /**
     * Reconfigures the already inflated menu for the current mode on each prepare pass.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        setupActionMode(menu)
        return false
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Inflation has to come before any setup pass, since every setup method looks up the three
        // slot ids with findItem.
        mode.menuInflater.inflate(R.menu.menu_my_library_bulk, menu)
        return true
    }

    /**
     * Example: a count of 0 turns areIconsEnabled off, so archive and unarchive get the disabled
     * tint and cannot be tapped; a count of 3 turns it on. In the Magazine and Archived modes the
     * count does not affect download and delete, which follow enabledIconsMap.
     */
    fun onSelectedItemsChanged(selectedCount: Int, menu: Menu) {
        areIconsEnabled = selectedCount > 0
        setupActionMode(menu)
    }

    /**
     * Returns true for any of the three slot ids, even when that slot's lambda is the empty
     * default; any other id is reported as not handled.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.first_action -> {
                firstActionListener()
                true
            }
            R.id.second_action -> {
                secondActionListener()
                true
            }
            R.id.third_action -> {
                thirdActionListener()
                true
            }
            else -> false
        }
    }

    /**
     * Only notifies the listener; the stored lambdas, areIconsEnabled and enabledIconsMap keep
     * their values.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        myLibraryActionModeListener.onDestroyActionMode()
    }

    /**
     * Bookmarks show only the third slot, as delete. The first two slots are hidden and their
     * lambdas reset to no-ops, so lambdas from an earlier pass cannot fire.
     */
    private fun setUpBookmarksActionMode(menu: Menu) {
        with(menu.findItem(R.id.first_action)) {
            this.isVisible = false
            this@BulkActionModeCallback.firstActionListener = {}
        }
        with(menu.findItem(R.id.second_action)) {
            this.isVisible = false
            this@BulkActionModeCallback.secondActionListener = {}
        }
        with(menu.findItem(R.id.third_action)) {
            this.isVisible = true
            setupMenuItem(this, R.drawable.ic_action_delete, R.string.my_library_action_third, areIconsEnabled)
            this@BulkActionModeCallback.thirdActionListener = {
                myLibraryActionModeListener.onBulkDeleteClicked(
                    libraryActionMode
                )
            }
        }
    }

    /**
     * Downloaded items get archive, unarchive and delete, all enabled by the selection flag alone.
     */
    private fun setUpDownloadedActionMode(menu: Menu) {
        with(menu.findItem(R.id.first_action)) {
            setupMenuItem(this, R.drawable.ic_action_archive, R.string.bottom_sheet_archive, areIconsEnabled)
            this@BulkActionModeCallback.firstActionListener = {
                myLibraryActionModeListener.onBulkArchivedClicked(
                    libraryActionMode
                )
            }
        }
        with(menu.findItem(R.id.second_action)) {
            setupMenuItem(this, R.drawable.ic_action_unarchive, R.string.bottom_sheet_unarchive, areIconsEnabled)
            this@BulkActionModeCallback.secondActionListener = {
                myLibraryActionModeListener.onBulkUnArchivedClicked(
                    libraryActionMode
                )
            }
        }
        with(menu.findItem(R.id.third_action)) {
            setupMenuItem(this, R.drawable.ic_action_delete, R.string.bottom_sheet_delete, areIconsEnabled)
            this@BulkActionModeCallback.thirdActionListener = {
                myLibraryActionModeListener.onBulkDeleteClicked(
                    libraryActionMode
                )
            }
        }
    }

    /**
     * Archived items offer download, unarchive and delete. Download and delete take their enabled
     * state from setDownloadMenuItemEnabled and setDeleteMenuItemEnabled, and stay disabled if
     * those were never called.
     */
    private fun setUpArchivedActionMode(menu: Menu) {
        with(menu.findItem(R.id.first_action)) {
            setupMenuItem(
                this,
                R.drawable.ic_action_download,
                R.string.bottom_sheet_download,
                this@BulkActionModeCallback.enabledIconsMap[0] ?: false
            )
            this@BulkActionModeCallback.firstActionListener = {
                myLibraryActionModeListener.onBulkDownloadClicked(
                    libraryActionMode
                )
            }
        }
        with(menu.findItem(R.id.second_action)) {
            setupMenuItem(this, R.drawable.ic_action_unarchive, R.string.bottom_sheet_unarchive, areIconsEnabled)
            this@BulkActionModeCallback.secondActionListener = {
                myLibraryActionModeListener.onBulkUnArchivedClicked(
                    libraryActionMode
                )
            }
        }
        with(menu.findItem(R.id.third_action)) {
            setupMenuItem(
                this, R.drawable.ic_action_delete, R.string.bottom_sheet_delete,
                this@BulkActionModeCallback.enabledIconsMap[1] ?: false
            )
            this@BulkActionModeCallback.thirdActionListener = {
                myLibraryActionModeListener.onBulkDeleteClicked(
                    libraryActionMode
                )
            }
        }
    }

    /**
     * Same layout as the Archived mode, except that the second slot archives instead of
     * unarchiving.
     */
    private fun setUpMagazineActionMode(menu: Menu) {
        with(menu.findItem(R.id.first_action)) {
            setupMenuItem(
                this,
                R.drawable.ic_action_download,
                R.string.bottom_sheet_download,
                this@BulkActionModeCallback.enabledIconsMap[0] ?: false
            )
            this@BulkActionModeCallback.firstActionListener = {
                myLibraryActionModeListener.onBulkDownloadClicked(
                    libraryActionMode
                )
            }
        }
        with(menu.findItem(R.id.second_action)) {
            setupMenuItem(this, R.drawable.ic_action_archive, R.string.bottom_sheet_archive, areIconsEnabled)
            this@BulkActionModeCallback.secondActionListener = {
                myLibraryActionModeListener.onBulkArchivedClicked(
                    libraryActionMode
                )
            }
        }
        with(menu.findItem(R.id.third_action)) {
            setupMenuItem(
                this, R.drawable.ic_action_delete, R.string.bottom_sheet_delete,
                this@BulkActionModeCallback.enabledIconsMap[1] ?: false
            )
            this@BulkActionModeCallback.thirdActionListener = {
                myLibraryActionModeListener.onBulkDeleteClicked(
                    libraryActionMode
                )
            }
        }
    }

    /**
     * A mode matched by no branch leaves the menu items and lambdas as they were.
     */
    private fun setupActionMode(menu: Menu) {
        when {
            libraryActionMode == LibraryActionMode.Magazine -> {
                setUpMagazineActionMode(menu)
            }
            libraryActionMode == LibraryActionMode.Bookmarks -> {
                setUpBookmarksActionMode(menu)
            }
            libraryActionMode == LibraryActionMode.Downloaded -> {
                setUpDownloadedActionMode(menu)
            }
            libraryActionMode == LibraryActionMode.Archived -> {
                setUpArchivedActionMode(menu)
            }
        }
    }

    /**
     * The enabled state and title always change. The icon is replaced only when a Context exists
     * and tintIcon returns a drawable; otherwise the previous icon stays, with its previous tint,
     * even though isEnabled has changed.
     */
    private fun setupMenuItem(menuItem: MenuItem, resourceId: Int, titleId: Int, isEnabled: Boolean) {
        val iconColor = if (isEnabled) {
            R.color.action_mode_button_enabled
        } else {
            R.color.action_mode_button_disabled
        }
        menuItem.isEnabled = isEnabled
        menuItem.setTitle(titleId)
        val drawable: Drawable? = context?.let { tintIcon(it, resourceId, iconColor) }
        if (drawable != null) {
            menuItem.icon = drawable
        }
    }

    /**
     * Only stores the flag; the menu shows it on the next setup pass, such as the next
     * onSelectedItemsChanged or prepare call.
     */
    fun setDownloadMenuItemEnabled(enabled: Boolean) {
        this.enabledIconsMap[0] = enabled
    }

    fun isDownloadMenuItemEnabled(): Boolean = enabledIconsMap[0] ?: false

    fun setDeleteMenuItemEnabled(enabled: Boolean) {
        this.enabledIconsMap[1] = enabled
    }

    fun isDeleteMenuItemEnabled(): Boolean = enabledIconsMap[1] ?: false

    /**
     * Each bulk callback receives the mode this callback was built with, so the listener can tell
     * which list the action came from.
     */
    interface MyLibraryActionModeListener {
        fun onBulkArchivedClicked(libraryActionMode: LibraryActionMode)
        fun onBulkUnArchivedClicked(libraryActionMode: LibraryActionMode)
        fun onBulkDownloadClicked(libraryActionMode: LibraryActionMode)
        fun onBulkDeleteClicked(libraryActionMode: LibraryActionMode)
        fun onDestroyActionMode()
    }
}
