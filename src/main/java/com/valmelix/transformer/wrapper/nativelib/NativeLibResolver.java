package com.valmelix.transformer.wrapper.nativelib;

import com.valmelix.transformer.annotations.AssumeExternal;
import com.valmelix.transformer.wrapper.AppStorage;

/**
 * Resolves native library names. Each requested name is recorded and no path is returned.
 */
public final class NativeLibResolver
{
    // Disallow all constructors except the default, private one
    private NativeLibResolver()
    {}
    
    /**
     * Always returns null. The only effect is recording the requested name through
     * AppStorage.recordLibrary.
     */
    public static String resolve(final String libname, final ClassLoader loader)
    {
        AppStorage.recordLibrary(libname);
        return null;
    }
    
    /**
     * The ABI argument is dropped, so this behaves exactly like the two-argument form.
     */
    @AssumeExternal
    public static String resolve(final String name, final ClassLoader loader, final String ABI)
    {
        return resolve(name, loader);
    }
}
