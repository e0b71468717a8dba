package com.lormevio.notate.model;

/**
 * A policy that is on or off. Java, so that Kotlin callers may read it both as
 * {@code isEnabled} and as {@code isEnabled()}.
 */
public interface IBooleanPolicy {
    boolean isEnabled();
}
