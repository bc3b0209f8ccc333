// Stand-in for the framework's JsonPage (cn.cerc.mis.core): the values put, written as one JSON object.
package cn.cerc.mis.core;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class JsonPage implements IPage {
    private final Map<String, Object> items = new LinkedHashMap<>();

    public JsonPage(IForm form) {
    }

    public JsonPage put(String key, Object value) {
        items.put(key, value);
        return this;
    }

    @Override
    public void write(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().print(new Gson().toJson(items));
    }
}
