package app.ui.helpers

import com.ten.carcraftmag.R

/** The icon shown beside a category's name. */
object CategoryIconMapper {

    /** Every category has the one category icon; an id below 1 is no category and has none. */
    fun getCategoryIcon(categoryId: Int): Int? = if (categoryId > 0) R.drawable.ic_category else null
}
