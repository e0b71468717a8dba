/*
 * Turns a scheduled reminder broadcast into a notification for one task. The companion's getIntent
 * packs the task id, title, folder type ordinal and folder local id into extras. When the
 * broadcast arrives, onReceive drops it unless LockSmithWrapper reports a valid key, then calls
 * invokeApplicationOnCreate before handleReceive. handleReceive must assign kodein before anything
 * reads the injected repository, creates the notification channel, rebuilds a ReminderNotification
 * from the extras and posts it under an id taken from the task id. Tapping the notification opens
 * TaskEditorActivity for that task.
 */
package com.lormevio.notate.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.valmelix.FPIntent
import com.valmelix.FPReflect
import com.valmelix.locksmith.LockSmithWrapper
import com.valmelix.logger.Logger
import com.valmelix.transformer.wrapper.AppStorage
import com.lormevio.notate.R
import com.lormevio.notate.activity.TaskEditorActivity
import com.lormevio.notate.model.FolderType
import com.lormevio.notate.model.ReminderNotification
import com.lormevio.notate.model.UniId
import com.lormevio.notate.repository.deviceconfiguration.IDeviceConfigurationRepository

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

import timber.log.Timber

class ReminderNotificationBroadcastReceiver : BroadcastReceiver(), KodeinAware {

    override lateinit var kodein: Kodein
    /**
     * Resolved through kodein on first use, so it can only be read after handleReceive has
     * assigned kodein.
     */
    private val deviceConfigurationRepository: IDeviceConfigurationRepository by instance()

    private fun handleReceive(context: Context, intent: Intent) {
        // The unwrapped context is cast to KodeinAware, so a context that does not implement it
        // throws ClassCastException here.
        kodein = (AppStorage.unwrapContext(context) as KodeinAware).kodein
        Timber.tag(TAG).v("onReceive($intent})")
        createNotificationChannel(context)

        // Missing task id and folder local id extras fall back to -1 rather than failing.
        val taskId = intent.getLongExtra(EXTRA_REMINDER_TASK_ID, -1)
        val taskName = intent.getStringExtra(EXTRA_REMINDER_TASK_TITLE)
        // The folder type arrives as an enum ordinal; if the extra is missing, the default -1 is
        // out of range and values() indexing throws ArrayIndexOutOfBoundsException.
        val folderType = FolderType.values()[intent.getIntExtra(EXTRA_REMINDER_FOLDER_TYPE, -1)]
        val folderLocalId = intent.getLongExtra(EXTRA_REMINDER_FOLDER_LOCAL_ID, -1)
        val folderId = UniId(folderType, folderLocalId)

        showNotification(context, ReminderNotification(taskId, taskName, folderId))
    }

    private fun showNotification(context: Context, reminderNotification: ReminderNotification) {
        val mBuilder = buildNotification(context, reminderNotification)
        // The Long task id is narrowed to Int for the notification id, so 4294967297L posts as id
        // 1 and replaces any notification already shown for task 1.
        AppStorage.postNotification(getNotificationManager(context), reminderNotification.taskId.toInt(), mBuilder.build())
    }

    private fun buildNotification(context: Context, reminderNotification: ReminderNotification): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, CHANNEL_ID)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.task_reminder))
                .setColor(context.resources.getColor(R.color.notateapptheme_color))
                .setContentText(reminderNotification.taskName)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(buildPendingIntent(context, reminderNotification))
    }

    private fun buildPendingIntent(context: Context, reminderNotification: ReminderNotification): PendingIntent {
        val i = FPIntent(context, TaskEditorActivity::class.java)
        i.putExtra(TaskEditorActivity.EXTRA_TASK_ID, reminderNotification.taskId)
        i.putExtra(TaskEditorActivity.EXTRA_NOTE_JUST_CREATED, false)
        // One request code per task so each notification opens its own task
        return FPIntent.getActivity(context, reminderNotification.taskId.toInt(), i, PendingIntent.FLAG_ONE_SHOT)
    }

    /**
     * Runs on every receive; creating a channel whose id already exists does not add a second
     * channel.
     */
    private fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.task_reminder)
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            val channel = NotificationChannel(CHANNEL_ID, name, importance)

            // Register the channel with the system.
            getNotificationManager(context).createNotificationChannel(channel)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (!LockSmithWrapper.hasValidKey()) {
            Logger.d("LockSmithWrapper", "No key ReplacementReceiver.onReceive()")
            return
        }

        // The order is fixed: key check, then invokeApplicationOnCreate, then handleReceive.
        // Without a valid key, no notification is shown.
        LockSmithWrapper.invokeApplicationOnCreate()
        handleReceive(context, intent)
    }

    companion object {
        private val TAG = FPReflect.getSimpleName(ReminderNotificationBroadcastReceiver::class.java)
        /**
         * Used both for the channel and for every builder, so all reminders share one channel.
         */
        private val CHANNEL_ID = "CHANNEL_ID"
        private val EXTRA_REMINDER_FOLDER_LOCAL_ID = "EXTRA_REMINDER_FOLDER_LOCAL_ID"
        private val EXTRA_REMINDER_FOLDER_TYPE = "EXTRA_REMINDER_FOLDER_TYPE"
        private val EXTRA_REMINDER_TASK_ID = "REMINDER_TASK_ID"
        private val EXTRA_REMINDER_TASK_TITLE = "REMINDER_TASK_TITLE"

        /**
         * Obtained through getSystemServiceHooked and cast, so a result that is not a
         * NotificationManager throws ClassCastException.
         */
        private fun getNotificationManager(context: Context): NotificationManager {
            return LockSmithWrapper.getSystemServiceHooked(context, Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        /**
         * Counterpart of handleReceive: keys and value types here must match the reads there, e.g.
         * the folder type is written as an Int ordinal and read back with getIntExtra.
         */
        internal fun getIntent(context: Context, reminderNotification: ReminderNotification): Intent {
            val intent = FPIntent(context, ReminderNotificationBroadcastReceiver::class.java)
            intent.putExtra(EXTRA_REMINDER_TASK_ID, reminderNotification.taskId)
            intent.putExtra(EXTRA_REMINDER_TASK_TITLE, reminderNotification.taskName)
            intent.putExtra(EXTRA_REMINDER_FOLDER_TYPE, reminderNotification.folderId.folderType.ordinal)
            intent.putExtra(EXTRA_REMINDER_FOLDER_LOCAL_ID, reminderNotification.folderId.localId)
            return intent
        }
    }
}
