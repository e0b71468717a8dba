/*
 * Runs the business-card scan page as a thin view over SettingsScannerViewModel. Button clicks go
 * to the view model, and its LiveData and one-shot events drive the buttons, the progress, the
 * preview image, permission requests, the camera intent, the error dialog and the move to the
 * details page. System answers come back here and are handed on. Permission results are merged
 * into the view model's permissionChannel map. A camera result calls imagePicked. A gallery pick
 * is first copied to a cache file, stored as pickedImageFile, and then imagePicked is called.
 */
package com.lormevio.notate.business_card_scanner.settings_scanner

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.lormevio.notate.R
import com.lormevio.notate.activity.ISettingDetailsView
import com.lormevio.notate.data.storage.scanbusinesscards.exceptions.InitBCRSDKException
import com.lormevio.notate.model.Policy
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.policy.supportGetPolicy
import com.lormevio.notate.ui.extension.observeEvent
import com.valmelix.transformer.wrapper.FileRef
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.android.x.viewModel
import org.kodein.di.generic.instance

/**
 * Settings page 3: a business card is photographed or picked from the gallery and read by the
 * card engine; the fields it finds open on the details page.
 */
class SettingsScannerFragment : Fragment(), KodeinAware {

    /**
     * The view model and both repositories below are resolved through this container.
     */
    override val kodein by closestKodein()
    private val viewModel: SettingsScannerViewModel by viewModel()
    private val fileSystemRepository: IFileSystemRepository by instance()
    private val policyRepository: IPolicyRepository by instance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings_scanner, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val camera = view.findViewById<View>(R.id.btn_scan_camera)
        val gallery = view.findViewById<View>(R.id.btn_scan_gallery)
        val status = view.findViewById<TextView>(R.id.tv_scan_status)
        val image = view.findViewById<ImageView>(R.id.iv_scanned_image)
        val progress = view.findViewById<View>(R.id.scan_progress)
        camera.setOnClickListener { viewModel.onCameraClicked() }
        // Only the gallery button depends on the Gallery policy; GONE also removes its space from
        // the layout. The camera button is shown either way.
        gallery.visibility = if (supportGetPolicy(policyRepository, Policy.Gallery::class.java).isEnabled()) View.VISIBLE else View.GONE
        gallery.setOnClickListener {
            // Any image from any content provider may be picked; the content Uri comes back in
            // onActivityResult under REQUEST_GALLERY.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
        }

