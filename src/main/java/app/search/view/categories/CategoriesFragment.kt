/*
 * Lists the newsstand categories vertically and opens a category's issue list when one is tapped.
 * Each created view fetches the categories from the application component's repository on an io
 * thread. It then replaces the fragment's list on the main thread and refreshes the adapter. The
 * failure handler is empty, so a failed fetch leaves the list as it was, and the subscription is
 * kept until the view is destroyed.
 */
package app.search.view.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ResourceIds
import app.navigation.ActivityNavigator
import app.navigation.Navigator
import app.ui.helpers.RxUtils
import com.app.base.common.domain.model.Category
import com.calnovo.baseapplication.common.presentation.common.view.fragment.BaseFragment
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.ten.carcraftmag.R
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The categories of the newsstand; a tap opens the category's issue list.
 */
class CategoriesFragment : BaseFragment() {

    /**
     * Owned by the fragment and read directly by the adapter, so it outlives view recreation and
     * is refilled in place.
     */
    private val categories = ArrayList<Category>()
    private var subscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_categories, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val navigator: Navigator = ActivityNavigator(this)
        view.findViewById<RecyclerView>(R.id.categories_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            // A tap passes the category's id and name to the navigator made for this view.
            adapter = CategoryAdapter(categories) { navigator.navigateToCategoryIssueList(it.id, it.name) }
        }
        val categoryRepository = (requireActivity().application as CalnovoApplication).applicationComponent.categoryRepository()
        subscription = RxUtils.subscribeErrorSafe(categoryRepository.getCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), {
            // Cleared first so that a repeat load replaces the contents rather than appending to
            // them.
            categories.clear()
            categories.addAll(it)
            view.findViewById<RecyclerView>(R.id.categories_recycler).adapter?.notifyDataSetChanged()
        }, {})
    }

    override fun onDestroyView() {
        // Stops a pending load from touching a view that is gone.
        subscription?.unsubscribe()
        super.onDestroyView()
    }

    private class CategoryAdapter(private val categories: List<Category>, private val onClick: (Category) -> Unit) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.search_category_item, parent, false)) {}

        override fun getItemCount() = categories.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val category = categories[position]
            holder.itemView.findViewById<TextView>(ResourceIds.category_label).text = category.name
            // Set on every bind so that a recycled row reports the category it now shows.
            holder.itemView.setOnClickListener { onClick(category) }
        }
    }
}
