/*
 * Stand-in for the routing services (openrouteservice's and Google's directions), which can't be
 * reached here: a small local HTTP server that answers the two directions requests the route maker
 * sends. It computes the leg from the points the request carries: a straight line between them,
 * cut into points about every 500 m, its haversine length and the compass heading. Requests
 * without a key, or without two points, are refused as the services refuse them.
 */
package routingstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RoutingStandIn {
    private static final double EARTH_RADIUS_M = 6371000;
    private static final String[] HEADINGS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    private final HttpServer server;

    /** Starts on 127.0.0.1, on a free port. */
    public RoutingStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/directions/", this::openrouteservice);
        server.createContext("/maps/api/directions/json", this::google);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** GET /v2/directions/{profile}?api_key=..&start=lon,lat&end=lon,lat, answered as GeoJSON. */
    private void openrouteservice(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        double[] start = point(query.get("start"), true), end = point(query.get("end"), true);
        if (query.getOrDefault("api_key", "").isEmpty()) {
            answer(exchange, 403, "{\"error\":\"Access to this API has been disallowed\"}");
            return;
        }
        if (start == null || end == null) {
            answer(exchange, 400, "{\"error\":{\"code\":2003,\"message\":\"Parameter 'start' or 'end' has incorrect value or format.\"}}");
            return;
        }
        double[][] line = line(start, end);
        int last = line.length - 1;
        StringBuilder coordinates = new StringBuilder();
        for (double[] p : line)
            coordinates.append(coordinates.length() == 0 ? "" : ",").append(String.format(Locale.US, "[%.6f,%.6f]", p[1], p[0]));
        double distance = distance(start, end);
        // Segments, steps and summary carry distances only, with no duration, whereas
        // openrouteservice's directions answers give a duration beside each distance.
        answer(exchange, 200, String.format(Locale.US,
                "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[%s]},"
                        + "\"properties\":{\"segments\":[{\"distance\":%.1f,\"steps\":[{\"distance\":%.1f,\"instruction\":\"Head %s\",\"way_points\":[0,%d]},"
                        + "{\"distance\":0.0,\"instruction\":\"Arrive at your destination\",\"way_points\":[%d,%d]}]}],\"summary\":{\"distance\":%.1f}}}]}",
                coordinates, distance, distance, heading(start, end), last, last, last, distance));
    }

    /** GET /maps/api/directions/json?origin=lat,lon&destination=lat,lon&key=.., answered in Google's shape. */
    private void google(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        double[] origin = point(query.get("origin"), false), destination = point(query.get("destination"), false);
        if (query.getOrDefault("key", "").isEmpty()) {
            answer(exchange, 200, "{\"status\":\"REQUEST_DENIED\",\"routes\":[]}");
            return;
        }
        if (origin == null || destination == null) {
            answer(exchange, 200, "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
            return;
        }
        double[][] line = line(origin, destination);
        StringBuilder steps = new StringBuilder();
        for (int i = 0; i + 1 < line.length; i++)
            steps.append(i == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"start_location\":{\"lat\":%.6f,\"lng\":%.6f},\"end_location\":{\"lat\":%.6f,\"lng\":%.6f},"
                            + "\"distance\":{\"value\":%d},\"html_instructions\":\"%s\"}",
                    line[i][0], line[i][1], line[i + 1][0], line[i + 1][1], Math.round(distance(line[i], line[i + 1])),
                    i == 0 ? "Head <b>" + heading(origin, destination) + "</b>" : "Continue <b>" + heading(origin, destination) + "</b>"));
        // Legs and steps carry only distance, positions and instructions, without the duration and
        // polylines that Google's directions answers include. Every step's instruction repeats the
        // heading of the whole leg.
        answer(exchange, 200, String.format(Locale.US,
                "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"distance\":{\"value\":%d},\"steps\":[%s]}]}]}",
                Math.round(distance(origin, destination)), steps));
    }

    /** The straight line from a to b ({lat, lon}), a point about every 500 m, 2 to 21 points. */
    static double[][] line(double[] a, double[] b) {
        int parts = (int) Math.max(1, Math.min(20, Math.ceil(distance(a, b) / 500)));
        double[][] points = new double[parts + 1][];
        for (int i = 0; i <= parts; i++)
            points[i] = new double[] {a[0] + (b[0] - a[0]) * i / parts, a[1] + (b[1] - a[1]) * i / parts};
        return points;
    }

    /** Haversine distance in metres. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    /** Initial compass heading from a to b, to the nearest of eight. */
    static String heading(double[] a, double[] b) {
        double y = Math.sin(Math.toRadians(b[1] - a[1])) * Math.cos(Math.toRadians(b[0]));
        double x = Math.cos(Math.toRadians(a[0])) * Math.sin(Math.toRadians(b[0]))
                - Math.sin(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.cos(Math.toRadians(b[1] - a[1]));
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        return HEADINGS[(int) Math.round(bearing / 45) % 8];
    }

    /** "x,y" as {lat, lon}; lonFirst for openrouteservice's order. Null when it is not two numbers in range. */
    private static double[] point(String text, boolean lonFirst) {
        try {
            String[] parts = text.split(",");
            double lat = Double.parseDouble(parts[lonFirst ? 1 : 0]), lon = Double.parseDouble(parts[lonFirst ? 0 : 1]);
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[] {lat, lon} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println("[routing stand-in] " + exchange.getRequestURI() + " -> " + status);
    }
}
