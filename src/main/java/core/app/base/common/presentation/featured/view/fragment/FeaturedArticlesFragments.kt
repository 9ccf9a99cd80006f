package core.app.base.common.presentation.featured.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calnovo.baseapplication.common.presentation.common.view.fragment.BaseFragment
import com.ten.carcraftmag.R

/**
 * The explore tab: featured articles.
 */
class FeaturedArticlesFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_featured_articles, container, false)
}

object FeaturedArticlesFragments {
    fun newInstanceOfFeaturedArticlesFragment() = FeaturedArticlesFragment()
}
