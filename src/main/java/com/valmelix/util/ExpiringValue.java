/*
 * Caches load's result and reloads on any get at or after the last load time plus ttlMillis; with
 * 5000, a load at t serves calls until t+4999.
 */
package com.valmelix.util;

public abstract class ExpiringValue<T> {

    private final long ttlMillis;
    private long lastUpdateTime;
    private T value;

    public ExpiringValue(long ttlMillis) {
        this.ttlMillis = ttlMillis;
    }

    public T get() {
        final long now = System.currentTimeMillis();
        if (now >= lastUpdateTime + ttlMillis) {
            value = load();
            lastUpdateTime = now;
        }
        return value;
    }

    protected abstract T load();
}
