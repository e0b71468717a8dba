/*
 * Checks, under Robolectric, that a configuration map delivered through the intent from
 * MdmClient.configIntent is turned by AppConnectConfigService into policies in the
 * IPolicyRepository of the test application's Kodein container. The service is created and handles
 * that one intent before any assertion, and the repository is then taken from the same container.
 * The last check reads which service the application started next.
 */
package com.talrotra.service

import android.app.Application
import com.lormevio.notate.di.appModule
import com.lormevio.notate.di.policyModule
import com.lormevio.notate.model.IApplicationLifecycleListener
import com.lormevio.notate.model.Policy
import com.lormevio.notate.repository.policy.IPolicyRepository
import kotlinx.coroutines.runBlocking
import mdmclient.MdmClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.setBinding
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The MDM client's configuration reaches the policy repository through the app's config service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConnectConfigServiceTest.App::class)
class AppConnectConfigServiceTest {

    /** An application with the container's policy part (the modules that the service reaches). */
    class App : Application(), KodeinAware {
        /**
         * Kodein.lazy builds the container on first access, not while the application object is
         * being constructed.
         */
        override val kodein = Kodein.lazy {
            import(androidXModule(this@App))
            import(appModule)
            // Declares the Kodein set of IApplicationLifecycleListener bindings, which set entries
            // added with inSet join.
            bind() from setBinding<IApplicationLifecycleListener>()
            import(policyModule)
        }
    }

    @Test
    fun theDeliveredConfigurationBecomesThePolicies() {
        val app = RuntimeEnvironment.getApplication() as App
        // Keys come in mixed case and booleans as 0, 1, TRUE and true. The assertions expect
        // AllowCamera 0 to disable the camera, disablepeerverification 1 to disable peer
        // verification, TRUE and true to enable, and a,b to split into two URLs.
        val config = mapOf("AllowCamera" to "0", "allowGallery" to "TRUE", "disablepeerverification" to "1",
            "allowfiles" to "true", "licensingkey" to "not a licence", "exchangeurl" to "https://127.0.0.1/ews",
            "autodiscoveryurls" to "a,b", "unknownkey" to "x")
        // create() runs onCreate, and handleIntent() passes the intent to onHandleIntent on the
        // test thread, so the policies are in place when this returns.
        Robolectric.buildIntentService(AppConnectConfigService::class.java, MdmClient.configIntent(app, config))
            .create().handleIntent()

        val policies = app.kodein.direct.instance<IPolicyRepository>()
        runBlocking {
            assertFalse(policies.getPolicy(Policy.Camera::class.java).isEnabled())
            assertTrue(policies.getPolicy(Policy.Gallery::class.java).isEnabled())
            assertFalse(policies.getPolicy(Policy.PeerVerification::class.java).isEnabled())
            // licensed, and the key is no valid licence
            assertFalse(policies.getPolicy(Policy.AllowFiles::class.java).isEnabled())
            assertEquals("https://127.0.0.1/ews", policies.getPolicy(Policy.DefaultExchangeUrl::class.java).value)
            // The comma-separated value becomes a two-element list.
            assertEquals(listOf("a", "b"), policies.getPolicy(Policy.AutodiscoveryUrls::class.java).value)
        }
        // the client is told that its configuration was applied
        assertEquals(MdmClient.configAppliedService, shadowOf(app).nextStartedService.component)
    }
}
