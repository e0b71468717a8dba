/*
 * Edits one stored task in a form. setTaskId reads the task twice, one object to edit and one kept
 * as opened; show fills the views and arms change tracking. The start, due and reminder dates live
 * in fields between the pickers and updateTask. updateTask copies the screen into the edited
 * object without storing it, while cancelTask stores the opened object and reloads.
 */
package com.lormevio.notate.fragment

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.lormevio.notate.R
import com.lormevio.notate.app.filemanager.common.BaseFragment
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.model.Importance
import com.lormevio.notate.model.NBTask
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.view.MyCustomEditText
import com.sytevel.richtexteditor.converter.parser.HtmlParser
import com.sytevel.richtexteditor.converter.parser.ParserOptions
import org.kodein.di.generic.instance
import java.util.Calendar
import java.util.Date

/**
 * The task editor's form: title, status, importance, start and due dates, reminder and the task's
 * notes (an HTML body, as a note's). Edits stay on screen until [updateTask] copies them into the
 * task; [cancelTask] gives back the task as it was opened.
 */
class TaskEditorFragment : BaseFragment() {

    private val tasksRepository: SupportTasksRepository by instance()

    /** The task being edited, or null before [setTaskId]. */
    var task: NBTask? = null
        private set
    var taskId: Long = -1L
        private set

    /** The task as it was opened, for [cancelTask]. */
    private var opened: NBTask? = null
    /**
     * Cleared at the end of each show, set by listeners and date pickers, read through isChanged.
     */
    private var changed = false

    private lateinit var title: EditText
    private lateinit var completed: CheckBox
    private lateinit var importance: Spinner
    private lateinit var startDate: TextView
    private lateinit var dueDate: TextView
    private lateinit var reminder: CheckBox
    private lateinit var reminderDate: TextView
    lateinit var editor: MyCustomEditText
        private set

