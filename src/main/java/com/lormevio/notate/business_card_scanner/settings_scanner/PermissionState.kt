package com.lormevio.notate.business_card_scanner.settings_scanner

/** The user's answer to a permission request. */
enum class PermissionState { Allowed, Denied }
