// Stand-in for the framework's UrlRecord (cn.cerc.ui.core): a site plus parameters made into a URL, with a name and a target for links.
package cn.cerc.ui.core;

import cn.cerc.db.core.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class UrlRecord {
    private String site;
    private String name;
    private String target;
    private final Map<String, String> params = new LinkedHashMap<>();

    public UrlRecord setSite(String site) {
        this.site = site;
        return this;
    }

    public UrlRecord setSite(String format, Object... args) {
        return setSite(String.format(format, args));
    }

    /** Sets a parameter; putting a name again replaces its value and keeps its place. */
    public UrlRecord putParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    /** The site followed by ?name=value&... with the values URL-encoded (UTF-8). */
    public String getUrl() {
        StringBuilder sb = new StringBuilder(site == null ? "" : site);
        String sep = sb.indexOf("?") < 0 ? "?" : "&";
        for (Map.Entry<String, String> item : params.entrySet()) {
            sb.append(sep).append(item.getKey()).append("=").append(Utils.encode(item.getValue(), "UTF-8"));
            sep = "&";
        }
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public UrlRecord setName(String name) {
        this.name = name;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public UrlRecord setTarget(String target) {
        this.target = target;
        return this;
    }
}
