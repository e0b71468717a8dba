/*
 * Notifies observers of the view model's changes by posting Unit.
 */
package com.lormevio.notate.viewmodel

import com.lormevio.notate.model.changes.Change

internal suspend fun NoteListViewModel.postChange(change: Change) {
    // Unit carries no payload, only the signal itself.
    changes.postValue(Unit)
}
