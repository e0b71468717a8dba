package com.lormevio.notate.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lormevio.notate.R
import com.lormevio.notate.app.filemanager.common.BaseFragment
import com.lormevio.notate.controller.OtherSettingsController
import com.lormevio.notate.service.permissions.IPermissionsService
import org.kodein.di.generic.instance
import java.util.Calendar

/** Settings page 0: logging, geolocation, reminders and sharing switches, the version and the acknowledgements. */
class OtherFragment : BaseFragment() {

    private val permissionsService: IPermissionsService by instance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_setting_other, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The year comes from the device clock each time the view is created, and fills the
        // string's format argument.
        view.findViewById<TextView>(R.id.textViewCopyright).text =
            getString(R.string.notate_copyright, Calendar.getInstance().get(Calendar.YEAR))
        // userPreferenceRepository and policyRepository are inherited from BaseFragment; the
        // permissions service is this class's own.
        OtherSettingsController(requireContext(), userPreferenceRepository, permissionsService, policyRepository)
            .initOtherSettings(view)
    }
}
