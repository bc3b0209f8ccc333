// Stand-in for the framework's RedirectPage (cn.cerc.mis.core): a 302 to the URL as written (a relative one
// resolves under /forms/), with the parameters put added to its query.
package cn.cerc.mis.core;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.cerc.db.core.Utils;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class RedirectPage implements IPage {
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;

    public RedirectPage() {
    }

    public RedirectPage(IForm form, String url) {
        this.url = url;
    }

    public RedirectPage put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void write(HttpServletRequest request, HttpServletResponse response) {
        StringBuilder location = new StringBuilder(url);
        String sep = url.contains("?") ? "&" : "?";
        for (Map.Entry<String, String> item : params.entrySet()) {
            location.append(sep).append(item.getKey()).append("=").append(Utils.encode(item.getValue(), "UTF-8"));
            sep = "&";
        }
        response.setStatus(HttpServletResponse.SC_FOUND);
        response.setHeader("Location", location.toString());
    }
}
