package core.app.base.common.data.repository.search

import android.content.SearchRecentSuggestionsProvider

/**
 * Where the search box keeps its recent queries: the suggestions provider's authority and mode.
 */
class RecentSearchRepository {

    fun getRecentSearchAuthority(): String = RecentSearchProvider.AUTHORITY

    fun getRecentSearchMode(): Int = RecentSearchProvider.MODE
}

/**
 * Stores the recent search queries (registered in the manifest under AUTHORITY).
 */
class RecentSearchProvider : SearchRecentSuggestionsProvider() {

    init {
        setupSuggestions(AUTHORITY, MODE)
    }

    companion object {
        const val AUTHORITY = "com.ten.carcraftmag.recentsearch"
        const val MODE = DATABASE_MODE_QUERIES
    }
}
