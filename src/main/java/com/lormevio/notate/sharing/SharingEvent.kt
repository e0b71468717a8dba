/*
 * Defines sharing events, here one that asks for recipients to be loaded.
 */
package com.lormevio.notate.sharing

sealed class SharingEvent {
    object LoadRecipients : SharingEvent()
}
