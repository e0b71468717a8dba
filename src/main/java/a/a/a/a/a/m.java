package a.a.a.a.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Silences a static-analysis warning: a = the warning's name, b = why it does not apply. */
@Retention(RetentionPolicy.CLASS)
public @interface m {

    String a();

    String b();
}
