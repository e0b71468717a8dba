/*
 * Supplies a fixed identifier string to Kodein, ignoring the binding context it receives.
 */
package com.lormevio.notate.di

import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object FabricIdentifierProvider : (NoArgSimpleBindingKodein<*>) -> String {
  override fun invoke(noArgSimpleBindingKodein: NoArgSimpleBindingKodein<*>): String {
    return "YOUR_FABRIC_IDENTIFIER"
  }
}
