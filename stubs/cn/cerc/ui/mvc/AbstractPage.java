// Stand-in for the framework's AbstractPage (cn.cerc.ui.mvc): a page of UI components written as a whole
// HTML document, with its files, scripts and message; getValue reads a request parameter through a MemoryBuffer.
package cn.cerc.ui.mvc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.UIComponent;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class AbstractPage extends UIComponent implements IPage {
    private final IForm form;
    private final List<String> cssFiles = new ArrayList<>();
    private final List<String> scriptFiles = new ArrayList<>();
    private final List<Consumer<HtmlWriter>> scriptFunctions = new ArrayList<>();
    private final List<Consumer<HtmlWriter>> scriptCodes = new ArrayList<>();
    private UIComponent content;
    private String message = "";

    public AbstractPage(IForm form) {
        super(null);
        this.form = form;
    }

    public HttpServletRequest getRequest() {
        return form.getRequest();
    }

    /** The request parameter when there is one (then kept in the buffer), else the buffered value, else "". */
    public String getValue(MemoryBuffer buff, String name) {
        String value = getRequest().getParameter(name);
        if (value == null)
            return buff.getString(name);
        value = value.trim();
        buff.setValue(name, value);
        return value;
    }

    public AbstractPage setMessage(String message) {
        this.message = message == null ? "" : message;
        return this;
    }

    public void add(String key, Object value) {
        getRequest().setAttribute(key, value);
    }

    public UIComponent getContent() {
        if (content == null)
            content = new UIComponent(this).setRole("content");
        return content;
    }

    public void addCssFile(String file) {
        cssFiles.add(file);
    }

    public void addScriptFile(String file) {
        scriptFiles.add(file);
    }

    public void addSummerCssFile(String file) {
        cssFiles.add("framework/" + file);
    }

    public void addSummerScriptFile(String file) {
        scriptFiles.add("framework/" + file);
    }

    /** Script written at the top level of the page. */
    public void addScriptFunction(Consumer<HtmlWriter> function) {
        scriptFunctions.add(function);
    }

    /** Script run once the page has loaded. */
    public void addScriptCode(Consumer<HtmlWriter> code) {
        scriptCodes.add(code);
    }

    protected String getTitle() {
        return "";
    }

    @Override
    public void write(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HtmlWriter html = new HtmlWriter();
        html.println("<!DOCTYPE html>");
        html.println("<html>");
        html.println("<head>");
        html.println("<meta charset='UTF-8'>");
        html.println("<meta name='viewport' content='width=device-width, initial-scale=1'>");
        html.println("<title>" + escape(getTitle()) + "</title>");
        for (String file : cssFiles)
            html.println("<link rel='stylesheet' href='" + file + "'>");
        for (String file : scriptFiles)
            html.println("<script src='" + file + "'></script>");
        html.println("</head>");
        html.println("<body>");
        if (!message.isEmpty())
            html.println("<div role='message'>" + escape(message) + "</div>");
        for (UIComponent child : getComponents())
            child.output(html);
        html.println("");
        html.println("<script>");
        for (Consumer<HtmlWriter> function : scriptFunctions) {
            function.accept(html);
            html.println("");
        }
        html.println("window.addEventListener('load', function() {");
        for (Consumer<HtmlWriter> code : scriptCodes) {
            code.accept(html);
            html.println("");
        }
        html.println("});");
        html.println("</script>");
        html.println("</body>");
        html.println("</html>");
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().print(html);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
