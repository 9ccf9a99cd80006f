package com.app.base.common.domain.model

/** A category of the newsstand's catalogue. */
class Category(val id: String, val name: String)
