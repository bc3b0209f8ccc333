package site.obvoro.mall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.WebHost;

/** The program's web host, started once per run on a free port, and pages opened on it as a browser would. */
public class TestHost {
    private static final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
    private static WebHost host;

    /** Opens /forms/{page} (e.g. "TFrmProSearch.selectSup?supCorpNo=1") as the handle's corp and user. */
    public static synchronized HttpResponse<String> open(IHandle handle, String page) {
        try {
            TestDb.install();
            if (host == null)
                host = WebHost.start(0);
            HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + host.getPort() + "/forms/" + page))
                    .header("Cookie", "sid=" + handle.getCorpNo() + ":" + handle.getUserCode()).build();
            return client.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Where a page sends the browser: the Location of its redirect, "" when it answers without one. */
    public static String redirect(IHandle handle, String page) {
        return open(handle, page).headers().firstValue("Location").orElse("");
    }

    /** The HTML of a page that must answer 200. */
    public static String body(IHandle handle, String page) {
        HttpResponse<String> response = open(handle, page);
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    /** The part codes a page links to (productDetail?partCode=…&supCode=…), in page order. */
    public static List<String> parts(String body) {
        return all(Pattern.compile("partCode=([^&'\"]+)&supCode="), body);
    }

    /** The first group of each match, in page order. */
    public static List<String> all(Pattern pattern, String body) {
        List<String> result = new ArrayList<>();
        Matcher matcher = pattern.matcher(body);
        while (matcher.find())
            result.add(matcher.group(1));
        return result;
    }

    public static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
