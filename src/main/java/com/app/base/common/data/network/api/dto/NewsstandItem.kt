package com.app.base.common.data.network.api.dto

/** A newsstand the user can switch to: its name, and the store settings it brings. */
class NewsstandItem(val cydenexId: Int, val name: String, val projectId: Int, val currencyCode: String,
                    val localeCode: String)
