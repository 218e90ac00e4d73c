package com.ralviza.request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A GET, or a POST of form-encoded params, run synchronously by execute(): the body goes to the
 * listener's onFinish as text, a failure's message to onError.
 */
public class HttpRequest<T> {
    private final String url;
    private final RequesMode mode;
    private final RequestListener listener;
    /**
     * Starts empty, so a POST with no params sends an empty body.
     */
    private ArrayList<Param> params = new ArrayList<>();

    /** @param asText the body is handed on as a String, the only form MyHttpRequest asks for */
    public HttpRequest(boolean asText, String url, RequesMode mode, RequestListener listener) {
        this.url = url;
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * Replaces any earlier params rather than adding to them; the list passed in is kept itself,
     * not copied.
     */
    public void addParameterListParam(ArrayList<Param> params) {
        this.params = params;
    }

    public void execute() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (mode == RequesMode.Post) {
                StringBuilder form = new StringBuilder();
                for (Param param : params) {
                    // "&" goes before every pair but the first, and names and values are
                    // URL-encoded as UTF-8: name "a b", value "c&d" gives "a+b=c%26d".
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.name, "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.value, "UTF-8"));
                }
                // Must come before getOutputStream; writing a body turns the request into a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // On an error status, such as 404, getInputStream throws IOException, so the failure
            // goes to onError and not onFinish.
            try (InputStream in = connection.getInputStream()) {
                listener.onFinish(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // The message may be null.
            listener.onError(e.getMessage());
        }
    }
}
