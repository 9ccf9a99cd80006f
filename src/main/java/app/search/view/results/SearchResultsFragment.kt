/*
 * Shows the results of one search query in two sections: publications in a horizontal list and
 * stories in a vertical one. Both sections read the fragment's own lists, which each response
 * replaces in place. The query lives in the fragment arguments, so performSearch stores it there
 * and every new view repeats the search. The presenter supplies the minimum query length, and the
 * showOnly and showAll calls decide which sections are visible. One subscription serves both the
 * current search and a story being opened, so either one cancels the other.
 */
package app.search.view.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.StoryView
import app.cydenex.IssueManager
import app.navigation.ActivityNavigator
import app.navigation.Navigator
import app.search.adapter.BaseStoryAdapter
import app.search.adapter.SearchStoryAdapter
import app.search.presenter.SearchResultsPresenter
import app.ui.helpers.ErrorClassifier
import app.ui.helpers.RxUtils
import com.calnovo.baseapplication.common.presentation.common.view.fragment.BaseFragment
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.ten.carcraftmag.R
import issue.model.IssueView
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The results of a search: the matching publications and stories, or the search's error. A tap on
 * a publication opens the issue, on a story the reader at the story.
 */
class SearchResultsFragment : BaseFragment(), SearchResultsView, BaseStoryAdapter.OnClickItemListener {

    private lateinit var presenter: SearchResultsPresenter
    private lateinit var searchApi: SearchResultsApi
    private lateinit var navigator: Navigator
    private lateinit var issueManager: IssueManager
    private var subscription: Subscription? = null
    private val publications = ArrayList<IssueView>()
    private val stories = ArrayList<StoryView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val applicationComponent = (requireActivity().application as CalnovoApplication).applicationComponent
        searchApi = applicationComponent.searchResultsApi()
        issueManager = applicationComponent.issueManager()
        navigator = ActivityNavigator(this)
        presenter = SearchResultsPresenter(this, applicationComponent.searchResultsInteractor(),
                AndroidSchedulers.mainThread(), Schedulers.io())
        return inflater.inflate(R.layout.fragment_search_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.search_results_publications).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = SearchPublicationAdapter(publications) { cover, issue -> openIssue(cover, issue) }
        }
        view.findViewById<RecyclerView>(R.id.search_results_stories).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = SearchStoryAdapter(context, stories, this@SearchResultsFragment)
        }
        // Section setup comes before the search because showResults counts a section as having
        // results only while it is visible.
        presenter.configureScreen()
        performSearch(query)
    }

    private val query: String
        get() = arguments?.getString(SearchResultsFragmentFactory.ARG_QUERY) ?: ""

    /**
     * Creates the arguments bundle when none was set, so that a later view recreation searches for
     * this query.
     */
    fun updateSearchQuery(query: String) {
        (arguments ?: Bundle().also { arguments = it }).putString(SearchResultsFragmentFactory.ARG_QUERY, query)
    }

    fun performSearch(query: String) {
        updateSearchQuery(query)
        // The view is shown again even for a short query, which undoes hideFragment.
        view?.visibility = View.VISIBLE
        // With a minimum of 3, "ab" is stored and the view is shown, but no request is made and
        // the previous results stay on screen.
        if (query.length < presenter.getMinimumSearchLength()) return
        // Dropping the previous request keeps a slower, earlier response from overwriting newer
        // results.
        subscription?.unsubscribe()
        subscription = RxUtils.subscribeErrorSafe(searchApi.search(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), { showResults(it) }) {
            // A failed search empties both sections, and the error text then replaces the
            // no-results message that showResults has just set.
            showResults(null)
            showMessage(if (ErrorClassifier.isNetworkError(it)) R.string.network_error else R.string.unexpected_error)
        }
    }

    fun hideFragment() {
        view?.visibility = View.GONE
    }

    private fun showResults(results: SearchResults?) {
        // Results that arrive after the view is gone are dropped.
        val root = view ?: return
        publications.clear()
        publications.addAll(results?.publications.orEmpty())
        stories.clear()
        stories.addAll(results?.stories.orEmpty())
        root.findViewById<RecyclerView>(R.id.search_results_publications).adapter?.notifyDataSetChanged()
        root.findViewById<RecyclerView>(R.id.search_results_stories).adapter?.notifyDataSetChanged()
        // A section counts only when it is visible and non-empty. With only stories shown, five
        // publications and no stories still give the no-results text.
        val found = { id: Int, list: List<*> -> root.findViewById<View>(id).visibility == View.VISIBLE && list.isNotEmpty() }
        showMessage(if (found(R.id.search_results_publications, publications) || found(R.id.search_results_stories, stories)) null
            else R.string.search_results_none)
    }

    /** The "no results" text, an error in its place, or nothing (null). */
    private fun showMessage(messageId: Int?) {
        val message = view?.findViewById<TextView>(R.id.search_results_empty) ?: return
        // A null id hides the text without changing it.
        messageId?.let { message.setText(it) }
        message.visibility = if (messageId == null) View.GONE else View.VISIBLE
    }

    /** A story result opens the reader at the story. */
    override fun onClick(view: View, relatedIssue: IssueView?, position: Int) {
        // A story without an issue does nothing.
        val issue = relatedIssue ?: return
        subscription?.unsubscribe()
        // Cancels a running search or an earlier story open. The position indexes the stories list
        // that the adapter was bound from.
        subscription = RxUtils.subscribeErrorSafe(issueManager.openStoryById(issue.id, stories[position].id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {}) {
            // Only failures are reported, since success leaves nothing to update here.
            showMessage(if (ErrorClassifier.isNetworkError(it)) R.string.network_error else R.string.unexpected_error)
        }
    }

    private fun openIssue(sender: View, issue: IssueView) {
        // The cover view is passed as the sender, along with the R.string.an_search text.
        navigator.navigateToIssueDetail(sender, issue, getString(R.string.an_search))
    }

    override fun showOnlyPublications() = showSections(publications = true, stories = false)

    override fun showOnlyArticles() = showSections(publications = false, stories = true)

    override fun showAllScreens() = showSections(publications = true, stories = true)

    /**
     * Each section's title and list always share one visibility.
     */
    private fun showSections(publications: Boolean, stories: Boolean) {
        val root = view ?: return
        val publicationsVisibility = if (publications) View.VISIBLE else View.GONE
        val storiesVisibility = if (stories) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.search_results_publications_title).visibility = publicationsVisibility
        root.findViewById<View>(R.id.search_results_publications).visibility = publicationsVisibility
        root.findViewById<View>(R.id.search_results_stories_title).visibility = storiesVisibility
        root.findViewById<View>(R.id.search_results_stories).visibility = storiesVisibility
    }

    override fun onDestroyView() {
        // Both this fragment's request and the presenter's subscriptions end before the view is
        // torn down.
        subscription?.unsubscribe()
        presenter.unSubscribeRX()
        super.onDestroyView()
    }
}
