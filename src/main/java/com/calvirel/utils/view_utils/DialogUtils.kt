/*
 * Builds and shows the app's modal dialogs. Three of them inflate a layout, apply the NewDialog
 * style, turn off cancelling and pass the dialog to AccessibilityWrappers.showWithDelegate. The
 * date picker instead wraps a plain DatePicker in an AppCompat alert dialog. Each call builds a
 * new dialog from the given Context, and no state is kept between calls.
 */
package com.calvirel.utils.view_utils

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import com.valmelix.transformer.wrapper.clipboard.AccessibilityWrappers
import com.lormevio.notate.R
import java.util.Calendar

object DialogUtils {

    /**
     * Back press and outside taps cannot close this dialog, so the layout's two text buttons close
     * it. Each button runs the caller's listener first and dismisses the dialog afterwards.
     */
    fun showUnableToRecognizeImageDialog(context: Context, onRetakeClick: View.OnClickListener, onCancelClick: View.OnClickListener) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_unable_to_recognize_image, null)
        val builder = AlertDialog.Builder(context, R.style.NewDialog)
        builder.setView(view)
        builder.setCancelable(false)

        // The dialog is created before the click listeners are set, so each lambda can capture it
        // and dismiss it.
        val alertDialog = builder.create()

        val tvRetake: TextView = view.findViewById(R.id.tv_retake)
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)

        tvRetake.setOnClickListener {
            onRetakeClick.onClick(it)
            alertDialog.dismiss()
        }
        tvCancel.setOnClickListener {
            onCancelClick.onClick(it)
            alertDialog.dismiss()
        }

        AccessibilityWrappers.showWithDelegate(alertDialog)
    }

    /**
     * This notice has a single OK text that only dismisses it and runs no callback.
     * showCannotChangeFieldDialog below follows the same steps with its own layout.
     */
    fun showCannotSaveEmptyContactDialog(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_cannot_save_empty_contact, null)
        val builder = AlertDialog.Builder(context, R.style.NewDialog)
        builder.setView(view)
        builder.setCancelable(false)

        val alertDialog = builder.create()

        val tvOk: TextView = view.findViewById(R.id.tv_ok)

        tvOk.setOnClickListener { alertDialog.dismiss() }

        AccessibilityWrappers.showWithDelegate(alertDialog)
    }

    fun showCannotChangeFieldDialog(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_cannot_change_field, null)
        val builder = AlertDialog.Builder(context, R.style.NewDialog)
        builder.setView(view)
        builder.setCancelable(false)

        val alertDialog = builder.create()

        val tvOk: TextView = view.findViewById(R.id.tv_ok)

        tvOk.setOnClickListener { alertDialog.dismiss() }

        AccessibilityWrappers.showWithDelegate(alertDialog)
    }

    /**
     * Calendar.MONTH and DatePicker both count months from zero, so the value passes through
     * unchanged: 5 March is read as month 2 and reported back as month 2. The listener runs only
     * for the positive button, with the picker's current values.
     */
    fun showDatePickerDialog(context: Context, initDate: Calendar, listener: DatePickerDialog.OnDateSetListener) {
        val datePicker = DatePicker(context)

        datePicker.updateDate(
                initDate.get(Calendar.YEAR),
                initDate.get(Calendar.MONTH),
                initDate.get(Calendar.DAY_OF_MONTH)
        )

        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setView(datePicker)
                .setPositiveButton(context.getString(R.string.okay)) { _, _ ->
                    listener.onDateSet(datePicker, datePicker.year, datePicker.month, datePicker.dayOfMonth)
                }
                .setNegativeButton(context.getString(R.string.cancel_this), null)
                .create()
        builder.show()
    }

}
