/*
 * Maps pairs both ways with weak keys and weakly held values, so neither side keeps the other
 * alive.
 */
package com.valmelix.util;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class BiWeakMap<A, B>{

    private WeakHashMap<A, WeakReference<B>> forward;
    private WeakHashMap<B, WeakReference<A>> backward;


    public BiWeakMap() {
        this.forward = new WeakHashMap<>();
        this.backward = new WeakHashMap<>();
    }

    /**
     * A null on either side is ignored and nothing is stored.
     */
    public void put(A a, B b) {
        if (a == null || b == null) return;
        forward.put(a, new WeakReference<>(b));
        backward.put(b, new WeakReference<>(a));
    }

    /**
     * A hit whose referent was collected is removed and reported as null, the same as a miss.
     */
    private static <C, D> D lookup(WeakHashMap<C, WeakReference<D>> map, C c) {
        final WeakReference<D> ref = map.get(c);
        if (ref == null) {
            return null;
        }

        final D d = ref.get();
        if (d == null) {
            map.remove(c);
            return null;
        }
        return d;
    }

    public B getValue(A a) {
        return lookup(forward, a);
    }

    public A getKey(B b) {
        return lookup(backward, b);
    }
}
