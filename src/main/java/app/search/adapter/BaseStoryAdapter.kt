package app.search.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import issue.model.IssueView

/**
 * A list of stories; a tap on a row reports the story's issue.
 */
abstract class BaseStoryAdapter<T>(
        protected val context: Context?,
        val dataSet: MutableList<T>,
        val onClickItemListener: OnClickItemListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = dataSet.size

    interface OnClickItemListener {
        fun onClick(view: View, relatedIssue: IssueView?, position: Int)
    }
}
