/*
 * Which result sections the results fragment shows: publications, stories or both.
 */
package app.search.view.results

interface SearchResultsView {
    fun showOnlyPublications()
    fun showOnlyArticles()
    fun showAllScreens()
}
