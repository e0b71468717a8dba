/*
 * Keeps flagged e-mails in a map keyed by id, which is filled from a JSON array file on first use
 * and written back whole after each change. Each of the four data methods holds this object's
 * monitor, so loading, map edits and file writes never interleave. After each write a Unit is sent
 * on a conflated broadcast channel, which tells subscribers that something changed but not what.
 */
package com.lormevio.notate.data.storage.db

import android.content.Context
import com.lormevio.notate.model.FlaggedEmail
import com.lormevio.notate.model.Importance
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.model.inline.EwsSpecificId
import com.lormevio.notate.model.inline.FlaggedEmailId
import com.lormevio.notate.model.inline.ItemBody
import com.lormevio.notate.model.inline.Timestamp
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.flaggedemail.IFlaggedEmailsRepository
import com.valmelix.transformer.wrapper.AppStorage
import com.valmelix.transformer.wrapper.FileRef
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * The flagged e-mails, kept apart from the notes and tasks in one JSON file in the app's files,
 * read and written through the file system repository.
 */
class FlaggedEmailsStorage(
    private val context: Context,
    private val fileSystemRepository: IFileSystemRepository
) : IFlaggedEmailsRepository {

    /**
     * The channel is conflated, so a burst of writes can reach a slow subscriber as a single
     * signal; trySend does not suspend.
     */
    private val events = BroadcastChannel<Unit>(Channel.CONFLATED)
    /**
     * Stays null until loaded() first succeeds; from then on this map is the working copy and the
     * file is not read again by this instance.
     */
    private var emails: MutableMap<FlaggedEmailId, FlaggedEmail>? = null

    private val file get() = FileRef(AppStorage.getFilesDir(context), "flagged_emails.json")

    /**
     * A missing file yields an empty map, which is cached like any other. LinkedHashMap keeps
     * first-insertion order, and both findAll and the written file follow that order.
     */
    private fun loaded(): MutableMap<FlaggedEmailId, FlaggedEmail> = emails ?: LinkedHashMap<FlaggedEmailId, FlaggedEmail>().also { map ->
        if (file.exists()) {
            // A parse error throws before emails is set, so a later call tries the file again.
            val array = JSONArray(fileSystemRepository.getFileInputStream(file).bufferedReader().use { it.readText() })
            // If the file holds the same id twice, the entry keeps its first position but takes
            // the later entry's values.
            for (i in 0 until array.length()) fromJson(array.getJSONObject(i)).let { map[it.id] = it }
        }
        emails = map
    }

    /**
     * Callers must hold the lock. If writing throws, trySend is never reached and no event goes
     * out.
     */
    private fun store() {
        val array = JSONArray()
        loaded().values.forEach { array.put(toJson(it)) }
        fileSystemRepository.getFileOutputStream(file).bufferedWriter().use { it.write(array.toString()) }
        events.trySend(Unit)
    }

    /**
     * Returns a copy, so the caller can iterate it after the lock is released without seeing later
     * saves.
     */
    override suspend fun findAll(): List<FlaggedEmail> = synchronized(this) { loaded().values.toList() }

    /**
     * Matches only ewsSpecificId.id and ignores its changeKey; the first match in insertion order
     * wins, and the result is null when nothing matches.
     */
    override suspend fun findByEwsId(ewsId: String): FlaggedEmail? =
            synchronized(this) { loaded().values.firstOrNull { it.ewsSpecificId.id == ewsId } }

    /**
     * Adds a new id, or replaces the entry under an existing id in place. Either way the file is
     * written and an event is sent.
     */
    override suspend fun save(flaggedEmail: FlaggedEmail) = synchronized(this) {
        loaded()[flaggedEmail.id] = flaggedEmail
        store()
    }

    override suspend fun deleteById(id: FlaggedEmailId) = synchronized(this) {
        // Deleting an unknown id writes nothing and sends no event.
        if (loaded().remove(id) != null) store()
    }

    /**
     * Each call opens a separate subscription, which the caller should cancel when it no longer
     * needs it.
     */
    override fun getEventSource(): ReceiveChannel<Unit> = events.openSubscription()

    /**
     * A null date is written as JSON null, so the key is still present; any other date is written
     * as its epoch milliseconds, for example Date(1000) becomes 1000.
     */
    private fun Date?.json(): Any = this?.time ?: JSONObject.NULL

    /**
     * isNull is true both for a missing key and for JSON null, so either one reads back as a null
     * date.
     */
    private fun JSONObject.date(name: String): Date? = if (isNull(name)) null else Date(getLong(name))

    private fun toJson(e: FlaggedEmail) = JSONObject()
            .put("id", e.id.value).put("title", e.title).put("html", e.body.html).put("plain", e.body.plain)
            .put("importance", e.importance.name).put("taskStatus", e.taskStatus.name)
            .put("start", e.flaggedEmailStartDate.json()).put("due", e.flaggedEmailDueDate.json())
            .put("complete", e.flaggedEmailCompleteDate.json()).put("hasReminder", e.hasReminderDueDate)
            .put("reminder", e.reminderDueDate.json()).put("created", e.timestamp.createdAt.time)
            .put("modified", e.timestamp.modifiedAt.time).put("ewsId", e.ewsSpecificId.id)
            .put("changeKey", e.ewsSpecificId.changeKey).put("syncStatus", e.syncStatus.name)
            .put("syncStatusBeforeLock", e.syncStatusBeforeLock.name)

    /**
     * A missing required key or an unknown enum name throws, which aborts the whole load in
     * loaded().
     */
    private fun fromJson(o: JSONObject) = FlaggedEmail(
            id = FlaggedEmailId(o.getLong("id")),
            title = o.getString("title"),
            body = ItemBody(o.getString("html"), o.getString("plain")),
            importance = Importance.valueOf(o.getString("importance")),
            taskStatus = TaskStatus.valueOf(o.getString("taskStatus")),
            flaggedEmailStartDate = o.date("start"),
            flaggedEmailDueDate = o.date("due"),
            flaggedEmailCompleteDate = o.date("complete"),
            hasReminderDueDate = o.getBoolean("hasReminder"),
            reminderDueDate = o.date("reminder"),
            timestamp = Timestamp(Date(o.getLong("created")), Date(o.getLong("modified"))),
            ewsSpecificId = EwsSpecificId(o.getString("ewsId"), o.getString("changeKey")),
            syncStatus = SyncStatus.valueOf(o.getString("syncStatus")),
            syncStatusBeforeLock = SyncStatus.valueOf(o.getString("syncStatusBeforeLock")))
}
