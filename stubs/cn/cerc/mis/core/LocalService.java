// Stand-in for the framework's LocalService (cn.cerc.mis.core): runs the service "Class.method" on the
// Spring bean of that class with a session, after the @DataValidate checks; any failure becomes a message.
package cn.cerc.mis.core;

import java.beans.Introspector;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;

public class LocalService {
    private final ISession session;
    private final String serviceId;
    private DataSet dataIn;
    private DataSet dataOut = new DataSet();
    private String message = "";
    private boolean ok;

    public LocalService(IHandle handle, String serviceId) {
        this(handle.getSession(), serviceId, new DataSet());
    }

    public LocalService(ISession session, String serviceId, DataSet dataIn) {
        this.session = session;
        this.serviceId = serviceId;
        this.dataIn = dataIn;
    }

    public DataSet dataIn() {
        return dataIn;
    }

    public DataSet dataOut() {
        return dataOut;
    }

    public String message() {
        return message;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean exec() {
        String[] parts = serviceId.split("\\.");
        try {
            Object bean = Application.getContext().getBean(Introspector.decapitalize(parts[0]));
            if (bean instanceof IHandle handle)
                handle.setSession(session);
            Method method = find(bean.getClass(), parts[1]);
            for (DataValidate item : validates(method)) {
                if (!dataIn.head().hasValue(item.value()))
                    return fail(String.format("%s 不允许为空", item.name().isEmpty() ? item.value() : item.name()));
            }
            Object result;
            if (method.getParameterCount() == 2) {
                result = method.invoke(bean, bean, dataIn.head());
            } else {
                ((CustomService) bean).setDataIn(dataIn);
                result = method.invoke(bean);
            }
            if (result instanceof DataSet data) {
                dataOut = data;
                ok = !data.isFail();
                message = data.message();
            } else {
                dataOut = ((CustomService) bean).dataOut();
                ok = Boolean.TRUE.equals(result);
                message = dataOut.message();
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            return fail(cause.getMessage() == null ? cause.toString() : cause.getMessage());
        } catch (Exception e) {
            return fail(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return ok;
    }

    private boolean fail(String text) {
        ok = false;
        message = text;
        return false;
    }

    private static Method find(Class<?> clazz, String name) throws NoSuchMethodException {
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(name)
                    && (method.getParameterCount() == 0 || (method.getParameterCount() == 2
                            && method.getParameterTypes()[1] == DataRow.class)))
                return method;
        }
        throw new NoSuchMethodException(String.format("找不到服务 %s.%s", clazz.getSimpleName(), name));
    }

    private static List<DataValidate> validates(Method method) {
        List<DataValidate> result = new ArrayList<>();
        DataValidate one = method.getAnnotation(DataValidate.class);
        if (one != null)
            result.add(one);
        DataValidates many = method.getAnnotation(DataValidates.class);
        if (many != null)
            result.addAll(List.of(many.value()));
        return result;
    }
}
