/*
 * A paged article list in a RecyclerView, plus a factory object that creates the fragment.
 * onCreateView takes the list interactor and issue manager from the application component.
 * onViewCreated attaches an adapter over the shared articles list and requests page 1, and each
 * later page is requested when the adapter binds its last row. loadPage and its two Rx callbacks
 * share the loading, nextPage and lastPageLoaded flags, and every subscription goes into one
 * CompositeSubscription that is cleared in onDestroyView.
 */
package core.app.base.common.presentation.featured.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.base.common.data.webservice.api.model.ArticleContent
import app.cydenex.ArticleListContract
import app.cydenex.IssueManager
import app.ui.helpers.ErrorClassifier
import app.ui.helpers.RxUtils
import com.calnovo.baseapplication.common.presentation.common.view.fragment.BaseFragment
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.ten.carcraftmag.R
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The explore tab: featured articles page by page, or the latest news where the configuration has
 * them; a load error shows in place of the list's message. A tap opens the article in the reader.
 */
class FeaturedArticlesFragment : BaseFragment() {

    private lateinit var articleList: ArticleListContract
    private lateinit var issueManager: IssueManager
    /**
     * The adapter receives this same list object, so clearing or adding here changes what it shows
     * once it is notified.
     */
    private val articles = ArrayList<ArticleContent>()
    private val subscriptions = CompositeSubscription()
    private var nextPage = 1
    /**
     * Set while a request is in flight, so binding the last row again does not start a parallel
     * load.
     */
    private var loading = false
    /**
     * Becomes true when a page comes back empty; from then on only page 1 can load again.
     */
    private var lastPageLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val applicationComponent = (requireActivity().application as CalnovoApplication).applicationComponent
        articleList = applicationComponent.articleListInteractor()
        issueManager = applicationComponent.issueManager()
        return inflater.inflate(R.layout.fragment_featured_articles, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.featured_articles_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            // The trailing lambda is the last-row callback, and it reads nextPage when it is
            // called, not when the adapter is built.
            adapter = ArticleAdapter(articles, { article, position -> openArticle(article, position) }) { loadPage(nextPage) }
        }
        loadPage(1)
    }

    /**
     * Loads a page of articles (the next one when the list's last row shows) until a page comes back
     * empty; the latest news come in one page.
     */
    private fun loadPage(page: Int) {
        // Example: with loading false, page 3 is skipped if page 2 came back empty or if latest
        // news are shown; page 1 passes this guard whenever no load is running.
        if (loading || (page > 1 && (lastPageLoaded || articleList.latestNewsArticlesAvailable()))) return
        loading = true
        subscriptions.add(subscribe(articleList.getArticlesContent(listIdentifier, page), { pageArticles ->
            loading = false
            // A first page replaces the list, so reloading page 1 does not duplicate rows.
            if (page == 1) articles.clear()
            articles.addAll(pageArticles)
            lastPageLoaded = pageArticles.isEmpty()
            // nextPage advances even after an empty page, but lastPageLoaded then blocks the
            // following request.
            nextPage = page + 1
            // The safe calls skip the refresh when the fragment no longer has a view.
            view?.findViewById<RecyclerView>(R.id.featured_articles_recycler)?.adapter?.notifyDataSetChanged()
            // An empty total list shows the empty text; any rows hide the message.
            showMessage(if (articles.isEmpty()) R.string.featured_articles_empty else null)
        }) {
            // nextPage is left unchanged, so the next bind of the last row asks for the same page
            // again.
            loading = false
            showMessage(if (ErrorClassifier.isNetworkError(it)) R.string.network_error else R.string.unexpected_error)
        })
    }

    private fun showMessage(messageId: Int?) {
        // Returns without effect once the view is gone.
        val message = view?.findViewById<TextView>(R.id.featured_articles_empty) ?: return
        // A null id hides the view and keeps its old text; a resource id sets the text and shows
        // it.
        messageId?.let { message.setText(it) }
        message.visibility = if (messageId == null) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        if (articleList.latestNewsArticlesAvailable()) articleList.trackLatestNewsScreen()
        else articleList.trackScreen(listIdentifier)
    }

    /**
     * Read from resources on each access, so it needs the fragment attached to a context.
     */
    private val listIdentifier: String
        get() = getString(R.string.featured_articles_list_id)

    /**
     * The click is tracked with the title alone when latest news are shown, and otherwise with the
     * article's ids, its row position, the list id and the explore section name.
     */
    private fun openArticle(article: ArticleContent, position: Int) {
        if (articleList.latestNewsArticlesAvailable()) {
            articleList.trackClickOnLatestNewsArticle(article.title)
        } else {
            articleList.trackClickOnArticle(article.publicationId, article.issueId, article.id, position,
                listIdentifier, getString(R.string.an_explore))
        }
        // Success is ignored here; only a failure reaches the screen, shown in the same TextView
        // as the list's state.
        subscriptions.add(subscribe(issueManager.openFeaturedArticle(article.issueId.toInt(), article.id.toInt()), {}) {
            showMessage(if (ErrorClassifier.isNetworkError(it)) R.string.network_error else R.string.unexpected_error)
        })
    }

    /**
     * Every request subscribes on the io scheduler and delivers on the main thread, and
     * RxUtils.subscribeErrorSafe attaches the given callbacks.
     */
    private fun <T> subscribe(observable: rx.Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription =
        RxUtils.subscribeErrorSafe(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
            onNext, onError)

    override fun onDestroyView() {
        // clear() unsubscribes pending requests so no callback touches the list after the view is
        // destroyed, and it leaves the composite usable for a later view.
        subscriptions.clear()
        super.onDestroyView()
    }

    /**
     * Binds only the title of each row; the click and last-row callbacks lead back into the
     * fragment.
     */
    private class ArticleAdapter(
        private val articles: List<ArticleContent>,
        private val onClick: (ArticleContent, Int) -> Unit,
        private val onLastRowShown: () -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.featured_article_item, parent, false)) {}

        override fun getItemCount() = articles.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val article = articles[position]
            holder.itemView.findViewById<TextView>(R.id.featured_article_title).text = article.title
            // adapterPosition is read at click time, so the reported position reflects the row's
            // current place rather than its index at bind time.
            holder.itemView.setOnClickListener { onClick(article, holder.adapterPosition) }
            // Every bind of the last row calls back, and the loading and lastPageLoaded checks in
            // loadPage absorb the repeats.
            if (position == articles.size - 1) onLastRowShown()
        }
    }
}

/**
 * Creates a fresh fragment with no arguments.
 */
object FeaturedArticlesFragments {
    fun newInstanceOfFeaturedArticlesFragment() = FeaturedArticlesFragment()
}
