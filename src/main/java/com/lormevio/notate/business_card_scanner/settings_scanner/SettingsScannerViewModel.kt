/*
 * Drives the business-card scanner screen. It checks a boolean camera policy and runtime
 * permissions before opening the camera, gives the UI a cache file URI to capture into, then runs
 * card recognition on that file and reports the result. Permission results come back through
 * permissionChannel: onCameraClicked clears the requested keys and then waits, so the UI must send
 * the updated map after requestPermissionEvent. getPickedFileUri sets pickedImageFile and
 * imagePicked reads it, so a camera open has to come before imagePicked.
 */
package com.lormevio.notate.business_card_scanner.settings_scanner

import android.Manifest
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.valmelix.FPReflect
import com.valmelix.transformer.wrapper.FileRef
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.model.IBooleanPolicy
import com.lormevio.notate.model.Policy
import com.lormevio.notate.model.business_cards.DataBusinessCardItem
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.scan_business_cards_lib.IScanBusinessCardsRepository
import com.lormevio.notate.ui.core.CoroutineScopedViewModel
import com.lormevio.notate.ui.core.Event
import com.lormevio.notate.ui.extension.event
import com.lormevio.notate.ui.extension.mutable
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlin.Pair
import timber.log.Timber

class SettingsScannerViewModel(
    private val fileRepository: IFileSystemRepository,
    private val businessCardsRepository: IScanBusinessCardsRepository,
    private val exchangeAccountRepository: SupportExchangeAccountRepository,
    private val policyRepository: IPolicyRepository
) : CoroutineScopedViewModel() {

    companion object {
        private val TAG: String = FPReflect.getSimpleName(SettingsScannerViewModel::class.java)
        private const val PICKED_IMAGE_FILE_NAME = "BcrSdkImage"
    }

    val openCameraEvent = event<Uri>()
    val errorEvent = event<Exception>()
    val isAuthorized = mutable<Boolean>()
    val requestPermissionEvent = event<List<String>>()
    val nextFragmentEvent = event<Pair<String, ArrayList<DataBusinessCardItem>>>()

    var pickedImageFile = mutable<File>()

    /**
     * The conflated channel keeps only the latest permission map. It starts empty, and
     * checkAllPermissionsGranted treats an empty map as all granted.
     */
    val permissionChannel = ConflatedBroadcastChannel<MutableMap<String, PermissionState>>(HashMap<String, PermissionState>())
    val recognizedImageInputStream = mutable<InputStream>()
    val isRecognizing = mutable(false)

    val cameraPermissionError = event<Unit>()

    init {
        // The user counts as authorized only when the exchange repository returns a non-null
        // notebook.
        isAuthorized.postValue(exchangeAccountRepository.getEWSNotebook() != null)
    }

    fun onCameraClicked() {
        launch {
            (policyRepository.getPolicy(Policy.Camera::class.java) as IBooleanPolicy).run {
                if (isEnabled()) {
                    listOf<String>(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ).also {
                        (requestPermissionEvent.postValue(Event(it)))
                        // Removing the requested keys first makes the wait below ignore answers
                        // left over from an earlier request.
                        permissionChannel.value.keys.removeAll(it)
                        // Waits until a result has arrived for every requested permission
                        permissionChannel.consume {
                            receiveAsFlow().first { state -> state.keys.containsAll(it) }
                        }
                    }

                    // For example, {CAMERA: Allowed, READ_EXTERNAL_STORAGE: Denied} gives false,
                    // so neither a camera event nor an error is posted.
                    if (checkAllPermissionsGranted(permissionChannel.value))
                        openCameraEvent.postValue(Event(getPickedFileUri()))

                } else cameraPermissionError.postValue(Event(Unit))
            }
        }
    }

    /**
     * This skips the policy and permission checks but still creates a fresh temp file.
     */
    fun openCameraWithoutPermissons() {
        openCameraEvent.postValue(Event(getPickedFileUri()))
    }

    private fun getPickedFileUri(): Uri {
        // Each call creates a new cache file, so every camera open gets its own capture target.
        val file = fileRepository.createTempFileInCache(PICKED_IMAGE_FILE_NAME, ".png")
        (pickedImageFile as MutableLiveData<Any?>).postValue(file)
        return fileRepository.getFileUri(file)
    }

    private fun checkAllPermissionsGranted(permissions: Map<String, PermissionState>): Boolean {
        // find returns null only when every entry equals Allowed.
        return if (permissions.isEmpty()) true
        else permissions.entries.find { (_, value) -> value != PermissionState.Allowed } == null
    }

    fun imagePicked() {
        // This stream is opened apart from the one used for recognition below and is handed to
        // observers.
        recognizedImageInputStream.postValue(fileRepository.getFileInputStream(pickedImageFile.value as FileRef?))
        isRecognizing.postValue(true)
        launch {
            try {
                // use closes the stream whether recognition returns or throws.
                fileRepository.getFileInputStream(pickedImageFile.value as FileRef?).use {

                    businessCardsRepository.recognizeImage(it).let {
                        // Posts only when at least one card is found. Otherwise isRecognizing
                        // is cleared.
                        if (it.any()) nextFragmentEvent.postValue(Event(Pair((pickedImageFile.value!! as FileRef).absolutePath, it as ArrayList<DataBusinessCardItem>)))
                        else isRecognizing.postValue(false)
                    }
                }
            } catch (e: Exception) {
                // Any exception from opening the file or from recognition is logged, sent as an
                // errorEvent, and ends the recognizing state.
                Timber.tag(TAG).e(e).also {
                    errorEvent.postValue(Event(e))
                    isRecognizing.postValue(false)
                }
            }
        }
    }

    fun onCancelClicked() {
        // This only clears the flag. A recognition that is already running keeps going and may
        // still post nextFragmentEvent.
        isRecognizing.postValue(false)
    }

}
