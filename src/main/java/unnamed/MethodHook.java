package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The table of wrapped calls: for each entry i, pre[i] names the original method and post[i] /
 * nvpost[i] its substitute for virtual and non-virtual calls ("class,method,[param types").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MethodHook {

    Class<?> inAppInterface();

    String[] pre();

    String[] post();

    String[] nvpost();
}
