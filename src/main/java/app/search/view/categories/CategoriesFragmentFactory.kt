/*
 * Creates a categories fragment, which takes no arguments.
 */
package app.search.view.categories

object CategoriesFragmentFactory {
    fun newInstanceOfCategoriesFragment() = CategoriesFragment()
}
