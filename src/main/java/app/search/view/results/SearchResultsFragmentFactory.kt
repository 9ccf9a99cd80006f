/*
 * Builds a results fragment whose arguments carry the query under ARG_QUERY.
 */
package app.search.view.results

import android.os.Bundle

object SearchResultsFragmentFactory {

    const val ARG_QUERY = "query"

    fun newInstanceOfSearchResultsFragment(query: String) = SearchResultsFragment().apply {
        arguments = Bundle().apply { putString(ARG_QUERY, query) }
    }
}
