// Stand-in for tiny.lib's annotation naming ("R.layout.name") the layout of an activity or
// fragment; either attribute may carry it.
package tiny.lib.misc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentLayout {
    String layout() default "";

    String value() default "";
}
