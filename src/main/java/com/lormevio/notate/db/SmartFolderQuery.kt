/*
 * WhereBuilder collects SQL conditions with their positional arguments, then joins them with AND
 * into one WHERE clause; anyOf adds a group of alternatives joined with OR. smartNotes and
 * smartTasks first apply the shared filters in common (the folder, the sharing and the date column
 * with its span). Then they add their own text filter and their own favourite and attachment, or
 * status, priority and reminder, groups. span turns a DateRange into local-time ISO bounds, which
 * dateIn compares with the stored ISO text columns.
 */
package com.lormevio.notate.db

import com.lormevio.notate.model.DateRange
import com.lormevio.notate.model.FilterDate
import com.lormevio.notate.model.Importance
import com.lormevio.notate.model.NBSmartFolder
import com.lormevio.notate.model.SharedStatus
import com.lormevio.notate.model.TaskStatus
import java.util.Calendar
import java.util.Date

/**
 * Builds WHERE conditions, with their arguments, for the lists of notes and tasks: the date spans
 * of the fixed task lists and the filters of a smart folder. Only the filters a smart folder turns
 * on are applied; within one group (attachment kinds, priorities, ...) any selected value matches.
 */
internal class WhereBuilder {
    /**
     * Conditions and args must stay in step: each ? takes the next value in args, in the order add
     * was called.
     */
    val conditions = mutableListOf<String>()
    val args = mutableListOf<Any?>()

    fun add(condition: String, vararg values: Any?) {
        conditions += condition
        args.addAll(values)
    }

    fun anyOf(parts: List<Pair<String, List<Any?>>>) {
        // An empty group adds nothing. Example: with high and low priority selected this adds
        // (task_importance = ? OR task_importance = ?) with the High and Low ordinals as
        // arguments.
        if (parts.isNotEmpty()) add(parts.joinToString(" OR ", "(", ")") { it.first }, *parts.flatMap { it.second }.toTypedArray())
    }

    /**
     * Starts with a space so it can be appended straight after a FROM clause. With no conditions
     * it is an empty string.
     */
    fun sql(): String = if (conditions.isEmpty()) "" else conditions.joinToString(" AND ", " WHERE ")
}

/**
 * Attachment kinds, matched by file-name suffix. For example, "document" adds nine LIKE patterns.
 */
private val EXTENSIONS = mapOf(
        "audio" to listOf("mp3", "m4a", "aac", "amr", "wav", "3ga", "ogg"),
        "image" to listOf("jpg", "jpeg", "png", "gif", "bmp", "webp"),
        "video" to listOf("mp4", "3gp", "mov", "avi", "mkv", "webm"),
        "document" to listOf("doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt"),
        "pdf" to listOf("pdf"))

