/*
 * Edits a scanned card's fields in a dialog with one text box per field.
 * ScannedDetailsEditFieldsViewModel holds a copy of the fields, which each keystroke updates. Done
 * hands that copy to the set listener, or else to the first fragment in the parent manager that
 * implements ISettingsDetailsListener, and then closes. Address fields cannot be typed into;
 * tapping one shows a dialog instead.
 */
package com.lormevio.notate.business_card_scanner.scanned_details_edit_field

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.lormevio.notate.R
import com.lormevio.notate.business_card_scanner.scanned_details.ISettingsDetailsListener
import com.lormevio.notate.model.business_cards.DataBusinessCardItem
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.android.x.viewModel

/** Edits a scanned card's fields; Done hands them to the details page. An address is read-only here. */
class ScannedDetailsEditFieldsFragment : DialogFragment(), KodeinAware {

    override val kodein by closestKodein()
    private val viewModel: ScannedDetailsEditFieldsViewModel by viewModel()
    /**
     * This field is not kept when the fragment is recreated, which is why Done can also find a
     * listener among the parent manager's fragments.
     */
    private var listener: ISettingsDetailsListener? = null

    fun setSettingsDetailsChangeListener(listener: ISettingsDetailsListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_scanned_details_edit_fields, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // start copies the arguments only once, so after recreation the boxes show the edited
        // values.
        viewModel.start(requireArguments().getParcelableArrayList<DataBusinessCardItem>(ARG_ITEMS).orEmpty())
        val list = view.findViewById<LinearLayout>(R.id.edit_fields)
        // The index ties each box to its item in the view model's list.
        viewModel.items!!.forEachIndexed { index, item ->
            list.addView(EditText(requireContext()).apply {
                hint = item.contactItemType?.name
                setText(item.value)
                // Address items are not focusable, so a tap opens the cannot-change dialog instead
                // of the keyboard.
                if (item.addressDataItem != null) {
                    isFocusable = false
                    setOnClickListener { showCannotChange() }
                } else addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable) = viewModel.setValue(index, s.toString())
                })
            })
        }
        // With no listener found, nothing is handed back, but the dialog still closes.
        view.findViewById<View>(R.id.btn_edit_done).setOnClickListener {
            (listener ?: parentFragmentManager.fragments.filterIsInstance<ISettingsDetailsListener>().firstOrNull())
                ?.onItemsChanged(viewModel.items!!)
            dismiss()
        }
    }

    private fun showCannotChange() {
        val buttons = layoutInflater.inflate(R.layout.dialog_cannot_change_field, null)
        val dialog = AlertDialog.Builder(requireContext()).setMessage(R.string.scan_cannot_change_field).setView(buttons).show()
        buttons.findViewById<View>(R.id.tv_ok).setOnClickListener { dialog.dismiss() }
    }

    companion object {
        private const val ARG_ITEMS = "items"

        @JvmStatic
        fun getFragment(items: ArrayList<DataBusinessCardItem>?) = ScannedDetailsEditFieldsFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(ARG_ITEMS, items) }
        }
    }
}
