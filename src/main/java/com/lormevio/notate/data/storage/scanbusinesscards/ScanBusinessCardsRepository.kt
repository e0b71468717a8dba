/*
 * Wraps the BCRSDK business-card recognition engine behind IScanBusinessCardsRepository. On
 * construction, a background coroutine copies two template files from the app assets into a bcrsdk
 * folder, starts the engine with them and the licence key, then builds the language-code array
 * from the stored scan languages. Until InitEngine has returned the success code, recognizeImage
 * fails with InitBCRSDKException. After that it passes the image bytes and language codes to the
 * engine and suspends until the engine's callback resumes it.
 */
package com.lormevio.notate.data.storage.scanbusinesscards

import android.content.Context
import com.valmelix.transformer.wrapper.AppStorage
import com.valmelix.transformer.wrapper.FileRef
import com.valmelix.transformer.wrapper.SecureFileWriter
import com.pelrofen.sdk.BCRSDK
import com.lormevio.notate.data.storage.scanbusinesscards.exceptions.InitBCRSDKException
import com.lormevio.notate.data.storage.scanbusinesscards.mappers.BCRSDKSubtypesMapper
import com.lormevio.notate.model.business_cards.DataBusinessCardItem
import com.lormevio.notate.model.business_cards.enums.RecognizableLanguagesTypes
import com.lormevio.notate.repository.scan_business_cards_lib.IScanBusinessCardsRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import java.io.InputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ScanBusinessCardsRepository(
    private val context: Context,
    private val preferencesRepository: IUserPreferencesRepository,
    private val bcrSdkLicenceKey: String
) : IScanBusinessCardsRepository {
    /**
     * Assigned only inside initBCRSDKFiles, and used by recognizeImage only after initCode shows
     * success.
     */
    private lateinit var bcrSdk: BCRSDK
    private lateinit var bcrSdkLanguages: IntArray
    /**
     * Stays -1 until InitEngine returns, so a call made before the background start-up finishes
     * sees a non-zero code and fails instead of touching the engine.
     */
    private var initCode = -1

    init {
        // The constructor returns at once while file copying, engine start and language loading
        // run in this order on a background coroutine.
        GlobalScope.launch {
            initBCRSDKFiles()
            initBCRSDKLanguagesFromRepository()
        }
    }

    private fun initBCRSDKFiles() {
        val bcrSdkDirPath = FileRef(AppStorage.getFilesDir(context), "bcrsdk")
        if (!bcrSdkDirPath.exists()) bcrSdkDirPath.mkdir()

        val templateFile = FileRef(bcrSdkDirPath, TEMPLETE_ORIGINAL_FILE_NAME)
        val AddressParseFile = FileRef(bcrSdkDirPath, ADDRESS_PARSE_ORIGINAL_FILE_NAME)
        // Assets are copied only when the file is missing, so after the first run the existing
        // copies are reused even if the asset has changed.
        if (!templateFile.exists()) {
            copyInputStreamToFile(context.assets.open(TEMPLETE_ORIGINAL_FILE_NAME), templateFile)
        }
        if (!AddressParseFile.exists()) {
            copyInputStreamToFile(
                context.assets.open(ADDRESS_PARSE_ORIGINAL_FILE_NAME),
                AddressParseFile
            )
        }
        bcrSdk = BCRSDK.getInstance()
        // The returned code is kept so recognizeImage can compare it with INIT_CODE_SUCCESS, and
        // the update callback ignores both of its arguments.
        initCode = bcrSdk.InitEngine(
            context,
            FileRef(LINUX_EMPTY_FILE),
            templateFile.absolutePath,
            AddressParseFile.absolutePath,
            bcrSdkLicenceKey,
            BCRSDK.OnUpdateCallback { _, _ -> }
        )
    }

    private fun copyInputStreamToFile(inputStream: InputStream, file: FileRef) {
        // use closes both streams, the output first, even if copyTo throws.
        inputStream.use { input ->
            SecureFileWriter(file).use { output ->
                input.copyTo(output)
            }
        }
    }

    private fun initBCRSDKLanguagesFromRepository() {
        val userLanguagesList = mutableListOf<Int>()
        val userScanLanguagesList = preferencesRepository.contactScanLanguages
        userScanLanguagesList.forEach {
            // Each stored name must exactly match a RecognizableLanguagesTypes constant, because
            // valueOf throws IllegalArgumentException otherwise.
            val language = RecognizableLanguagesTypes.valueOf(it)
            val sdkLanguageCode = BCRSDKSubtypesMapper.getSdkLanguageCodeByName(language)
            if (sdkLanguageCode != -1) {
                // Если код языка не -1
                userLanguagesList.add(sdkLanguageCode)
            }
        }
        // Если вдруг список пустой
        if (userScanLanguagesList.isEmpty()) {
            // The fallback tests the stored set, not the mapped list. An empty set gives just the
            // English code, while a non-empty set whose names all map to -1 leaves the array
            // empty.
            userLanguagesList.add(
                BCRSDKSubtypesMapper.getSdkLanguageCodeByName(
                    RecognizableLanguagesTypes.ENGLISH
                )
            )
        }
        // Записываем все языки в массив
        bcrSdkLanguages = IntArray(userLanguagesList.count())
        // Codes keep the order of the mapped list, which follows the iteration order of the stored
        // set.
        for (i in bcrSdkLanguages.indices) bcrSdkLanguages[i] = userLanguagesList[i]
    }

    override suspend fun recognizeImage(inputStream: InputStream): List<DataBusinessCardItem> {
        // suspendCoroutine turns the engine's callback into a suspend result, and
        // RecognizeImageCallback gets the continuation so it can resume the caller.
        return suspendCoroutine { continuation ->
            if (initCode != INIT_CODE_SUCCESS) {
                continuation.resumeWithException(InitBCRSDKException)
                return@suspendCoroutine
            }
            // The whole image is read into memory, and the stream is not closed here, so the
            // caller still owns it.
            val imageByteArray = inputStream.readBytes()

            bcrSdk.RecognizeCard(
                imageByteArray,
                bcrSdkLanguages,
                true,
                true,
                RecognizeImageCallback(continuation)
            )
        }
    }

    companion object {
        private const val LINUX_EMPTY_FILE = "/dev/null"
        private const val TEMPLETE_ORIGINAL_FILE_NAME = "IS_BCRAllTemplete.dat"
        private const val ADDRESS_PARSE_ORIGINAL_FILE_NAME =
            "IS_BCRTemplete_AddressParse.dat"
        private const val INIT_CODE_SUCCESS = 0
        private const val RECOGNIZED_CODE_SUCCESS = 0
    }
}
