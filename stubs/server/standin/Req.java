/* Stand-in server: one request with its parameters (query and form body) and the ways to answer it. */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class Req {
    static final ObjectMapper mapper = new ObjectMapper();

    final HttpExchange ex;
    public final String host;
    public final String method;
    public final String path;
    public final Map<String, String> params = new HashMap<>();
    public byte[] body;

    Req(HttpExchange ex) {
        this.ex = ex;
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        parse(ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        } catch (IOException e) {
            body = new byte[0];
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.ISO_8859_1));
        }
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public String p(String name) {
        return params.get(name);
    }

    public int i(String name, int dflt) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public void json(int status, Object o) throws IOException {
        send(status, "application/json; charset=utf-8", mapper.writeValueAsBytes(o));
    }

    public void text(int status, String s) throws IOException {
        send(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public void html(String s) throws IOException {
        send(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public void redirect(String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(302, "text/plain", new byte[0]);
    }

    public void send(int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
