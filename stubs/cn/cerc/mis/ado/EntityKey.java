// Stand-in for the framework's entity key mapping (cn.cerc.mis.ado): the business key columns of an
// entity's table, in order; the first is the corp column, filled from the caller's session.
package cn.cerc.mis.ado;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntityKey {
    String[] fields();
}
