package com.lormevio.notate.service.sync.i;

/**
 * Something that carries a server-side id.
 */
public interface IServerId<T> {
	T getId();
}
