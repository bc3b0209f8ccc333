// Stand-in for the framework's Permission (cn.cerc.mis.security): the right a page or function asks for;
// the sign-in stand-in does not enforce it.
package cn.cerc.mis.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Permission {
    String value();
}
