package com.app.base.common.domain.model

/** A category of the newsstand's catalogue. */
class Category(val id: Int, val name: String)
