/*
 * Control hooks for a running copy: stop, interrupt, and a dispose that does nothing unless a
 * subclass overrides it.
 */
package com.valmelix.transformer.wrapper.media;

abstract class RecordSignal {
	abstract void stop();
	
	abstract void interrupt();
	
	void dispose() {}
}
