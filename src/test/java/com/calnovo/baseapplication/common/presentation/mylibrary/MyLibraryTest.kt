/*
 * Runs the home screen's library tab, the issues-by-title screen and the screens reached from them
 * under Robolectric against the `backend` from OnTheStandIn, signing readers in through the real
 * sign-in form. Before each test the default EventBus is cleared and a newsstand row stored. After
 * each test the backend is stopped and started again, with the app pointed at the new one. The
 * helpers build on one another: signInThroughTheApp and openLibraryTab make up signedInLibrary,
 * and row and fromTheSheet act on the first row of a chosen list. waitFor pumps the main looper
 * between checks because loading happens off the main thread. Results are read from adapter item
 * counts, row views, dialogs, started intents and the SDK repository's stored state.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary

import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import app.data.database.CydenexDatabaseHelper
import app.data.database.CydenexDatabaseRepository
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.shadows.ShadowNetworkInfo
import com.calnovo.baseapplication.common.presentation.settings.view.activity.PreferencesActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.mylibrary.bookmarks.model.LibraryIssueView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.sdk.CalnovoSdkRepository
import com.calnovo.sdk.presentation.download.event.DownloadProgressEvent
import com.calnovo.sdk.presentation.reader.view.activity.ReaderActivity
import com.calnovo.sdk.presentation.reader.view.custom.PdfReaderControl
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.robolectric.shadows.ShadowDialog
import org.robolectric.fakes.RoboMenuItem
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import androidx.fragment.app.DialogFragment
import com.calnovo.baseapplication.common.presentation.mylibrary.view.activity.MyLibraryBookmarksByTitleActivity
import com.calnovo.baseapplication.common.presentation.settings.view.activity.SyncLibraryActivity
import com.calnovo.baseapplication.common.presentation.settings.view.activity.UserProfileActivity
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity
import com.calnovo.baseapplication.common.presentation.mylibrary.view.activity.MyLibraryIssuesByTitleActivity
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ten.carcraftmag.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.OnTheStandIn
import standin.StandInBackend
import java.util.concurrent.TimeUnit

/** The library tab and the issues of one title, on the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class MyLibraryTest : OnTheStandIn() {

    /**
     * The application context behind the database helpers, the Retrofit adapter, the system
     * services and the started-activity queue.
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The splash stores the newsstand of the device's country before any screen opens. */
    @org.junit.Before
    fun storeNewsstandInfo() {
        // A fresh bus a test, as in a fresh process: the default one keeps the last test's screens and undelivered posts.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Fetches and stores the "GB" newsstand synchronously, so every screen opened in the test
        // finds it.
        CydenexDatabaseRepository(CydenexDatabaseHelper(app)).insertCydenex(
            RetrofitAdapter.create(app, R.string.newsstand_api_url,
                NewsstandsApiRepository::class.java)
                .getCydenexInfo("GB").toBlocking().first())
    }

    /**
     * A library entry of publication 10 with the given id; adding the id to the first timestamp
     * gives each issue its own value, e.g. id 100 gives that base plus 100.
     */
    private fun issue(id: Int, archived: Boolean = false) =
        LibraryIssueView(10, id, "Car Craft", archived, false, 1767312000000L + id, 1767312000000L, name = "Issue $id")

    /**
     * Returns only the activity; tests that must stop and restart the home screen use
     * homeOnTheLibraryTab to keep the controller.
     */
    private fun openLibraryTab(): HomeActivity = homeOnTheLibraryTab().get()

    /** The home screen on the library tab, kept to be stopped behind other screens and brought back. */
    private fun homeOnTheLibraryTab() = Robolectric.buildActivity(HomeActivity::class.java).setup().also {
        // Selecting the read item switches to the library tab, and the idle runs the resulting
        // main-thread work before the caller looks at it.
        it.get().findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.menu_read
        ShadowLooper.idleMainLooper()
    }

    /** Signs the seed reader in through the app's sign-in form, as the app does. */
    private fun signInThroughTheApp(email: String = "reader@mail.example", password: String = "correct-horse") {
        // Uses setText on the real EditTexts, so the form reads the values it would get from
        // typing.
        val form = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.email).setText(email)
        form.findViewById<EditText>(R.id.password).setText(password)
        form.findViewById<View>(R.id.submit).performClick()
        // The form finishing is taken as sign-in having completed.
        waitFor { form.isFinishing }
    }

    /**
     * Up to 200 rounds; in each round where the condition is false, the main looper's clock moves
     * on 25 ms and the thread sleeps 25 ms, so a condition that never holds costs about 5 s of
     * sleep, and waitFor returns without failing either way; once the condition is true the
     * remaining rounds only recheck it.
     */
    private fun waitFor(condition: () -> Boolean) =
        repeat(200) { if (!condition()) { ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); Thread.sleep(25) } }

    /**
     * The first MyLibraryFragment among the home screen's fragments; first() throws if the tab has
     * not been added.
     */
    private fun libraryTab(home: HomeActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<MyLibraryFragment>().first()

    @Test
    fun libraryTabAsksForSignInWithNoUser() {
        val home = openLibraryTab()
        // With no user, the tab shows the fragment tagged SIGN_IN_TAG.
        assertNotNull(home.supportFragmentManager.findFragmentByTag("SIGN_IN_TAG"))
    }

    @Test
    fun libraryTabListsTheSignedInUsersIssuesByTitle() {
        // A whole first page of the reader's items in another status (2), which the library leaves out.
        synchronized(backend.data()) {
            // Edits the backend's live entitlements under the data object's monitor, the same lock
            // recorded() takes in the purchase tests.
            val entitlements = backend.data().getAsJsonObject("app").getAsJsonArray("entitlements")
            // The deep copy keeps the seeded entries after the array is emptied below.
            val seeded = entitlements.deepCopy()
            while (entitlements.size() > 0) entitlements.remove(0)
            // Twenty entries for user 42 with status 2 go in first, so the seeded entries come
            // only after them.
            repeat(20) { entitlements.add(com.google.gson.JsonParser.parseString("{\"userId\": 42, \"issueId\": 101, \"entitledAt\": 1767312000000, \"status\": 2}")) }
            entitlements.addAll(seeded)
        }
        signInThroughTheApp()
        val list = libraryTab(openLibraryTab()).requireView().findViewById<RecyclerView>(R.id.my_library_rv)
        waitFor { list.adapter!!.itemCount > 0 }
        // Exactly one item: all twenty status-2 entries are left out and the seeded issue still
        // appears.
        assertEquals(1, list.adapter!!.itemCount)
    }

    /** Signed in through the form, the library tab once it lists the seed reader's issue. */
    private fun signedInLibrary(): HomeActivity {
        signInThroughTheApp()
        val home = openLibraryTab()
        // The library counts as ready once the main list has an item.
        waitFor { grid(home, R.id.my_library_rv).adapter!!.itemCount > 0 }
        return home
    }

    /**
     * The list is found on the home screen, so only lists currently in its view hierarchy can be
     * read.
     */
    private fun grid(home: HomeActivity, id: Int) = home.findViewById<RecyclerView>(id)

    private fun row(home: HomeActivity, id: Int = R.id.my_library_rv): View {
        // Waits for a laid-out child and returns the first one.
        waitFor { grid(home, id).childCount > 0 }
        return grid(home, id).getChildAt(0)
    }

    /**
     * The status text of the first row, which is empty when nothing is in progress.
     */
    private fun status(home: HomeActivity) = row(home).findViewById<TextView>(R.id.my_library_issue_status).text.toString()

    /** The row's ⋮ opens the home screen's sheet, whose element then runs. */
    private fun fromTheSheet(home: HomeActivity, element: Int, list: Int = R.id.my_library_rv) {
        // The row's more button opens the home screen's sheet; the element is then clicked on the
        // home screen, and the idle runs what it posted.
        row(home, list).findViewById<View>(R.id.my_library_issue_more).performClick()
        home.findViewById<View>(element).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun tappingTheIssueOpensItInTheReader() {
        val home = signedInLibrary()
        row(home).performClick()
        var started: Intent? = null
        // nextStartedActivity takes the intent off the queue, so the elvis keeps the first intent
        // found instead of overwriting it with null in later rounds.
        waitFor { started = started ?: shadowOf(app).nextStartedActivity; started != null }
        assertEquals(ReaderActivity::class.java.name, started!!.component!!.className)
    }

    @Test
    fun downloadFromTheSheetThenDeleteKeepingTheBookmarksRemovesOnlyTheFiles() {
        val home = signedInLibrary()
        val sdk = CalnovoSdkRepository()
        // Waits for the bookmarks of issue 100 to be synced, so that checking they survived the
        // delete means something.
        waitFor { sdk.hasBookmarks(10, 100) }
        fromTheSheet(home, R.id.bottom_sheet_item_download)
        // After the download the issue must appear in the downloaded list.
        waitFor { grid(home, R.id.my_library_downloaded_rv).adapter!!.itemCount == 1 }
        assertEquals(1, grid(home, R.id.my_library_downloaded_rv).adapter!!.itemCount)
        // Deletes from the sheet, and the confirmation dialog's positive button below keeps the
        // bookmarks.
        fromTheSheet(home, R.id.bottom_sheet_item_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The SDK having no information about issue 100 means its files are gone.
        waitFor { sdk.getIssueInformation(100) == null }
        assertEquals(null, sdk.getIssueInformation(100))
        // The bookmarks must remain after the files are removed.
        assertTrue(sdk.hasBookmarks(10, 100))
        waitFor { grid(home, R.id.my_library_downloaded_rv).adapter!!.itemCount == 0 }
        assertEquals(0, grid(home, R.id.my_library_downloaded_rv).adapter!!.itemCount)
    }

    @Test
    fun aDownloadShowsItsProgressAndATapOnItCancelsIt() {
        val home = signedInLibrary()
        // A progress event of 40 for issue 100 is posted on the default bus, which the @Before
        // cleared.
        EventBus.getDefault().post(DownloadProgressEvent(10, 100, 40f))
        waitFor { status(home).startsWith("Downloading 40%") }
        // Tapping the status of a download in progress must cancel it and clear the text.
        row(home).findViewById<View>(R.id.my_library_issue_status).performClick()
        waitFor { status(home) == "" }
        assertEquals("", status(home))
    }

    @Test
    fun archiveMovesTheIssueToTheArchivedTabAcrossAReloadAndUnarchiveBringsItBack() {
        val home = signedInLibrary()
        fromTheSheet(home, R.id.bottom_sheet_item_archive)
        waitFor { grid(home, R.id.my_library_archived_rv).adapter!!.itemCount == 1 }
        // The reload first empties the archived list and then fills it again, so the archived
        // state must come back from the reload and not only from memory.
        libraryTab(home).reloadIssues()
        waitFor { grid(home, R.id.my_library_archived_rv).adapter!!.itemCount == 0 }
        waitFor { grid(home, R.id.my_library_archived_rv).adapter!!.itemCount == 1 }
        assertEquals(0, grid(home, R.id.my_library_rv).adapter!!.itemCount)
        assertEquals(1, grid(home, R.id.my_library_archived_rv).adapter!!.itemCount)
        // Tab index 2 is the archived list, where the same archive element brings the issue back.
        home.findViewById<TabLayout>(R.id.my_library_tabs).getTabAt(2)!!.select()
        fromTheSheet(home, R.id.bottom_sheet_item_archive, R.id.my_library_archived_rv)
        waitFor { grid(home, R.id.my_library_rv).adapter!!.itemCount == 1 }
        assertEquals(0, grid(home, R.id.my_library_archived_rv).adapter!!.itemCount)
    }

    private fun nextStarted(): Intent {
        var started: Intent? = null
        // Same elvis pattern as the reader test; the !! throws if nothing was started during the
        // whole wait.
        waitFor { started = started ?: shadowOf(app).nextStartedActivity; started != null }
        return started!!
    }

    private fun bookmarksTab(home: HomeActivity): HomeActivity {
        // Waits for the SDK to hold the bookmark before switching to tab index 3, the bookmarks
        // list.
        waitFor { CalnovoSdkRepository().hasBookmarks(10, 100) }
        home.findViewById<TabLayout>(R.id.my_library_tabs).getTabAt(3)!!.select()
        return home
    }

    @Test
    fun bookmarksTabListsTheBookmarkWithItsIssueAndPageAndOpensThatPageInTheReader() {
        val home = bookmarksTab(signedInLibrary())
        waitFor { grid(home, R.id.my_library_bookmarks_rv).adapter!!.itemCount > 0 }
        assertEquals(1, grid(home, R.id.my_library_bookmarks_rv).adapter!!.itemCount)
        val bookmark = row(home, R.id.my_library_bookmarks_rv) as TextView
        // The row names the page and the issue it belongs to.
        assertEquals("p. 2 - Car Craft January", bookmark.text.toString())
        bookmark.performClick()
        // Builds the reader from the intent the tap started, so the reader opens with that
        // bookmark's page.
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, nextStarted()).setup().get()
        // The reader must open on page 2, the bookmark's page.
        assertEquals(2, reader.findViewById<PdfReaderControl>(com.calnovo.sdk.R.id.pdf_reader_controller).getCurrentPage())
    }

    @Test
    fun sortingBookmarksByTitleFromTheMenuGroupsThemAndATitleOpensItsBookmarks() {
        val home = bookmarksTab(signedInLibrary())
        val tab = libraryTab(home)
        // Calls the fragment's menu handler with a RoboMenuItem, with no menu inflated.
        tab.onOptionsItemSelected(RoboMenuItem(R.id.my_library_sort))
        ShadowLooper.idleMainLooper()
        // single() throws unless exactly one dialog fragment is shown by the tab.
        val dialog = tab.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        dialog.requireView().findViewById<View>(R.id.alphabetical_sort_type).performClick()
        dialog.requireView().findViewById<View>(R.id.done_btn).performClick()
        ShadowLooper.idleMainLooper()
        val title = row(home, R.id.my_library_bookmarks_rv) as TextView
        // With the alphabetical sort the first row is a title group and not a single bookmark.
        assertEquals("Car Craft", title.text.toString())
        title.performClick()
        val started = nextStarted()
        assertEquals(MyLibraryBookmarksByTitleActivity::class.java.name, started.component!!.className)
        // The title row must pass publication 10; a missing extra would read as the default 0.
        assertEquals(10, started.getIntExtra("PUBLICATION_ID_EXTRA", 0))
    }

    @Test
    fun editModeInTheBookmarksTabDeletesTheSelectedBookmark() {
        val home = bookmarksTab(signedInLibrary())
        waitFor { grid(home, R.id.my_library_bookmarks_rv).adapter!!.itemCount > 0 }
        // Edit mode makes the row tap a selection, and the third action deletes it after the
        // confirmation dialog.
        libraryTab(home).onOptionsItemSelected(RoboMenuItem(R.id.my_library_edit))
        ShadowLooper.idleMainLooper()
        row(home, R.id.my_library_bookmarks_rv).performClick()
        home.findViewById<View>(R.id.third_action).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { grid(home, R.id.my_library_bookmarks_rv).adapter!!.itemCount == 0 }
        assertEquals(0, grid(home, R.id.my_library_bookmarks_rv).adapter!!.itemCount)
        // The SDK store itself must have lost the bookmark, not just the list.
        assertFalse(CalnovoSdkRepository().hasBookmarks(10, 100))
    }

    /**
     * Opens the sort dialog through the menu handler and optionally clicks one of its rows; it
     * returns the dialog so the caller can press done or read its state.
     */
    private fun chooseSort(tab: MyLibraryFragment, row: Int? = null): DialogFragment {
        tab.onOptionsItemSelected(RoboMenuItem(R.id.my_library_sort))
        ShadowLooper.idleMainLooper()
        val dialog = tab.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        row?.let { dialog.requireView().findViewById<View>(it).performClick() }
        return dialog
    }

    @Test
    fun theLibrarySortIsKeptWhenTheScreenIsRecreated() {
        signInThroughTheApp()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.menu_read
        ShadowLooper.idleMainLooper()
        chooseSort(libraryTab(controller.get()), R.id.alphabetical_sort_type).requireView().findViewById<View>(R.id.done_btn).performClick()
        ShadowLooper.idleMainLooper()
        // recreate destroys the activity and builds a new instance, so libraryTab is then read
        // from the new instance.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        val dialog = chooseSort(libraryTab(controller.get()))
        // The sort chosen before recreation must still be selected in the new dialog.
        assertTrue(dialog.requireView().findViewById<View>(R.id.alphabetical_sort_type).isSelected)
    }

    @Test
    fun searchFromTheMenuFiltersTheIssuesByTitle() {
        val home = signedInLibrary()
        // A PopupMenu is used only to get an empty Menu for the fragment to inflate its items
        // into.
        val menu = androidx.appcompat.widget.PopupMenu(home, home.findViewById(R.id.my_library_rv)).menu
        libraryTab(home).onCreateOptionsMenu(menu, home.menuInflater)
        val search = menu.findItem(R.id.my_library_search).actionView as SearchView
        // setQuery with false does not submit; the filtering is checked right after each query
        // with no wait.
        search.setQuery("Bikes", false)
        assertEquals(0, grid(home, R.id.my_library_rv).adapter!!.itemCount)
        // "car" in lower case must still match, so the filter ignores case.
        search.setQuery("car", false)
        assertEquals(1, grid(home, R.id.my_library_rv).adapter!!.itemCount)
    }

    /** The subscriber, with nothing in the library, checks issue 200 out elsewhere, then opens the tab. */
    private fun subscribersLibrary(checkOutFirst: Boolean): HomeActivity {
        // Signs in the subscriber account, which starts with an empty library.
        signInThroughTheApp("subscriber@mail.example", "all-you-can-read")
        val component = (app as CalnovoApplication).applicationComponent
        // Checks out issue 200 of publication 11 before the tab opens, asserting that the checkout
        // succeeded.
        if (checkOutFirst) assertTrue(component.issueCheckoutUseCase().checkout(11, 200).toBlocking().first())
        return openLibraryTab()
    }

    @Test
    fun pullToRefreshShowsAnIssueCheckedOutSinceTheTabOpened() {
        val home = subscribersLibrary(false)
        // A condition that never holds runs the full wait, about 5 s, so the initial load has
        // finished before the empty list is asserted.
        waitFor { false }
        assertEquals(0, grid(home, R.id.my_library_rv).adapter!!.itemCount)
        (app as CalnovoApplication).applicationComponent.issueCheckoutUseCase().checkout(11, 200).toBlocking().first()
        // The refresh listener is private, so it is read by reflection and called directly, as a
        // swipe would call it.
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.my_library_srl)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { grid(home, R.id.my_library_rv).adapter!!.itemCount > 0 }
        assertEquals(1, grid(home, R.id.my_library_rv).adapter!!.itemCount)
    }

    @Test
    fun aCheckoutOpensInTheReaderOnlineAndOfflineSaysItNeedsTheNetwork() {
        val home = subscribersLibrary(true)
        // Online, tapping the checked-out issue opens the reader, and nextStarted takes that
        // intent off the queue.
        row(home).performClick()
        assertEquals(ReaderActivity::class.java.name, nextStarted().component!!.className)
        // the reader's download ends first: its "downloaded" message would otherwise replace the one awaited below
        waitFor { grid(home, R.id.my_library_downloaded_rv).adapter!!.itemCount == 1 }
        // A null active network makes the device offline.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        row(home).performClick()
        val snack = { home.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
        waitFor { snack() == "You need a connection to read a borrowed issue." }
        assertEquals("You need a connection to read a borrowed issue.", snack())
        // Offline, the tap must start nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aCheckoutBookmarkTappedOfflineSaysNothingOnceTheScreenIsLeft() {
        // Adds a bookmark for user 43 on issue 200 of publication 11 to the backend's SDK data
        // before sign-in, so it is synced.
        backend.data().getAsJsonObject("sdk").getAsJsonArray("bookmarks").add(com.google.gson.JsonParser.parseString(
            """{"bookmarkId": "bm-2", "userId": 43, "projectId": "3", "publicationId": 11, "issueId": 200, "page": 1, "updatedAt": "2026-05-03T10:00:00Z"}"""))
        signInThroughTheApp("subscriber@mail.example", "all-you-can-read")
        assertTrue((app as CalnovoApplication).applicationComponent.issueCheckoutUseCase().checkout(11, 200).toBlocking().first())
        // Waits for that bookmark to reach the SDK store.
        waitFor { CalnovoSdkRepository().hasBookmarks(11, 200) }
        val controller = homeOnTheLibraryTab()
        val home = controller.get()
        waitFor { grid(home, R.id.my_library_rv).adapter!!.itemCount > 0 }
        home.findViewById<TabLayout>(R.id.my_library_tabs).getTabAt(3)!!.select()
        // Offline before the bookmark is tapped.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        row(home, R.id.my_library_bookmarks_rv).performClick()
        // The screen is destroyed right after the tap, before any answer can arrive.
        controller.pause().stop().destroy()
        var looks = 0
        // The counter makes the condition false for the first 20 rounds, giving about 0.5 s of
        // sleep and 0.5 s of looper time before the check below.
        waitFor { ++looks > 20 }
        // No snackbar text may be found on the destroyed home screen.
        assertNull(home.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString())
    }

    @Test
    fun syncLibraryFromTheMenuReloadsTheLibraryAndKeepsTheArchive() {
        val home = signedInLibrary()
        // Archives the issue first, so the check below shows the sync kept that state.
        fromTheSheet(home, R.id.bottom_sheet_item_archive)
        waitFor { grid(home, R.id.my_library_archived_rv).adapter!!.itemCount == 1 }
        libraryTab(home).onOptionsItemSelected(RoboMenuItem(R.id.my_library_sync))
        // Builds the sync screen from the intent that the menu item started.
        val sync = Robolectric.buildActivity(SyncLibraryActivity::class.java, nextStarted()).setup().get()
        val message = sync.findViewById<TextView>(R.id.sync_library_message)
        waitFor { message.text == "Your library is up to date" }
        assertEquals("Your library is up to date", message.text.toString())
        val rows = CydenexDatabaseRepository(CydenexDatabaseHelper(app)).getLibraryIssues().toBlocking().first()
        // The database must hold only issue 100, still archived.
        assertEquals(listOf(100 to true), rows.map { it.issueId to it.archived })
    }

    @Test
    fun longPressSelectsAnIssueAndTheBulkArchiveMovesItToTheArchive() {
        val home = signedInLibrary()
        // A long press starts selection, and the second action archives the selection.
        row(home).performLongClick()
        ShadowLooper.idleMainLooper()
        home.findViewById<View>(R.id.second_action).performClick()
        waitFor { grid(home, R.id.my_library_archived_rv).adapter!!.itemCount == 1 }
        assertEquals(0, grid(home, R.id.my_library_rv).adapter!!.itemCount)
    }

    @Test
    fun aReturnedCheckoutLeavesTheLibraryAndStaysGoneAfterAReload() {
        signInThroughTheApp("subscriber@mail.example", "all-you-can-read")
        val component = (app as CalnovoApplication).applicationComponent
        assertTrue(component.issueCheckoutUseCase().checkout(11, 200).toBlocking().first())
        val home = openLibraryTab()
        waitFor { grid(home, R.id.my_library_rv).adapter!!.itemCount > 0 }
        // Removing the checked-out issue from the sheet returns it.
        fromTheSheet(home, R.id.bottom_sheet_item_remove)
        waitFor { grid(home, R.id.my_library_rv).adapter!!.itemCount == 0 }
        libraryTab(home).reloadIssues()
        // Waits the full time, so a reload that brought the issue back would have had time to show
        // it.
        waitFor { false }
        assertEquals(0, grid(home, R.id.my_library_rv).adapter!!.itemCount)
    }

    @Test
    fun afterTheProfilesSignOutTheNextUserSeesOnlyHisOwnLibrary() {
        signInThroughTheApp()
        val controller = homeOnTheLibraryTab()
        val home = controller.get()
        waitFor { grid(home, R.id.my_library_rv).adapter!!.itemCount > 0 }
        // Home is stopped behind the profile screen, as in the app.
        controller.pause().stop()
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.profile_sign_out).performClick()
        waitFor { profile.isFinishing }
        // On return, the home screen must notice the sign-out and show the sign-in fragment.
        controller.restart().resume()
        waitFor { home.supportFragmentManager.findFragmentByTag("SIGN_IN_TAG")?.isVisible == true }
        assertTrue(home.supportFragmentManager.findFragmentByTag("SIGN_IN_TAG")?.isVisible == true)
        // The previous reader's issues must be gone from the list.
        assertEquals(0, grid(home, R.id.my_library_rv).adapter!!.itemCount)
        controller.pause().stop()
        // Signs in a different account while home is stopped.
        signInThroughTheApp("lapsed@mail.example", "loan-over")
        controller.restart().resume()
        waitFor { home.supportFragmentManager.findFragmentByTag("SIGN_IN_TAG") == null }
        assertNull(home.supportFragmentManager.findFragmentByTag("SIGN_IN_TAG"))
        assertEquals("Classic Car Weekly", row(home).findViewById<TextView>(R.id.my_library_issue_publication).text.toString())
        // One item, from the new account's own publication, and none of the previous reader's.
        assertEquals(1, grid(home, R.id.my_library_rv).adapter!!.itemCount)
    }

    @Test
    fun anIssueTheReaderDownloadedFromABookmarkShowsAsDownloadedBackInTheLibrary() {
        signInThroughTheApp()
        val controller = homeOnTheLibraryTab()
        waitFor { grid(controller.get(), R.id.my_library_rv).adapter!!.itemCount > 0 }
        // Nothing is downloaded before the bookmark is opened.
        assertEquals(0, grid(controller.get(), R.id.my_library_downloaded_rv).adapter!!.itemCount)
        val home = bookmarksTab(controller.get())
        row(home, R.id.my_library_bookmarks_rv).performClick()
        val reader = nextStarted()
        controller.pause().stop()
        // Opening the reader from the bookmark downloads the issue while home is stopped.
        Robolectric.buildActivity(ReaderActivity::class.java, reader).setup()
        // The wait ends once the SDK reports issue 100 fully downloaded.
        waitFor { CalnovoSdkRepository().getIssueInformation(100)?.isFullDownloaded == true }
        controller.restart().resume()
        // On restart, home must pick up a download made while it was stopped.
        waitFor { grid(home, R.id.my_library_downloaded_rv).adapter!!.itemCount == 1 }
        assertEquals(1, grid(home, R.id.my_library_downloaded_rv).adapter!!.itemCount)
    }

    @Test
    fun withMobileDataOffATappedIssueOffersThePreferencesAndTheAutomaticDownloadSaysNothing() {
        // Makes the active network a connected mobile one.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        val preferences = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        val switches = listOf(R.id.preferences_mobile_data, R.id.preferences_automatic_downloads).map { preferences.findViewById<View>(it) }
        // Toggles the mobile-data and automatic-download switches on the preferences screen.
        switches.forEach { it.performClick() }
        // The message that the offer dialog is recognised by.
        val mobileDataOff = app.getString(R.string.download_using_data_popup_message)
        fun offers() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .filter { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == mobileDataOff }
        val home = signedInLibrary()
        // With mobile data off, the automatic download must not start, so the status stays empty
        // and no offer appears.
        waitFor { status(home) == "" }
        assertEquals(0, offers().size)
        row(home).performClick()
        waitFor { offers().isNotEmpty() }
        // Only a tapped issue brings the offer, and its positive button opens the preferences.
        offers().single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(PreferencesActivity::class.java.name, nextStarted().component!!.className)
        switches.forEach { it.performClick() } // the settings outlive the test: back as they were for the other tests
    }

    @Test
    fun noBookmarksIsNotShownOverTheTabTheUserWentOnTo() {
        val home = openLibraryTab()
        val tabs = home.findViewById<TabLayout>(R.id.my_library_tabs)
        // Opening the bookmarks tab and leaving it at once for tab 0 lets its empty-state work
        // finish after the tab has changed.
        tabs.getTabAt(3)!!.select()
        tabs.getTabAt(0)!!.select()
        var looks = 0
        // The condition is false for the first 40 rounds, about 1 s of sleep and 1 s of looper
        // time, before the check.
        waitFor { ++looks > 40 }
        // The bookmarks empty view must stay hidden once the user is on another tab.
        assertEquals(View.GONE, home.findViewById<View>(R.id.my_library_bookmarks_empty).visibility)
    }

    @Test
    fun anExpiredCheckoutSaysSoAndRenewOpensTheIssueProfile() {
        // This account's only issue is an expired checkout.
        signInThroughTheApp("lapsed@mail.example", "loan-over")
        val home = openLibraryTab()
        row(home).performClick()
        ShadowLooper.idleMainLooper()
        // Tapping it must show the expiry dialog, and its positive button opens the issue's
        // profile.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Your loan of this issue has expired.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val started = nextStarted()
        assertEquals(MagazineProfileActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun offlineTheTabShowsTheStoredIssues() {
        // Loads the library once while the backend is up, so the issues are stored.
        signedInLibrary()
        backend.stop()
        try {
            // A new home screen with the backend down must still list the stored issue.
            val list = grid(openLibraryTab(), R.id.my_library_rv)
            waitFor { list.adapter!!.itemCount > 0 }
            assertEquals(1, list.adapter!!.itemCount)
        } finally {
            // Starts a new backend in finally and assigns it to `backend`, so the @After stop acts
            // on a running one.
            backend = StandInBackend.start().also { it.pointAppAtIt() }
        }
    }

    @Test
    fun issuesByTitleShowsTheTitlesIssuesAndArchiveTakesOneOff() {
        val intent = Intent(app, MyLibraryIssuesByTitleActivity::class.java)
            .putParcelableArrayListExtra("GROUPED_ISSUES_EXTRA", arrayListOf(issue(100), issue(101)))
        val screen = Robolectric.buildActivity(MyLibraryIssuesByTitleActivity::class.java, intent).setup().get()
        val grid = screen.findViewById<RecyclerView>(R.id.rv_library_by_title)
        assertEquals(2, grid.adapter!!.itemCount)
        // Archiving issue 100 must take it off the screen's list at once.
        screen.onArchiveDone(100, "Car Craft", "Issue 100", true)
        assertEquals(1, grid.adapter!!.itemCount)
        // Going back must finish the screen with RESULT_OK.
        screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    /** Tests change the stand-in's bookmarks and checkouts: each test after starts on the seed again. */
    @org.junit.After
    fun restartBackend() {
        // A new backend each test, pointed at by the app, starts from the seed data again.
        backend.stop()
        backend = StandInBackend.start().also { it.pointAppAtIt() }
    }
}
