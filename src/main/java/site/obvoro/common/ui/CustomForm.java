/*
 * Base for page forms. The constructor captures the current request, response and session from
 * WebHost. callDefault runs a page method by name, preferring a _phone variant for phone clients,
 * and writes any IPage it returns. Client decides the device from a device parameter or the
 * User-Agent header.
 */
package site.obvoro.common.ui;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import cn.cerc.db.core.Handle;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.WebHost;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * 页面基类：取当前请求、会话与客户端，并执行页面方法（手机端优先执行 方法名_phone）
 */
public abstract class CustomForm extends Handle implements IForm {
    private HttpServletRequest request;
    private HttpServletResponse response;
    private String name;

    public CustomForm() {
        WebHost.Exchange exchange = WebHost.current();
        // Outside a request no exchange is current, so request, response and session stay unset,
        // and Client then reports pc.
        if (exchange != null) {
            this.request = exchange.request();
            this.response = exchange.response();
            setSession(exchange.session());
        }
    }

    public abstract IPage execute() throws Exception;

    @Override
    public String _call(String funcCode) throws Exception {
        return callDefault(funcCode);
    }

    /** 执行页面方法并输出其返回的页面；无返回值的方法自行输出 */
    public String callDefault(String funcCode) throws Exception {
        Method method = null;
        // A phone client calling list first tries a public no-argument list_phone and falls back
        // to list. Only public methods are found, because getMethod is used.
        if (getClient().isPhone())
            method = findMethod(funcCode + "_phone");
        if (method == null)
            method = findMethod(funcCode);
        if (method == null)
            throw new NoSuchMethodException(String.format("找不到页面 %s.%s", getClass().getSimpleName(), funcCode));
        Object result;
        try {
            result = method.invoke(this);
        } catch (InvocationTargetException e) {
            // The page method's own exception is rethrown unwrapped, so callers see it directly. A
            // cause that is not an Exception stays wrapped.
            if (e.getCause() instanceof Exception cause)
                throw cause;
            throw e;
        }
        // Methods that return void or something other than an IPage must write their own output.
        // The return value is always null.
        if (result instanceof IPage page)
            page.write(request, response);
        return null;
    }

    private Method findMethod(String name) {
        try {
            return getClass().getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Override
    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public Client getClient() {
        return new Client(request);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** 客户端：参数 device 或浏览器标识指明的设备 */
    public static class Client {
        private final HttpServletRequest request;

        public Client(HttpServletRequest request) {
            this.request = request;
        }

        /** phone、android、iphone 或 pc */
        public String getDevice() {
            if (request == null)
                return "pc";
            String device = request.getParameter("device");
            if (device != null && !device.isEmpty())
                return device;
            // String.valueOf turns a missing header into "null", which matches no keyword and so
            // yields pc. android is checked before iphone and before the generic mobile.
            String agent = String.valueOf(request.getHeader("User-Agent")).toLowerCase();
            if (agent.contains("android"))
                return "android";
            if (agent.contains("iphone"))
                return "iphone";
            return agent.contains("mobile") ? "phone" : "pc";
        }

        public boolean isPhone() {
            // Any device parameter value other than pc counts as a phone.
            return !"pc".equals(getDevice());
        }
    }
}
