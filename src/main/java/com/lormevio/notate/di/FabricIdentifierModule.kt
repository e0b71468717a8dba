/*
 * Binds the String tagged FabricIdentifier to FabricIdentifierProvider, which is called again on
 * each lookup.
 */
package com.lormevio.notate.di

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.provider

internal val fabricIdentifierModule = Kodein.Module("FabricIdentifierModule") {
    bind<String>(DiTag.FabricIdentifier) with provider(FabricIdentifierProvider)
}
