// Stand-in: the app's remote configuration page and the IP-lookup service at ip-api.com (not the real
// servers; there is no network here). One small local HTTP server for both.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnerel.sdknew.utils.Data;

/**
 * Serves the configuration page, a page holding {@code json#<Control JSON>#json}, at /config.html,
 * and answers the IP lookup (GET /json/, reached as the HTTP proxy) with the caller's address and
 * its ISP's name from a small table.
 */
public class StandInServer {
    /** A full Control JSON: AdMob ads, captcha and privacy policy on, this app's package name. */
    public static final String CONFIG = "{\"enable_app\":\"true\",\"cross_promote_enable\":\"false\","
            + "\"cross_promote_description\":\"\",\"cross_promote_lock\":\"false\",\"cross_promote_title\":\"\","
            + "\"cross_promote_url\":\"\",\"ads_mode\":\"admob\",\"adunit_banner\":\"test-banner\","
            + "\"adunit_inter\":\"test-interstitial\",\"adunit_native\":\"test-native\",\"babe_ads_type\":\"1\","
            + "\"babe_interval_ads\":\"3\",\"babe_idfan_bnr\":\"test-fan-banner\",\"babe_idfan_recbnr\":\"test-fan-rect\","
            + "\"babe_idfan_int\":\"test-fan-interstitial\",\"babe_packagename\":\"com.ixdevo.tips.mod\","
            + "\"enemy_isp\":\"google|alcatel\",\"startapp_app_id\":\"test-startapp-app\",\"use_capca\":\"true\","
            + "\"use_privacy_policy\":\"true\",\"startapp_account_id\":\"test-startapp-account\","
            + "\"rating_url\":\"https://play.google.com/store/apps/developer?id=Sample+Studio\","
            + "\"soundcl_api_list\":\"123|\"}";

    private final HttpServer server;
    /** The Control JSON that the page holds; a run may change it. */
    public volatile String config = CONFIG;
    /** ISP names by caller address; a caller not listed is on "Example Broadband". */
    public final Map<String, String> isps = new ConcurrentHashMap<>(Map.of("127.0.0.1", "Loopback Cable"));

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config.html", exchange -> answer(exchange,
                "<html><body><p>Settings</p>json#" + config + "#json</body></html>"));
        server.createContext("/json/", exchange -> {
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            // Gives only status, query and isp. The real lookup service also gives location fields
            // such as country and city.
            answer(exchange, "{\"status\":\"success\",\"query\":\"" + address + "\",\"isp\":\""
                    + isps.getOrDefault(address, "Example Broadband") + "\"}");
        });
        server.start();
    }

    /** Points the app here: Data.addr at the page, the HTTP proxy (used for the IP lookup) at this server. */
    public void pointAppHere() {
        int port = server.getAddress().getPort();
        Data.addr = "http://127.0.0.1:" + port + "/config.html";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
