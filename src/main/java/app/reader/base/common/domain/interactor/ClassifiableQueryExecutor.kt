package app.reader.base.common.domain.interactor

import app.cydenex.QueryExecutor

/** A paged query whose results are filtered by a classification set before each request. */
interface ClassifiableQueryExecutor<T> : QueryExecutor<T> {

    fun setClassification(classification: Int)
}
