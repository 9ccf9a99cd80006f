package com.calnovo.baseapplication.common.presentation.common.view.fragment

import androidx.fragment.app.Fragment

/**
 * The base of the app's fragments.
 */
abstract class BaseFragment : Fragment()
