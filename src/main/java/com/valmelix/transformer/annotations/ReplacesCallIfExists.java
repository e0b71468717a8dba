package com.valmelix.transformer.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Tells the transformer that this member replaces the app's call only where the app has that call. */
@Retention(RetentionPolicy.CLASS)
public @interface ReplacesCallIfExists {
}
