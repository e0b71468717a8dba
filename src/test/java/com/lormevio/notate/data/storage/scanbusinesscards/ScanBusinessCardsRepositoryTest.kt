/*
 * Builds ScanBusinessCardsRepository against an unreachable licence server and a preferences
 * object whose language getter counts down a latch, which shows that the engine's start has
 * returned. The test waits for that signal, checks the engine's status code for an internet error,
 * then expects recognizeImage to throw the InitBCRSDKException object.
 */
package com.lormevio.notate.data.storage.scanbusinesscards

import android.content.Context
import com.lormevio.notate.data.storage.scanbusinesscards.exceptions.InitBCRSDKException
import com.lormevio.notate.data.storage.userpreferences.UserPreferencesStorage
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import com.pelrofen.idcard.IdCardScanSdk
import com.pelrofen.sdk.CommonUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayInputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Scanning a card ends at the engine's licence refusal: the key is the placeholder the app is given. */
@RunWith(RobolectricTestRunner::class)
class ScanBusinessCardsRepositoryTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun recognisingACardEndsAtTheLicenceRefusal() {
        // The licence server is looked for on this machine, where none answers.
        System.setProperty("pelrofen.server", "https://127.0.0.1:9")
        val started = CountDownLatch(1)
        // The repository reads the languages once the engine's start has returned.
        val preferences = object : IUserPreferencesRepository by UserPreferencesStorage(context) {
            override var contactScanLanguages: Set<String>
                get() = setOf("ENGLISH", "GERMAN").also { started.countDown() }
                set(value) = Unit
        }
        val repository = ScanBusinessCardsRepository(context, preferences, "YOUR_SCAN_BUSINESS_CARDS_LICENSE_KEY")
        // await returns false after 30 s without a count-down, which fails the assertion.
        assertTrue(started.await(30, TimeUnit.SECONDS))
        assertEquals(IdCardScanSdk.INTERNET_ERROR, CommonUtil.code)

        try {
            runBlocking { repository.recognizeImage(ByteArrayInputStream(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()))) }
            fail("recognised without a licence")
        } catch (e: Exception) {
            // fail throws AssertionError, an Error rather than an Exception, so it escapes this
            // catch; assertSame works because InitBCRSDKException is a single object.
            assertSame(InitBCRSDKException, e)
        }
    }
}
