/*
 * Binds found issues to cards that reuse the shop's issue item layout. Each tap is passed to the
 * given callback together with the cover view.
 */
package app.search.view.results

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ten.carcraftmag.R
import image.loading.loadRemoteSource
import issue.model.IssueView

/** The publications found by a search: cover and name; a tap reports the issue. */
class SearchPublicationAdapter(
        private val issues: List<IssueView>,
        private val onClick: (View, IssueView) -> Unit) : RecyclerView.Adapter<SearchPublicationAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.shop_issue_cover)
        val name: TextView = view.findViewById(R.id.shop_issue_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.shop_issue_item, parent, false))

    override fun getItemCount() = issues.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val issue = issues[position]
        // The publication name is preferred, and an issue without one shows its own name.
        holder.name.text = issue.publicationName ?: issue.name
        holder.cover.loadRemoteSource(issue.coverImage ?: "")
        // The cover, not the whole row, is handed on as the tapped view.
        holder.itemView.setOnClickListener { onClick(holder.cover, issue) }
    }
}
