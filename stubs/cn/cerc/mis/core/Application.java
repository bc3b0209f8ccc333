// Stand-in for the framework's Application (cn.cerc.mis.core): the Spring context over site.obvoro and the
// stand-ins, created on first use, and bean look-up that hands the caller's session to the bean.
package cn.cerc.mis.core;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import cn.cerc.db.core.IHandle;

public class Application {
    private static ApplicationContext context;

    public static synchronized ApplicationContext getContext() {
        if (context == null)
            context = new AnnotationConfigApplicationContext("site.obvoro", "cn.cerc");
        return context;
    }

    public static <T> T getBean(Class<T> clazz) {
        return getContext().getBean(clazz);
    }

    public static <T> T getBean(IHandle handle, Class<T> clazz) {
        return withSession(handle, getBean(clazz));
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(IHandle handle, String beanId) {
        return withSession(handle, (T) getContext().getBean(beanId));
    }

    private static <T> T withSession(IHandle handle, T bean) {
        if (bean instanceof IHandle item)
            item.setSession(handle.getSession());
        return bean;
    }
}
