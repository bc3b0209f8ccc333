// Stand-in for the framework's LastModified (cn.cerc.mis.core): who changed a class last, and when.
package cn.cerc.mis.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LastModified {
    String main() default "";

    String name();

    String date();
}
