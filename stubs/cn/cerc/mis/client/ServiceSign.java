// Stand-in for the framework's ServiceSign (cn.cerc.mis.client): a service id "Class.method" and the result
// of calling it, locally with the caller's session or "remotely" in this process with the token's corp.
package cn.cerc.mis.client;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.mis.core.LocalService;

public class ServiceSign {
    private final String id;
    private LocalService result;

    public ServiceSign(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public ServiceSign callLocal(IHandle handle) {
        return call(handle.getSession(), new DataSet());
    }

    public ServiceSign callLocal(IHandle handle, DataRow headIn) {
        return call(handle.getSession(), asDataSet(headIn));
    }

    public ServiceSign callRemote(ServerToken token) {
        return callRemote(token, new DataSet());
    }

    public ServiceSign callRemote(ServerToken token, DataRow headIn) {
        return callRemote(token, asDataSet(headIn));
    }

    public ServiceSign callRemote(ServerToken token, DataSet dataIn) {
        try (ISession session = token.createSession()) {
            return call(session, dataIn);
        }
    }

    private static DataSet asDataSet(DataRow headIn) {
        DataSet dataIn = new DataSet();
        dataIn.head().copyValues(headIn);
        return dataIn;
    }

    private ServiceSign call(ISession session, DataSet dataIn) {
        ServiceSign sign = new ServiceSign(id);
        sign.result = new LocalService(session, id, dataIn);
        sign.result.exec();
        return sign;
    }

    public boolean isOk() {
        return result != null && result.isOk();
    }

    public boolean isFail() {
        return !isOk();
    }

    public boolean isFail(Consumer<String> onFail) {
        if (isFail())
            onFail.accept(message());
        return isFail();
    }

    public String message() {
        return result == null ? "" : result.message();
    }

    public DataSet dataOut() {
        return result == null ? new DataSet() : result.dataOut();
    }

    public DataSet getDataOutElseThrow() throws ServiceExecuteException {
        if (isFail())
            throw new ServiceExecuteException(message());
        return dataOut();
    }

    /** Prints the service-sign holder of a service class: one constant for each of its service functions. */
    public static void buildSourceCode(Class<?> clazz) {
        String name = clazz.getSimpleName();
        System.out.printf("public static class %s {%n", name);
        for (Method method : clazz.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers()))
                System.out.printf("    public static final ServiceSign %s = new ServiceSign(\"%s.%s\");%n",
                        method.getName(), name, method.getName());
        }
        System.out.println("}");
    }
}
