package com.calnovo.baseapplication.common.presentation.mylibrary

import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.calnovo.baseapplication.common.data.webservice.configuration.RetrofitAdapter
import app.data.database.CydenexDatabaseHelper
import app.data.database.CydenexDatabaseRepository
import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.mylibrary.bookmarks.model.LibraryIssueView
import android.view.View
import android.widget.EditText
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.AuthenticationActivity
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.common.presentation.mylibrary.view.activity.MyLibraryIssuesByTitleActivity
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.MyLibraryFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ten.carcraftmag.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.StandInBackend

/** The library tab and the issues of one title, on the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class MyLibraryTest {

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The splash stores the newsstand of the device's country before any screen opens. */
    @org.junit.Before
    fun storeNewsstandInfo() {
        CydenexDatabaseRepository(CydenexDatabaseHelper(app)).insertCydenex(
            RetrofitAdapter.create(app, R.string.newsstand_api_url,
                NewsstandsApiRepository::class.java)
                .getCydenexInfo("GB").toBlocking().first())
    }

    private fun issue(id: Int, archived: Boolean = false) =
        LibraryIssueView(10, id, "Car Craft", archived, false, 1767312000000L + id, 1767312000000L, name = "Issue $id")

    private fun openLibraryTab(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_bar).selectedItemId = R.id.menu_read
        ShadowLooper.idleMainLooper()
        return home
    }

    /** Signs the seed reader in through the app's sign-in form, as the app does. */
    private fun signInThroughTheApp() {
        val form = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.email).setText("reader@mail.example")
        form.findViewById<EditText>(R.id.password).setText("correct-horse")
        form.findViewById<View>(R.id.submit).performClick()
        waitFor { form.isFinishing }
    }

    private fun waitFor(condition: () -> Boolean) =
        repeat(200) { if (!condition()) { ShadowLooper.idleMainLooper(); Thread.sleep(25) } }

    private fun libraryTab(home: HomeActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<MyLibraryFragment>().first()

    @Test
    fun libraryTabAsksForSignInWithNoUser() {
        val home = openLibraryTab()
        assertNotNull(home.supportFragmentManager.findFragmentByTag("SIGN_IN_TAG"))
    }

    @Test
    fun libraryTabListsTheSignedInUsersIssuesByTitle() {
        signInThroughTheApp()
        val list = libraryTab(openLibraryTab()).requireView().findViewById<RecyclerView>(R.id.my_library_rv)
        waitFor { list.adapter!!.itemCount > 0 }
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun issuesByTitleShowsTheTitlesIssuesAndArchiveTakesOneOff() {
        val intent = Intent(app, MyLibraryIssuesByTitleActivity::class.java)
            .putParcelableArrayListExtra("GROUPED_ISSUES_EXTRA", arrayListOf(issue(100), issue(101)))
        val screen = Robolectric.buildActivity(MyLibraryIssuesByTitleActivity::class.java, intent).setup().get()
        val grid = screen.findViewById<RecyclerView>(R.id.rv_library_by_title)
        assertEquals(2, grid.adapter!!.itemCount)
        screen.onArchiveDone(100, "Car Craft", "Issue 100", true)
        assertEquals(1, grid.adapter!!.itemCount)
        screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    companion object {
        private lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.start()
            backend.pointAppAtIt()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }
}