        // One flag enables or disables both buttons together. Only the unauthorized case writes a
        // status text.
        viewModel.isAuthorized.observe(viewLifecycleOwner) { authorized ->
            camera.isEnabled = authorized
            gallery.isEnabled = authorized
            if (!authorized) status.setText(R.string.scan_needs_exchange)
        }
        viewModel.isRecognizing.observe(viewLifecycleOwner) { progress.visibility = if (it) View.VISIBLE else View.GONE }
        // BitmapFactory.decodeStream returns null for data it cannot decode, which leaves the
        // image view empty.
        viewModel.recognizedImageInputStream.observe(viewLifecycleOwner) { stream ->
            image.setImageBitmap(android.graphics.BitmapFactory.decodeStream(stream))
        }
        // The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSIONS.
        viewModel.requestPermissionEvent.observeEvent(viewLifecycleOwner) { requestPermissions(it.toTypedArray(), REQUEST_PERMISSIONS) }
        // With EXTRA_OUTPUT the camera writes the full picture to the view model's Uri and returns
        // no image data, so the REQUEST_CAMERA result only calls imagePicked.
        viewModel.openCameraEvent.observeEvent(viewLifecycleOwner) { uri ->
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), REQUEST_CAMERA)
        }
        viewModel.cameraPermissionError.observeEvent(viewLifecycleOwner) { status.setText(R.string.scan_camera_not_allowed) }
        viewModel.errorEvent.observeEvent(viewLifecycleOwner) { showUnableToRecognize(it) }
        // The event carries a pair, destructured into path and items. If the host activity does
        // not implement ISettingDetailsView, the safe cast gives null and nothing opens.
        viewModel.nextFragmentEvent.observeEvent(viewLifecycleOwner) { (path, items) ->
            (activity as? ISettingDetailsView)?.openBusinessCardDetailsFragment(path, items)
        }
        // The savedInstanceState check opens the camera only on first creation, not again after
        // the fragment is recreated. Without arguments, null == true is false.
        if (savedInstanceState == null && arguments?.getBoolean(ARG_OPEN_CAMERA) == true) viewModel.onCameraClicked()
    }

    private fun showUnableToRecognize(error: Exception) {
        val buttons = layoutInflater.inflate(R.layout.dialog_unable_to_recognize_image, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.scan_unable_to_recognize)
            .setMessage(if (error === InitBCRSDKException) R.string.scan_engine_not_licensed else R.string.scan_try_again)
            .setView(buttons)
            .show()
        // Retake dismisses the dialog first and then restarts through the same call as the camera
        // button.
        buttons.findViewById<View>(R.id.tv_cancel).setOnClickListener { viewModel.onCancelClicked(); dialog.dismiss() }
        buttons.findViewById<View>(R.id.tv_retake).setOnClickListener { dialog.dismiss(); viewModel.onCameraClicked() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Answers to other request codes are left to the superclass.
        if (requestCode != REQUEST_PERMISSIONS) return super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The current map is copied, so entries for permissions outside this request keep their
        // earlier state. Example: {CAMERA: Denied} with CAMERA now granted becomes {CAMERA:
        // Allowed}.
        val states = HashMap(viewModel.permissionChannel.value)
        // grantResults matches permissions by index. A cancelled request gives empty arrays, so
        // the copied map is sent back unchanged.
        permissions.forEachIndexed { i, permission ->
            states[permission] = if (grantResults[i] == PackageManager.PERMISSION_GRANTED) PermissionState.Allowed else PermissionState.Denied
        }
        // trySend hands the merged map to the view model without suspending.
        viewModel.permissionChannel.trySend(states)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled camera or picker ends here, and the view model is not called.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CAMERA -> viewModel.imagePicked()
            // A result without a Uri is ignored.
            REQUEST_GALLERY -> data?.data?.let { copyPicked(it) }
        }
    }

    /** The picked image is copied into the app's cache, where the camera would have written it. */
    private fun copyPicked(uri: Uri) {
        // The file name starts with PICKED_FILE_PREFIX and ends in .png. The bytes are copied as
        // they are.
        val file: FileRef = fileSystemRepository.createTempFileInCache(PICKED_FILE_PREFIX, ".png")
        // use closes the input and output streams even when the copy throws.
        requireContext().contentResolver.openInputStream(uri)!!.use { input ->
            fileSystemRepository.getFileOutputStream(file).use { input.copyTo(it) }
        }
        // The file is set before imagePicked, so it is in place when the view model handles the
        // pick.
        viewModel.pickedImageFile.value = file
        viewModel.imagePicked()
    }

    companion object {
        private const val ARG_OPEN_CAMERA = "openCamera"
        /**
         * These three codes tell apart the results routed through onRequestPermissionsResult and
         * onActivityResult, so they must differ.
         */
        private const val REQUEST_PERMISSIONS = 1
        private const val REQUEST_CAMERA = 2
        private const val REQUEST_GALLERY = 3
        private const val PICKED_FILE_PREFIX = "BcrSdkImage"

        /** The page; with [shouldOpenCamera] the camera opens at once. */
        @JvmStatic
        fun getFragment(shouldOpenCamera: Boolean) = SettingsScannerFragment().apply {
            // This flag is read in onViewCreated, which starts the camera when it is true.
            arguments = Bundle().apply { putBoolean(ARG_OPEN_CAMERA, shouldOpenCamera) }
        }
    }
}
