/*
 * Used by the results fragment for minimum query length and screen setup.
 */
package app.search.view.results

interface SearchPresenter {
    fun getMinimumSearchLength(): Int
    fun configureScreen()
}
