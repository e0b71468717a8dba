package com.valmelix.locksmith;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Field;

/**
 * The wrapper's ContextWrapper: the application is attached to it rather than to the system's
 * context, and the base behind it can be replaced when the app attaches a context of its own.
 */
public class BaseContextWrapper extends ContextWrapper {

    public BaseContextWrapper(Context base) {
        super(base);
    }

    /** Makes newBase the context that this wrapper forwards to. */
    public void attachContext(Context newBase) {
        try {
            Field base = ContextWrapper.class.getDeclaredField("mBase");
            base.setAccessible(true);
            base.set(this, newBase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot replace the base context", e);
        }
    }
}
