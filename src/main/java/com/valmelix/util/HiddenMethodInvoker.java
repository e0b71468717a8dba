/*
 * Calls a public method, found by class name and method name, on a given target through
 * reflection, returning its result or null after logging a failure.
 */
package com.valmelix.util;

import com.valmelix.logger.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HiddenMethodInvoker {

    protected static final String TAG = "HiddenClass";
    private String className;
    private Object target;

    public HiddenMethodInvoker(String className, Object targetInstance) {
        this.className = className;
        this.target = targetInstance;
    }

    // Class.forName and Class.getMethod are themselves called reflectively to reach hidden APIs
    public Object invoke(String methodName, Object[] params, Class<?>[] paramTypes){
        // A missing class surfaces as InvocationTargetException from the reflective forName call,
        // so it is caught and its cause logged.
        try {
            Class<?> aClass = (Class<?>) Class.class.getMethod(
                    "forName", String.class).invoke(null, className);
            Method operation = (Method) Class.class.getMethod(
                    "getMethod", String.class, Class[].class)
                    .invoke(aClass, methodName, paramTypes);
            // A null target works only for a static method.
            return operation.invoke(target, params);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.e(TAG, "Cannot call " + className + " hidden method: "
                    + methodName + e + "Reason: " + e.getCause());
        }
        return null;
    }
}
