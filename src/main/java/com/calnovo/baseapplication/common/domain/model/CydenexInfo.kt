package com.calnovo.baseapplication.common.domain.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The newsstand (cydenex) the app serves for the device's country, from the newsstand API; one row
 * in the local database.
 */
@DatabaseTable(tableName = "cydenex")
class CydenexInfo(
    @field:DatabaseField(id = true) var cydenexId: Int = 0,
    @field:DatabaseField var projectId: Int = 0,
    @field:DatabaseField var currencyCode: String = "",
    @field:DatabaseField var localeCode: String = ""
)
