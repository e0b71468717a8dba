package com.lormevio.notate.service.sync.i;

/**
 * Something that carries the server-side id of its parent.
 */
public interface IServerParentId<T> {
	T getParentId();
}
