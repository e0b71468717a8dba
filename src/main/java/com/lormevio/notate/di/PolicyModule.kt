/*
 * Wires the policy layer into Kodein. A single PolicyStorage, built from the default policy
 * repository, is bound under the tag "PolicyStorage". Both the read and control policy interfaces
 * resolve to that one instance, so they share its state. PolicyRetriever is added to the set of
 * application lifecycle listeners.
 */
package com.lormevio.notate.di

import android.content.Context

import com.lormevio.notate.data.storage.policy.PolicyRetriever
import com.lormevio.notate.data.storage.policy.PolicyStorage
import com.lormevio.notate.model.IApplicationLifecycleListener
import com.lormevio.notate.repository.policy.IDefaultPolicyRepository
import com.lormevio.notate.repository.policy.IPolicyControlRepository
import com.lormevio.notate.repository.policy.IPolicyRepository

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.inSet
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

val policyModule = Kodein.Module(name = "PolicyModule") {
  bind<PolicyStorage>("PolicyStorage") with singleton {
    PolicyStorage(
      instance<IDefaultPolicyRepository>()
    )
  }
  // Resolving through the tag returns the shared singleton rather than a new PolicyStorage.
  bind<IPolicyRepository>() with singleton {
    instance<PolicyStorage>("PolicyStorage")
  }
  bind<IPolicyControlRepository>() with singleton {
    instance<PolicyStorage>("PolicyStorage")
  }
  // inSet adds this binding to the listener set instead of replacing other
  // IApplicationLifecycleListener bindings.
  bind<IApplicationLifecycleListener>().inSet() with singleton {
    PolicyRetriever(instance<Context>())
  }
}
