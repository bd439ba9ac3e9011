/*
 * Stand-in for the servers the app talks to (Tumblr, 500px and the maker's cloud), which can't be reached
 * here. One plain-JDK program listening on 80 and 443 of a loopback address, routing by the Host header;
 * stubs/hosts points the app's host names at it. State lives in memory, seeded from stubs/data.
 * Run: java standin.StandInServer <bind address> <keystore> <password> <data dir>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** One site of the stand-in, answering the requests of one or more host names. */
    public interface Site {
        void handle(Req req) throws Exception;
    }

    static final Map<String, Site> sites = new HashMap<>();
    /** for tests, set by /_drop or /_cut with a path: the next requests to it get no answer (four: the client's
     * try and its three retries), or the next one a body cut off after 100 bytes, as when the network fails */
    static final Map<String, Integer> drops = new ConcurrentHashMap<>(), cuts = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        String bind = args[0];
        File data = new File(args[3]);
        Tumblr tumblr = new Tumblr(data);
        Cloud cloud = new Cloud(data, tumblr);
        Px px = new Px(data);
        for (String host : new String[]{"api.tumblr.com", "www.tumblr.com"}) {
            sites.put(host, tumblr);
        }
        for (String host : new String[]{"app.example", "api.example", "seeds.example", "gallery.example",
                "sync.example", "app-home.example"}) {
            sites.put(host, cloud);
        }
        sites.put("api.500px.com", px);
        Images images = new Images();
        for (String host : new String[]{"media.tumblr.com", "www.flaghost.example", "pcdn.500px.org"}) {
            sites.put(host, images);
        }

        HttpServer http = HttpServer.create(new InetSocketAddress(bind, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, 443), 50);
        KeyStore ks = KeyStore.getInstance("JKS");
        char[] password = args[2].toCharArray();
        try (FileInputStream in = new FileInputStream(args[1])) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandInServer::route);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
        }
        System.out.println("stand-in server on " + bind + ":80 and :443");
    }

    static void route(HttpExchange ex) {
        Req req = new Req(ex);
        try {
            // These test paths are checked before the Host lookup, so they answer on every host
            // name. A dropped or cut path is held back on every host as well, since the maps are
            // keyed by path alone.
            if (req.path.equals("/_drop") || req.path.equals("/_cut")) {
                (req.path.equals("/_cut") ? cuts : drops).put(req.p("path"), req.path.equals("/_cut") ? 1 : 4);
                req.text(200, "ok");
                return;
            }
            if (drops.computeIfPresent(req.path, (path, n) -> n - 1) != null) {
                drops.remove(req.path, 0);
                return;
            }
            if (cuts.remove(req.path) != null) {
                ex.sendResponseHeaders(200, 5000);
                ex.getResponseBody().write(new byte[100]);
                ex.getResponseBody().flush();
                return;
            }
            Site site = sites.get(req.host);
            if (site == null) {
                req.text(404, "no such host: " + req.host);
            } else {
                synchronized (site) {
                    site.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                req.text(500, String.valueOf(e));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }
}
