/*
 * Shows a scanned card's image and its recognised fields, and offers editing and saving. The
 * fields live in ScannedDetailsViewModel: they are seeded from the arguments on first creation,
 * replaced through onItemsChanged when the edit dialog finishes, and redrawn by an observer.
 * Saving goes to the view model, which answers through two events: an empty-contact dialog, or a
 * toast saying whether the contact was saved.
 */
package com.lormevio.notate.business_card_scanner.scanned_details

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.lormevio.notate.R
import com.lormevio.notate.activity.ISettingDetailsView
import com.lormevio.notate.model.business_cards.DataBusinessCardItem
import com.lormevio.notate.ui.extension.observeEvent
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.android.x.viewModel

/** The fields read from a card, beside its image: they are edited, or saved as a contact. */
class ScannedDetailsFragment : Fragment(), KodeinAware, ISettingsDetailsListener {

    override val kodein by closestKodein()
    private val viewModel: ScannedDetailsViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_scanned_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model keeps its items when the fragment is recreated, so the arguments seed it
        // only the first time. This stops them from overwriting edits.
        if (savedInstanceState == null) {
            @Suppress("UNCHECKED_CAST")
            val given = requireArguments().getParcelableArrayList<DataBusinessCardItem>(ARG_ITEMS)
            // A missing list becomes empty. The items are copied and sorted by their natural
            // order.
            viewModel.items.value = ArrayList(given.orEmpty().sorted())
        }
        // The image is decoded only when a path was given.
        requireArguments().getString(ARG_IMAGE_PATH)?.let {
            view.findViewById<ImageView>(R.id.iv_scanned_image).setImageBitmap(BitmapFactory.decodeFile(it))
        }
        val list = view.findViewById<LinearLayout>(R.id.scanned_items)
        // Every change rebuilds all rows. Each row reads "TYPE: value", so an item of type EMAIL
        // with a null value shows "EMAIL: ".
        viewModel.items.observe(viewLifecycleOwner) { items ->
            list.removeAllViews()
            items.forEach { item ->
                list.addView(TextView(requireContext()).apply { text = "${item.contactItemType?.name}: ${item.value.orEmpty()}" })
            }
        }
        // This fragment is passed as the listener for the edited fields. If the activity does not
        // implement ISettingDetailsView, the tap does nothing.
        view.findViewById<View>(R.id.btn_scanned_edit).setOnClickListener {
            (activity as? ISettingDetailsView)?.openBusinessCardEditFieldsFragment(this, viewModel.items.value)
        }
        view.findViewById<View>(R.id.btn_scanned_save).setOnClickListener { viewModel.saveContact() }
        // The dialog uses its own layout, and that layout's OK view closes it.
        viewModel.emptyContactEvent.observeEvent(viewLifecycleOwner) {
            val buttons = layoutInflater.inflate(R.layout.dialog_cannot_save_empty_contact, null)
            val dialog = AlertDialog.Builder(requireContext()).setMessage(R.string.scan_cannot_save_empty_contact).setView(buttons).show()
            buttons.findViewById<View>(R.id.tv_ok).setOnClickListener { dialog.dismiss() }
        }
        viewModel.savedEvent.observeEvent(viewLifecycleOwner) { saved ->
            Toast.makeText(requireContext(), if (saved) R.string.scan_contact_saved else R.string.scan_contact_not_saved, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Replacing the list triggers the observer, which redraws the rows with the edited values.
     */
    override fun onItemsChanged(items: ArrayList<DataBusinessCardItem>) {
        viewModel.items.value = items
    }

    companion object {
        private const val ARG_IMAGE_PATH = "imagePath"
        private const val ARG_ITEMS = "items"

        /**
         * Either argument may be null: a null path shows no image, and null items become an empty
         * list.
         */
        @JvmStatic
        fun getFragment(recognizedImagePath: String?, items: ArrayList<DataBusinessCardItem>?) = ScannedDetailsFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_IMAGE_PATH, recognizedImagePath)
                putParcelableArrayList(ARG_ITEMS, items)
            }
        }
    }
}
