package com.valmelix.transformer.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Tells the transformer to leave calls to this member as the app wrote them (called from outside). */
@Retention(RetentionPolicy.CLASS)
public @interface AssumeExternal {
}
