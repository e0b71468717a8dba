/*
 * Whether the app is currently in the foreground or background.
 */
package com.lormevio.notate.model

enum class AppLifecycleState { Foreground, Background }
