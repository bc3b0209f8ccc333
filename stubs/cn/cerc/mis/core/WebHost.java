// Stand-in for the framework's web container: an embedded Jetty 12 serving /forms/Form.method (method defaults to
// execute) through the form bean's _call and /services/Class.method (JSON dataIn in, JSON dataOut out) through
// LocalService; each request is signed in from the settings login.* or the sid cookie/parameter "corpNo:userCode".
package cn.cerc.mis.core;

import java.beans.Introspector;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.ServerConfig;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class WebHost {
    private static final Logger log = LoggerFactory.getLogger(WebHost.class);
    private static final ThreadLocal<Exchange> current = new ThreadLocal<>();
    private final Server server;

    /** The request being served on this thread, with its signed-in session. */
    public record Exchange(HttpServletRequest request, HttpServletResponse response, ISession session) {
    }

    private WebHost(Server server) {
        this.server = server;
    }

    /** The request served on this thread, or null outside a request. */
    public static Exchange current() {
        return current.get();
    }

    /** Starts the host on the port (0 picks a free one). */
    public static WebHost start(int port) throws Exception {
        Application.getContext();
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new FormServlet()), "/forms/*");
        context.addServlet(new ServletHolder(new ServiceServlet()), "/services/*");
        server.setHandler(context);
        server.start();
        return new WebHost(server);
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void join() throws InterruptedException {
        server.join();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** The sign-in stand-in: the sid "corpNo:userCode" or the settings; the name comes from s_userinfo if there. */
    private static ISession signIn(HttpServletRequest request) {
        String corpNo = ServerConfig.getProperty("login.corpNo");
        String userCode = ServerConfig.getProperty("login.userCode");
        String userName = ServerConfig.getProperty("login.userName");
        String sid = request.getParameter("sid");
        if (sid == null && request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if ("sid".equals(cookie.getName()))
                    sid = cookie.getValue();
            }
        }
        if (sid != null && sid.contains(":")) {
            corpNo = sid.substring(0, sid.indexOf(':'));
            userCode = sid.substring(sid.indexOf(':') + 1);
            userName = userCode;
        }
        ISession session = new ISession(corpNo, userCode, userName);
        try (PreparedStatement ps = session.getConnection()
                .prepareStatement("select Name_ from s_userinfo where CorpNo_=? and Code_=?")) {
            ps.setString(1, corpNo);
            ps.setString(2, userCode);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next() && rs.getString(1) != null)
                    session.setUserName(rs.getString(1));
            }
        } catch (SQLException e) {
            session.close();
            throw new RuntimeException(e.getMessage(), e);
        }
        return session;
    }

    private static String path(HttpServletRequest request) {
        String path = request.getPathInfo();
        return path == null ? "" : path.substring(1);
    }

    private static void fail(HttpServletResponse response, int status, String message) throws IOException {
        if (response.isCommitted())
            return;
        response.reset();
        response.setStatus(status);
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().print(message);
    }

    private static class FormServlet extends HttpServlet {

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            request.setCharacterEncoding("UTF-8");
            response.setCharacterEncoding("UTF-8");
            String path = path(request);
            int dot = path.indexOf('.');
            String formId = dot < 0 ? path : path.substring(0, dot);
            String method = dot < 0 ? "execute" : path.substring(dot + 1);
            try (ISession session = signIn(request)) {
                current.set(new Exchange(request, response, session));
                String beanId = Introspector.decapitalize(formId);
                Object bean = formId.isEmpty() || !Application.getContext().containsBean(beanId) ? null
                        : Application.getContext().getBean(beanId);
                if (bean instanceof IForm form)
                    form._call(method);
                else
                    fail(response, HttpServletResponse.SC_NOT_FOUND, "找不到页面 " + formId);
            } catch (NoSuchMethodException e) {
                fail(response, HttpServletResponse.SC_NOT_FOUND, e.getMessage());
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                fail(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            } finally {
                current.remove();
            }
        }
    }

    private static class ServiceServlet extends HttpServlet {

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            request.setCharacterEncoding("UTF-8");
            DataSet dataIn = new DataSet();
            String type = request.getContentType();
            if (type == null || !type.startsWith("application/x-www-form-urlencoded"))
                dataIn.setJson(new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            request.getParameterMap().forEach((key, values) -> {
                if (!"sid".equals(key))
                    dataIn.head().setValue(key, values[0]);
            });
            DataSet dataOut;
            try (ISession session = signIn(request)) {
                LocalService svr = new LocalService(session, path(request), dataIn);
                boolean ok = svr.exec();
                dataOut = svr.dataOut();
                if (!ok)
                    dataOut.setError(svr.message());
                else if (dataOut.state() == 0)
                    dataOut.setOk();
            }
            response.setContentType("application/json;charset=UTF-8");
            response.getWriter().print(dataOut.json());
        }
    }
}
