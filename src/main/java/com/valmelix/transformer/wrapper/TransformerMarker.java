package com.valmelix.transformer.wrapper;

/**
 * Marker interface with no members.
 */
interface TransformerMarker {
}
