package com.lormevio.notate.di

/** Tags of the container's bindings that share a type with others. */
enum class DiTag {
    DatabaseFile,
    ExchangeCoroutineDispatcher,
    FabricIdentifier,
}
