// Stand-in for the framework's DataValidate (cn.cerc.mis.core): a head field a service function requires.
package cn.cerc.mis.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DataValidate {
    String value();

    String name() default "";
}
