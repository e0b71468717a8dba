package com.lormevio.notate.model.changes

/** A write to the stored notes, from this screen or from a sync, that a notes list reloads on. */
class Change
