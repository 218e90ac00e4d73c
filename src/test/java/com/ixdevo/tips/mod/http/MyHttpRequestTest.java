/*
 * Checks that MyHttpRequest runs a request off the main thread and hands the response body to its
 * callback, against a loopback server that echoes the method and body. A request without params is
 * a GET shown under a loading dialog with the given message. A request with params is a
 * form-encoded POST. After the server stops, the callback still runs, with an empty body.
 */
package com.ixdevo.tips.mod.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ixdevo.tips.mod.R;
import com.ralviza.request.Param;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.Screens;

@RunWith(RobolectricTestRunner.class)
public class MyHttpRequestTest {
    @Test
    public void getAndPostHandTheBodyToGotResultUnderTheLoadingDialog() throws Exception {
        // Binds to loopback on a free port, and the handler answers each request with its method,
        // a space and its body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] result = new String[1];
        try {
            // The loading dialog opens as the request is made and closes once the result is handed
            // over.
            new MyHttpRequest(activity, url, "Loading...", r -> result[0] = r);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertEquals("Loading...", ((TextView) loading.findViewById(R.id.txtLoadingMessage)).getText().toString());
            Screens.idleUntil(() -> result[0] != null);
            assertEquals("GET ", result[0]);
            assertFalse(loading.isShowing());

            result[0] = null;
            // The params are posted form-encoded, so the space becomes a plus and the ampersand is
            // percent-encoded.
            new MyHttpRequest(activity, new ArrayList<>(Arrays.asList(new Param("name", "Ana B"), new Param("q", "a&b"))),
                    url, r -> result[0] = r);
            Screens.idleUntil(() -> result[0] != null);
            assertEquals("POST name=Ana+B&q=a%26b", result[0]);
        } finally {
            // The server is stopped before the third request, so that request's connection fails.
            server.stop(0);
        }
        result[0] = null;
        // This form has no loading message, and its callback must still run after the failure.
        new MyHttpRequest(activity, url, r -> result[0] = r);
        Screens.idleUntil(() -> result[0] != null);
        assertEquals("", result[0]); // a failure hands no body
    }
}
