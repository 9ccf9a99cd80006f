package com.app.base.common.data.network.api.dto

/** A newsstand the user can switch to. */
class NewsstandItem(val cydenexId: Int, val name: String)
