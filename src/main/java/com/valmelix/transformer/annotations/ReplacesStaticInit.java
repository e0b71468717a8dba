package com.valmelix.transformer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a method that stands in for the static initializer of another class.
 */
@Target(ElementType.METHOD)
public @interface ReplacesStaticInit {
    /**
     * The class whose static initializer is replaced
     */
    Class<?> value();
}
