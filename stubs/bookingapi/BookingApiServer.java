/*
 * Stand-in for the booking system's API, which can't be had here: a small HTTP server on this
 * machine, on the JDK's own server. It holds some bookings and one user name and password, and
 * takes PUT <url><bookingCode>/checkout with Basic credentials and the form field checkout.
 * Wrong credentials are answered 401 and an unknown booking 404; otherwise the checkout value is
 * recorded on the booking, which is answered as JSON.
 */
package bookingapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BookingApiServer implements HttpHandler {

    private final HttpServer server;
    private final String authorization;
    private final Set<String> bookings;
    private final Map<String, String> checkouts = new ConcurrentHashMap<>();
    private volatile int lastStatus;

    /** Starts on a free port of this machine's loopback address. */
    public BookingApiServer(String userName, String password, String... bookingCodes) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
        bookings = new HashSet<>(Arrays.asList(bookingCodes));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The base address the app's url extra takes. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api/3.0/booking/";
    }

    /** The checkout value recorded on a booking, or null while it has none. */
    public String checkout(String bookingCode) {
        return checkouts.get(bookingCode);
    }

    /** The status of the last answer, or 0 before the first request. */
    public int lastStatus() {
        return lastStatus;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String bookingCode = parts.length > 1 ? parts[parts.length - 2] : "";
        String body = "";
        int status;
        if (!"PUT".equals(exchange.getRequestMethod()) || !parts[parts.length - 1].equals("checkout")) {
            status = 404;
        } else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (!bookings.contains(bookingCode)) {
            status = 404;
        } else {
            String checkout = formField(exchange.getRequestBody(), "checkout");
            checkouts.put(bookingCode, checkout);
            try {
                body = new JSONObject().put("code", bookingCode).put("checkout", checkout).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            status = 200;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        lastStatus = status;
    }

    private static String formField(InputStream in, String name) throws IOException {
        String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (URLDecoder.decode(keyValue[0], "UTF-8").equals(name)) {
                return keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";
            }
        }
        return "";
    }
}
