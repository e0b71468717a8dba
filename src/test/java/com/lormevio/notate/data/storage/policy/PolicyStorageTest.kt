/*
 * Exercises PolicyStorage over DefaultPolicyStorage. applyPolicies takes a set of policies, and
 * getPolicy reads one by class, suspending until a first set has arrived. Licence-gated policies
 * stay off unless the licence key checks out.
 */
package com.lormevio.notate.data.storage.policy

import android.util.Base64
import com.lormevio.notate.model.Policy
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PolicyStorageTest {

    /**
     * JUnit makes a new instance per test, so each test starts with a storage that has had no set
     * applied.
     */
    private val storage = PolicyStorage(DefaultPolicyStorage())

    /** A key shaped like a licence (signature block, then the JSON payload) that nobody signed. */
    private fun unsignedKey(payload: String): String =
        Base64.encodeToString(ByteArray(256) + payload.toByteArray(), Base64.NO_WRAP)

    @Test
    fun licensedPoliciesStayOffWithoutAValidLicence() = runBlocking {
        // The expiry is far off and both licensed flags are on, so only the missing signature can
        // keep the policies off.
        val key = unsignedKey("""{"expirationDate":"2999-01-01T00:00:00Z","allowFiles":true,"allowAttachments":true}""")
        storage.applyPolicies(setOf(
            Policy.LicenseKey(key), Policy.AllowFiles(true), Policy.Attachments(true), Policy.Camera(false)))

        assertFalse(storage.getPolicy(Policy.AllowFiles::class.java).isEnabled())
        assertFalse(storage.getPolicy(Policy.Attachments::class.java).isEnabled())
        // unlicensed policies pass as the MDM client sent them
        assertFalse(storage.getPolicy(Policy.Camera::class.java).isEnabled())
        assertEquals(key, storage.getPolicy(Policy.LicenseKey::class.java).value)
        // what the set leaves out keeps its default
        assertTrue(storage.getPolicy(Policy.Gallery::class.java).isEnabled())
    }

    @Test
    fun getPolicyWaitsForTheFirstSet() = runBlocking {
        val camera = async { storage.getPolicy(Policy.Camera::class.java) }
        // runBlocking runs everything on one thread, so these yields let the async start and reach
        // its wait.
        repeat(10) { yield() }
        assertFalse(camera.isCompleted)

        storage.applyPolicies(setOf(Policy.Camera(false)))

        // The timeout turns a missed wake-up into a failure instead of a hang.
        assertFalse(withTimeout(5_000) { camera.await() }.isEnabled())
    }
}