/** [from, to) of the span in local time; PAST_DUE is everything before now. */
internal fun span(range: DateRange, now: Date = Date()): Pair<String?, String?> {
    // Midnight today in the default time zone, the starting point of every span except PAST_DUE.
    val start = Calendar.getInstance().apply {
        time = now; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    val end = start.clone() as Calendar
    when (range) {
        // Has no lower bound and ends at the current instant, not at midnight.
        DateRange.PAST_DUE -> return null to isoDate(now)
        DateRange.TODAY -> end.add(Calendar.DAY_OF_MONTH, 1)
        DateRange.THIS_WEEK -> {
            // Steps back to the locale's first day of the week. For example, with Monday first,
            // Wednesday the 10th gives [Monday 8th, Monday 15th).
            start.set(Calendar.DAY_OF_WEEK, start.firstDayOfWeek)
            end.time = start.time; end.add(Calendar.DAY_OF_MONTH, 7)
        }
        DateRange.THIS_MONTH -> {
            // Any day in March gives [1 March, 1 April).
            start.set(Calendar.DAY_OF_MONTH, 1)
            end.time = start.time; end.add(Calendar.MONTH, 1)
        }
    }
    return isoDate(start.time) to isoDate(end.time)
}

internal fun WhereBuilder.dateIn(column: String, from: String?, to: String?) {
    // The lower bound is inclusive and the upper bound exclusive; a null bound stays open.
    if (from != null) add("$column >= ?", from)
    if (to != null) add("$column < ?", to)
}

internal fun WhereBuilder.textLike(text: String?, vararg columns: String) {
    if (text.isNullOrEmpty()) return
    val pattern = "%$text%"
    // Matches the text anywhere in any of the columns, with one copy of the pattern bound for each
    // column.
    add(columns.joinToString(" OR ", "(", ")") { "$it LIKE ?" }, *Array(columns.size) { pattern })
}

/** The filters of [smart] for notes (note table joined with notebody). */
internal fun WhereBuilder.smartNotes(smart: NBSmartFolder) {
    common(smart, "note_folder_id", "note_created_date", "note_lastmod_date", null)
    textLike(smart.filterText, "note_name", "notebody_plain_text")
    if (smart.isFilterFav) add("note_is_favorite = 1")
    val kinds = listOfNotNull(
            "audio".takeIf { smart.isFilterAudio }, "image".takeIf { smart.isFilterImage },
            "video".takeIf { smart.isFilterVideo }, "document".takeIf { smart.isFilterDocument },
            "pdf".takeIf { smart.isFilterPdfDocument })
    // The extensions of all selected kinds go into a single EXISTS, so a note matches when any one
    // of its attachments ends in any of them.
    val extensions = kinds.flatMap { EXTENSIONS.getValue(it) }
    if (extensions.isNotEmpty()) {
        add("EXISTS (SELECT 1 FROM attachment WHERE attachment_note_id = note_note_id AND (" +
                extensions.joinToString(" OR ") { "attachment_name LIKE ?" } + "))",
                *extensions.map { "%.$it" }.toTypedArray())
    }
}

/** The filters of [smart] for tasks. */
internal fun WhereBuilder.smartTasks(smart: NBSmartFolder) {
    common(smart, "task_folder_id", "task_created_date", "task_lastmod_date", "task_due_date")
    textLike(smart.filterText, "task_name", "task_plain_text")
    // Selecting both completed and incompleted matches every status.
    anyOf(listOfNotNull(
            ("task_task_status = ?" to listOf<Any?>(TaskStatus.Completed.ordinal)).takeIf { smart.isFilterCompleted },
            ("task_task_status <> ?" to listOf<Any?>(TaskStatus.Completed.ordinal)).takeIf { smart.isFilterIncompleted }))
    anyOf(listOfNotNull(
            ("task_importance = ?" to listOf<Any?>(Importance.High.ordinal)).takeIf { smart.isFilterHighPriority },
            ("task_importance = ?" to listOf<Any?>(Importance.Normal.ordinal)).takeIf { smart.isFilterNormalPriority },
            ("task_importance = ?" to listOf<Any?>(Importance.Low.ordinal)).takeIf { smart.isFilterLowPriority }))
    anyOf(listOfNotNull(
            ("task_is_reminder_set = 1" to listOf<Any?>()).takeIf { smart.isFilterWithReminder },
            ("task_is_reminder_set = 0" to listOf<Any?>()).takeIf { smart.isFilterWithoutReminder }))
}

private fun WhereBuilder.common(smart: NBSmartFolder, folderColumn: String, created: String, modified: String, due: String?) {
    // A set folder id limits the list to that one folder, on top of every other filter.
    smart.filterFolderId?.let { add("$folderColumn = ?", it) }
    anyOf(listOfNotNull(
            ("$folderColumn IN (SELECT folder_folder_id FROM folder WHERE folder_shared = ?)" to listOf<Any?>(SharedStatus.BY_ME.ordinal)).takeIf { smart.isFilterSharedByMe },
            ("$folderColumn IN (SELECT folder_folder_id FROM folder WHERE folder_shared = ?)" to listOf<Any?>(SharedStatus.WITH_ME.ordinal)).takeIf { smart.isFilterSharedWithMe }))
    val column = when (smart.filterDate) {
        FilterDate.CREATED -> created
        FilterDate.MODIFIED -> modified
        // Notes pass no due column, so a due-date filter on notes adds no date condition. Any
        // other or null choice adds none either.
        FilterDate.DUE -> due ?: return
        else -> return
    }
    // The span is measured from the time the query is built.
    val (from, to) = span(smart.filterDateRange)
    dateIn(column, from, to)
}
