package com.calnovo.baseapplication.common.presentation.storefront.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calnovo.baseapplication.common.presentation.common.view.fragment.BaseFragment
import com.ten.carcraftmag.R

/**
 * The shop tab.
 */
class StorefrontFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_storefront, container, false)

    fun refresh() {
    }

    companion object {
        fun newInstance() = StorefrontFragment()
    }
}
