/*
 * Supplies the home screen's pages to a FragmentPagerAdapter, creating one fragment per HomeTab in
 * the order given by fragmentKeys and recording each created fragment with its position. getItem
 * fills fragmentsReferenceMap, and getFragment, getPosition and isCompleted read from it. restore
 * rebuilds the map from the FragmentManager's existing fragments when the map is empty. Only the
 * current page is resumed, as set by BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
 */
package com.calnovo.baseapplication.common.presentation.home.view.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import core.app.base.common.presentation.featured.view.fragment.FeaturedArticlesFragments
import core.app.base.common.presentation.search.view.fragment.SearchFragments
import core.app.base.common.presentation.settings.view.fragment.SettingsFragments
import com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment.LibraryFragment
import com.calnovo.baseapplication.common.presentation.storefront.view.fragment.StorefrontFragment

class HomePagerAdapter(private var fragmentManager: FragmentManager, private val fragmentKeys: List<HomeTab>) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Maps each tab to its position and fragment. Because the map is keyed by tab, a tab listed
     * twice in fragmentKeys keeps only its last entry, and the map's size then stays below
     * fragmentKeys.size.
     */
    private val fragmentsReferenceMap = HashMap<HomeTab, Pair<Int, Fragment>>()

    enum class HomeTab {
        STOREFRONT, EXPLORE, READ, SEARCH, ACCOUNT
    }

    override fun getCount(): Int {
        return fragmentKeys.size
    }

    fun getFragment(key: HomeTab): Fragment? {
        return fragmentsReferenceMap[key]?.second
    }

    override fun getItem(position: Int): Fragment {
        val key = fragmentKeys[position]
        // Four tabs have their own branch, and else covers STOREFRONT, the one remaining enum
        // value.
        val fragment = when (key) {
            HomeTab.EXPLORE -> {
                FeaturedArticlesFragments.newInstanceOfFeaturedArticlesFragment()
            }
            HomeTab.SEARCH -> {
                SearchFragments.newInstanceOfSearchFragment()
            }
            HomeTab.READ -> {
                LibraryFragment.newInstanceOfLibraryFragment()
            }
            HomeTab.ACCOUNT -> {
                SettingsFragments.newInstanceOfSettingsFragment()
            }
            else -> {
                StorefrontFragment.newInstance()
            }
        }
        fragmentsReferenceMap[key] = Pair(position, fragment)
        // This fires on any getItem call made while the map holds one entry per key. For keys
        // [STOREFRONT, READ, ACCOUNT], after getItem runs for positions 0, 1 and 2, the size
        // reaches 3 and the adapter is notified.
        if (fragmentsReferenceMap.size == fragmentKeys.size) {
            notifyDataSetChanged()
        }
        return fragment
    }

    fun getPosition(key: HomeTab): Int? {
        return fragmentsReferenceMap[key]?.first
    }

    fun isCompleted(): Boolean {
        return fragmentKeys.size == fragmentsReferenceMap.size
    }

    /**
     * Acts only when the map is empty, pairing the tab at index i with the i-th fragment in
     * fragmentManager.fragments. Tabs whose index is past the end of that list are skipped, so the
     * map may stay partial.
     */
    fun restore() {
        if (fragmentsReferenceMap.isEmpty()) {
            fragmentKeys.forEachIndexed { index, homeTab ->
                if (fragmentManager.fragments.size > index)
                    fragmentsReferenceMap[homeTab] = Pair(index, fragmentManager.fragments[index])
            }
        }
    }

    /**
     * Returns null on an empty map. Otherwise first throws NoSuchElementException if no stored
     * entry has this position.
     */
    fun getFragment(position: Int): Fragment? {
        if (fragmentsReferenceMap.isEmpty()) return null
        return fragmentsReferenceMap.values.first { pair ->
            pair.first == position
        }.second
    }
}
