/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.valmelix.transformer.wrapper;

public class EmptyWrapper {

}
