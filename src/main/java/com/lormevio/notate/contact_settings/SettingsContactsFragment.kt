/*
 * Builds one checkbox per language the view model offers. Each box shows whether that language is
 * chosen, and each toggle is written back to the view model at once.
 */
package com.lormevio.notate.contact_settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.lormevio.notate.R
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.android.x.viewModel

/** Settings page 2 (where the Contacts policy allows it): the languages of the business cards. */
class SettingsContactsFragment : Fragment(), KodeinAware {

    override val kodein by closestKodein()
    private val viewModel: SettingsContactsViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings_contacts, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.contacts_languages)
        // The boxes are created in code, in the order of viewModel.languages.
        viewModel.languages.forEach { language ->
            list.addView(CheckBox(requireContext()).apply {
                text = language.name
                // The initial state is set before the listener is attached, so filling the list
                // does not call setChosen.
                isChecked = viewModel.isChosen(language)
                setOnCheckedChangeListener { _, checked -> viewModel.setChosen(language, checked) }
            })
        }
    }
}
