package com.lormevio.notate.model

/** How the user signs in to Exchange; its ordinal is stored in the user preferences. */
enum class AuthenticationMode { ByEmail, ByUsername }
