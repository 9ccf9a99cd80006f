/*
 * Binds a fixed list of IssueView items to inflated issue_list_item rows, each showing the issue's
 * cover and name. A tap on a row is passed to the optional listener together with the list name
 * and the row's position.
 */
package app.shared.base.common.presentation.storefront.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ten.carcraftmag.R
import image.loading.loadRemoteSource
import issue.model.IssueView

/**
 * A row of issue covers; a tap reports the issue, its list name and its position.
 */
class IssueAdapter(
    private val issues: List<IssueView>,
    private val listName: String,
    private val listener: IssueItemClickListener?
) : RecyclerView.Adapter<IssueAdapter.IssueViewHolder>() {

    interface IssueItemClickListener {
        fun onClickIssueItem(view: View, issueView: IssueView, analyticsConstant: String, itemType: Int,
                             itemPagination: String, tab: String)
    }

    class IssueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = issues.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        IssueViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.issue_list_item, parent, false))

    override fun onBindViewHolder(holder: IssueViewHolder, position: Int) {
        val issue = issues[position]
        val cover = holder.itemView.findViewById<ImageView>(R.id.issue_item_cover)
        // Loads a cover only when the issue has a coverImage value; otherwise no load is started
        // for this row.
        issue.coverImage?.let { cover.loadRemoteSource(it) }
        holder.itemView.findViewById<TextView>(R.id.issue_item_name).text = issue.name
        // The listener receives the cover view, the bound issue, listName as both the analytics
        // constant and the pagination value, the position captured at bind time as the item type,
        // and an empty tab. When the listener is null, a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onClickIssueItem(cover, issue, listName, position, listName, "") }
    }
}
