/*
 * Stand-in for the public geocoding web service GeoCodingRequest asks, which cannot be reached
 * here: an HTTP server on 127.0.0.1 answering GET ?address=... from the place list
 * stubs/geocoding-places.txt (lines "name;lat;lng", read relative to the project directory).
 * An address containing a place's name (any case) gets that place; any other gets no result.
 */
package cz.GalmeTra.VyjezdSMS.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

public class GeoCodingStubServer {

    private final List<String> places;
    private HttpServer server;

    public GeoCodingStubServer() throws IOException {
        places = Files.readAllLines(new File("stubs/geocoding-places.txt").toPath(), StandardCharsets.UTF_8);
    }

    /** Starts on a free port; returns the base URL for the "geocoding_url" setting. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String address = "";
                for (String parameter : query == null ? new String[0] : query.split("&")) {
                    if (parameter.startsWith("address=")) {
                        address = URLDecoder.decode(parameter.substring("address=".length()), "UTF-8");
                    }
                }
                byte[] body = answer(address).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/geocode/json";
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String address) {
        String wanted = address.toLowerCase(Locale.ROOT);
        for (String line : places) {
            String[] place = line.split(";");
            if (place.length == 3 && wanted.contains(place[0].trim().toLowerCase(Locale.ROOT))) {
                return "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":" + place[1].trim()
                        + ",\"lng\":" + place[2].trim() + "}}}]}";
            }
        }
        return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
    }
}