    /**
     * Working copies of the task's dates, filled by show and the pickers and copied into the task
     * only by updateTask.
     */
    private var start: Date? = null
    private var due: Date? = null
    private var remindAt: Date? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_task_editor, container, false)
        title = view.findViewById(R.id.et_task_title)
        completed = view.findViewById(R.id.cb_task_completed)
        importance = view.findViewById(R.id.sp_task_importance)
        startDate = view.findViewById(R.id.tv_task_start_date)
        dueDate = view.findViewById(R.id.tv_task_due_date)
        reminder = view.findViewById(R.id.cb_task_reminder)
        reminderDate = view.findViewById(R.id.tv_task_reminder_date)
        editor = view.findViewById(R.id.et_task_body)

        startDate.setOnClickListener { pickDate(start) { start = it; showDates(); changed = true } }
        dueDate.setOnClickListener { pickDate(due) { due = it; showDates(); changed = true } }
        reminderDate.setOnClickListener { pickReminder() }
        // A task set before the view existed is shown here, since setTaskId shows it only when a
        // view is present.
        task?.let { show(it) }
        return view
    }

    /** Opens the task [id]; a task [justCreated] gets its title focused for typing. */
    fun setTaskId(id: Long, justCreated: Boolean) {
        taskId = id
        task = tasksRepository.getTaskById(id)
        // The opened object comes from its own read so cancelTask has it to store; a null result
        // leaves the form as it was.
        opened = tasksRepository.getTaskById(id)
        // show needs the views bound in onCreateView, so before that only the fields are set.
        if (view != null) task?.let { show(it) }
        if (justCreated && view != null) title.requestFocus()
    }

    /** A task in the trash is only shown. */
    fun isReadOnly(): Boolean = task?.inTrash() ?: true

    fun isChanged(): Boolean = changed

    /** A task needs a title. */
    fun validateSubject(): Boolean = title.text.toString().trim().isNotEmpty()

    /** Copies what is on screen into the task. */
    fun updateTask() {
        val task = task ?: return
        task.name = title.text.toString().trim()
        val status = if (completed.isChecked) TaskStatus.Completed else TaskStatus.NotStarted
        // The completion time changes only when the box disagrees with the stored status: checking
        // a not-started task stamps now, unchecking a completed one clears it, and an untouched
        // box keeps the old date. A stored status other than these two with the box unchecked
        // becomes NotStarted and loses its date.
        if (status != task.taskStatus) task.completeDate = if (status == TaskStatus.Completed) Date() else null
        task.taskStatus = status
        // The spinner position is used as an Importance ordinal, so its entries must follow the
        // enum's order; show sets it the same way.
        task.importance = Importance.values()[importance.selectedItemPosition]
        task.startDate = start
        task.dueDate = due
        // The flag needs both the box and a chosen time; an unchecked box still stores remindAt as
        // reminderDueDate with the flag off.
        task.isReminder = reminder.isChecked && remindAt != null
        task.reminderDueDate = remindAt
        task.body = editor.textHTML
        task.plainText = editor.text.toString()
    }

    /** Gives back the task as it was opened, stored and on screen. */
    fun cancelTask() {
        val opened = opened ?: return
        // The opened object is stored first, then task is read again by id so the form shows what
        // is now stored.
        tasksRepository.updateTask(opened)
        task = tasksRepository.getTaskById(taskId)
        task?.let { show(it) }
    }

    private fun show(task: NBTask) {
        // Detached so that setting the boxes from the task neither marks a change nor opens the
        // reminder picker; watchChanges attaches them again.
        completed.setOnCheckedChangeListener(null)
        reminder.setOnCheckedChangeListener(null)
        title.setText(task.name)
        completed.isChecked = task.taskStatus == TaskStatus.Completed
        importance.setSelection((task.importance ?: Importance.Normal).ordinal)
        start = task.startDate
        due = task.dueDate
        remindAt = task.reminderDueDate
        reminder.isChecked = task.isReminder
        showDates()
        val options = ParserOptions(requireContext()).setFontRange(
                resources.getDimension(R.dimen.editor_min_font_size).toInt(),
                resources.getDimension(R.dimen.editor_max_font_size).toInt(),
                resources.getDimension(R.dimen.editor_default_font_size).toInt())
        // A null body gives an empty editor; otherwise the HTML is parsed with the font range from
        // the dimension resources, in pixels truncated to Int.
        editor.setText(task.body?.let { body -> HtmlParser().apply { setExtraOptions(options) }.parse(body, null) } ?: "")

        val readOnly = isReadOnly()
        // A task in the trash, or no task, disables every input, date labels included, so no
        // picker can open.
        for (field in listOf(title, completed, importance, startDate, dueDate, reminder, reminderDate, editor)) {
            field.isEnabled = !readOnly
        }
        watchChanges()
    }

    /** From here on, each edit counts as a change. */
    private fun watchChanges() {
        // Cleared after the views were filled, so only later edits count.
        changed = false
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { changed = true }
        }
        editor.disableTextWatcher()
        editor.addTextChangedListener(watcher)
        // The title's watcher from the previous show is removed first, so the title carries one
        // watcher after any number of shows.
        title.removeTextChangedListener(titleWatcher)
        titleWatcher = watcher
        title.addTextChangedListener(watcher)
        completed.setOnCheckedChangeListener { _, _ -> changed = true }
        reminder.setOnCheckedChangeListener { _, checked ->
            changed = true
            // Checking the box with no reminder time yet opens the reminder pickers at once.
            if (checked && remindAt == null) pickReminder()
        }
        // The position at show time is the baseline, so a selection callback at that same
        // position, as a spinner can send when first laid out, is not a change.
        val selected = importance.selectedItemPosition
        importance.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position != selected) changed = true
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * The watcher last put on the title, kept so the next show can remove it.
     */
    private var titleWatcher: TextWatcher? = null

    private fun showDates() {
        startDate.text = format(start, false)
        dueDate.text = format(due, false)
        reminderDate.text = format(remindAt, true)
    }

    private fun format(date: Date?, withTime: Boolean): String {
        date ?: return getString(R.string.task_no_date)
        val day = DateFormat.getDateFormat(requireContext()).format(date)
        // Day and time follow the device's locale and its 12- or 24-hour setting.
        return if (withTime) day + " " + DateFormat.getTimeFormat(requireContext()).format(date) else day
    }

    /** Asks for a day; "None" clears the date. */
    private fun pickDate(current: Date?, picked: (Date?) -> Unit) {
        val calendar = Calendar.getInstance().apply { time = current ?: Date() }
        val dialog = DatePickerDialog(requireContext(), { _, year, month, day ->
            picked(Calendar.getInstance().apply { clear(); set(year, month, day) }.time)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // The neutral button passes null, which the caller takes as clearing the date.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.task_no_date)) { _, _ -> picked(null) }
        dialog.show()
    }

    /** Asks for the reminder's day, then its time. */
    private fun pickReminder() {
        // A first reminder opens the date picker on the due day, or on today when there is no due
        // date either.
        pickDate(remindAt ?: due) { day ->
            if (day == null) {
                // Picking no date removes the reminder and unchecks its box.
                remindAt = null
                reminder.isChecked = false
                showDates()
                return@pickDate
            }
            // A picked day arrives at midnight because pickDate clears the calendar before setting
            // it, so without an existing reminder the time picker opens at 0:00.
            val calendar = Calendar.getInstance().apply { time = remindAt ?: day }
            TimePickerDialog(requireContext(), { _, hour, minute ->
                remindAt = Calendar.getInstance().apply {
                    // The chosen hour and minute go onto the picked day; seconds stay zero from
                    // the cleared calendar.
                    time = day; set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
                }.time
                // Checking the box fires the reminder listener, but remindAt is set by now, so no
                // second picker opens.
                reminder.isChecked = true
                changed = true
                showDates()
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(requireContext())).show()
        }
    }
}
