package com.lormevio.notate.db

import androidx.room.InvalidationTracker
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.model.ISO8601
import com.lormevio.notate.model.SortCriteria
import com.lormevio.notate.model.SortDirection
import com.lormevio.notate.model.SortOrder
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.util.Calendar
import java.util.Date

/** Dates are stored as ISO 8601 text in UTC, which sorts in time order. */
internal fun isoDate(date: Date?): String? = date?.let {
    ISO8601.fromCalendar(Calendar.getInstance().apply { time = it })
}

internal fun isoNow(): String = isoDate(Date())!!

/** Emits once after each committed write to any of [tables], from whichever repository. */
internal fun AppDatabase.changesOf(vararg tables: String): Flow<Unit> = callbackFlow {
    val observer = object : InvalidationTracker.Observer(tables) {
        override fun onInvalidated(tables: Set<String>) {
            trySend(Unit)
        }
    }
    invalidationTracker.addObserver(observer)
    awaitClose { invalidationTracker.removeObserver(observer) }
}

/**
 * The ORDER BY clause for a list sorted by [order], with the id as the last tie-breaker. A custom
 * order is stored as each row's place in the list, so it is always read first to last.
 */
internal fun orderBy(order: SortOrder?, columns: Map<Any, String>, idColumn: String): String {
    val o = order ?: SortOrder.natural
    val column = columns[o.criteria] ?: idColumn
    val direction = if (o.direction == SortDirection.DESC && o.criteria != SortCriteria.SORT_CUSTOM) "DESC" else "ASC"
    return " ORDER BY $column $direction, $idColumn $direction"
}
