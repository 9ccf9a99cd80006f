package app.search.view

/**
 * The search tab: the categories, or an empty view inviting a search.
 */
interface SearchScreen {
    fun showCategories(viaNavigationTab: Boolean)
    fun showEmptyView()
}
