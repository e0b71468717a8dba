/*
 * After a one-second pause, pushes a fixed set of policies into a PolicyStorage as if they had
 * arrived from outside: a license key, hashed sharing switched on and microphone switched off.
 * PolicyStorage then keeps or drops each entry against the policies unlocked by that same key.
 */
package com.lormevio.notate.data.storage.policy

import com.lormevio.notate.model.Policy
import kotlinx.coroutines.delay

internal class DelayedPolicySeeder(
        private val storage: PolicyStorage
) {
    /**
     * Must run inside a coroutine, because the delay suspends rather than blocks. applyPolicies
     * still holds the calling thread with runBlocking while it filters and sends the set.
     */
    suspend fun seed() {
        delay(1_000)

        // Any entry of a licensed kind survives only if the license key in this same set grants an
        // enabled policy of that exact class. Otherwise it is dropped, and getPolicy falls back to
        // the default repository for it.
        storage.applyPolicies(
                setOf(
                        Policy.LicenseKey(
                                "AVzI60gNqm+WZ2nU2IuiElRmZcAvTAy/PCWEoYAF2VnFtAfPY1NJNaKbL5U7G5MJzxqfhI4uZRLYg5xJ " +
                                        "b3ItewCdVRihy03Rps3ifkzVKiIsrBSAmT2uFaT+9YfG1ZAYh4/TZx1/LO9AbkQzumdWl/a6n0Yd1Umi " +
                                        "VErtGp8dLac5ii/fqYGceYU6uynA7InwY9fTzgTnMs+muWNXq+NexdHIaRghaafvkWPSqoveYdvx/OZK " +
                                        "OAW4xwINT7iCp6lrXOtTEsCRXxya9VOTLrMLHRdcc48P8npAaU7cIRD+yZ7kF2sr8AGi+q57J0SUg9Rg " +
                                        "cYmOdHQwhkqEnN2T7nDqSXsiYWxsb3dGaWxlcyI6dHJ1ZSwiYWxsb3dFeGNoYW5nZSI6dHJ1ZSwiZXhw " +
                                        "aXJhdGlvbkRhdGUiOiIyMDIwLTA3LTE2VDE0OjA0OjA0WiIsImFsbG93Vm9pY2VSZWNvcmRpbmdzIjp0 " +
                                        "cnVlLCJhbGxvd1NoYXJpbmciOnRydWUsIm5vdGF0ZUFsbG93RXhwb3J0Ijp0cnVlLCJhbGxvd0h5cGVy " +
                                        "bGlua3MiOnRydWUsImFsbG93VGV4dEJveGVzIjp0cnVlLCJhbGxvd1dlYkNsaXBwaW5ncyI6dHJ1ZSwi " +
                                        "YWxsb3dBdHRhY2htZW50cyI6dHJ1ZSwiYWxsb3dBbm5vdGF0aW9ucyI6dHJ1ZSwiYWxsb3dDb250YWN0 " +
                                        "cyI6dHJ1ZSwiYWxsb3dEb2N1bWVudFNjYW5uZXIiOnRydWUsImFsbG93Q2FsZW5kYXIiOnRydWV9"
                        ),
                        Policy.HashedSharing(true),
                        Policy.Microphone(false)
                )
        )
    }
}
