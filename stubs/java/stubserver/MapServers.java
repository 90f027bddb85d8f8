// Stand-in for the app's map servers: the geocoder (find, reverse), getObjectInfo, the feedback form
// (comment.ashx), the near-by MapServer identify and the car and bike NAServer route solve. It answers
// by the path's ending, whatever host the URL names, and is reached as the JVM's HTTP proxy. Its data
// is /stubserver/places.json (LKS94, wkid 3346); routes are straight legs between the stops.
package stubserver;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.OperatorIntersects;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class MapServers implements HttpHandler {

    /** Every form comment.ashx received (its parameters), oldest first. */
    public static final List<Map<String, String>> comments = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    static final ObjectMapper JSON = new ObjectMapper();
    static final SpatialReference SR = SpatialReference.create(3346);
    static final String[] LAYER_NAMES = {"ATM", "Businesses", "LT POIs", "Bus stops"};
    static HttpServer running;

    final JsonNode places;

    MapServers() throws IOException {
        places = JSON.readTree(MapServers.class.getResourceAsStream("/stubserver/places.json"));
    }

    /** Starts a server on 127.0.0.1 and the given port (0: a free one). */
    public static HttpServer serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new MapServers());
        server.start();
        return server;
    }

    /** Starts the stand-in once on a free port and points http.proxyHost/http.proxyPort at it. */
    public static synchronized HttpServer start() throws IOException {
        if (running == null) {
            running = serve(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.getAddress().getPort()));
        return running;
    }

    /** Runs on its own on the port given (or a free one) and prints the port. */
    public static void main(String[] args) throws IOException {
        System.out.println(serve(args.length > 0 ? Integer.parseInt(args[0]) : 0).getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object answer;
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
            if (path.endsWith("/findAddressCandidates")) {
                answer = find(q.get("SingleLine"));
            } else if (path.endsWith("/reverseGeocode")) {
                answer = reverse(geometry(q.get("location")));
            } else if (path.endsWith("/getObjectInfo")) {
                answer = objectInfo(q.get("source"), q.get("id"));
            } else if (path.endsWith("/comment.ashx")) {
                comments.add(q);
                boolean ok = q.get("text") != null && q.get("email") != null && q.get("subject") != null;
                answer = obj("status", ok ? "OK" : "ERROR");
            } else if (path.endsWith("/MapServer/identify")) {
                answer = identify(q);
            } else if (path.endsWith("/NAServer/Route/solve")) {
                answer = solve(path.contains("bike"), q.get("stops"));
            } else {
                answer = error(404, "Not found: " + path);
            }
        } catch (Exception e) {
            answer = error(400, String.valueOf(e));
        }
        byte[] body = JSON.writeValueAsBytes(answer);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    Object find(String word) {
        String w = word.toLowerCase(Locale.ROOT);
        List<Object> candidates = new ArrayList<Object>();
        for (JsonNode p : places) {
            if (p.get("title").asText().toLowerCase(Locale.ROOT).contains(w) || p.get("info").asText().toLowerCase(Locale.ROOT).contains(w)) {
                candidates.add(obj("attributes", attributes(p, false)));
            }
        }
        return obj("candidates", candidates);
    }

    Object reverse(Geometry at) {
        JsonNode nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonNode p : places) {
            double d = GeometryEngine.distance(at, geometry(p.get("geometry")), SR);
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return obj("attributes", attributes(nearest, true));
    }

    Object objectInfo(String source, String id) throws IOException {
        for (JsonNode p : places) {
            if (p.get("source").asText().equals(source) && p.get("id").asText().equals(id)) {
                return obj("feature", obj("geometry", json(geometry(p.get("geometry"))), "attributes", attributes(p, true)));
            }
        }
        return error(404, "No object " + source + "/" + id);
    }

    /**
     * Unlike ArcGIS identify, tolerance, mapExtent, imageDisplay and returnGeometry are not read
     * here. Only features that the sent geometry itself intersects are found, with no widening by
     * the pixel tolerance, and each result always carries its geometry.
     */
    Object identify(Map<String, String> q) throws IOException {
        Geometry area = geometry(q.get("geometry"));
        String layers = q.get("layers");
        // The mode before the colon (top, all or visible) is dropped and every listed layer is
        // searched. ArcGIS's top mode returns only the hits of the topmost layer.
        List<String> asked = layers == null ? null : Arrays.asList(layers.substring(layers.indexOf(':') + 1).split(","));
        Map<String, String> defs = new HashMap<String, String>();
        String given = q.get("layerDefs");
        if (given != null && given.trim().startsWith("{")) {
            defs = JSON.readValue(given, new TypeReference<Map<String, String>>() { });
        } else if (given != null) {
            for (String d : given.split(";")) {
                defs.put(d.substring(0, d.indexOf(':')).trim(), d.substring(d.indexOf(':') + 1));
            }
        }
        List<Object> results = new ArrayList<Object>();
        for (JsonNode p : places) {
            String layer = p.path("layer").asText();
            Geometry g = geometry(p.get("geometry"));
            if (!p.has("layer") || asked != null && !asked.contains(layer) || !matches(defs.get(layer), p)
                    || !OperatorIntersects.local().execute(area, g, SR, null)) {
                continue;
            }
            Map<String, Object> a;
            if (layer.equals("0")) {
                a = obj("Name", p.get("title"), "Address", p.get("info"), "OBJ_ID", p.get("id"));
            } else if (layer.equals("1")) {
                a = obj("Name", p.get("title"), "Address", p.get("info"), "ID", p.get("id"), "classID", p.get("classID"));
            } else {
                a = obj("T_TOPO_NAME", p.get("title"), "T_INFO", p.get("info"), "T_DISTRICT", p.get("district"), "externalID", p.get("id"));
            }
            results.add(obj("layerId", p.get("layer"), "layerName", LAYER_NAMES[p.get("layer").asInt()], "attributes", a, "geometry", json(g)));
        }
        return obj("results", results);
    }

    /** The layerDefs forms the app sends: "1=1", "1<>1", "classID=N", "classID in (a,b,...)". */
    static boolean matches(String def, JsonNode p) {
        if (def == null) {
            return true;
        }
        String d = def.replace(" ", "").toLowerCase(Locale.ROOT);
        String c = p.path("classID").asText();
        if (d.equals("1=1") || d.equals("1<>1")) {
            return d.equals("1=1");
        } else if (d.startsWith("classid=")) {
            return d.substring(8).equals(c);
        } else if (d.startsWith("classidin(") && d.endsWith(")")) {
            return Arrays.asList(d.substring(10, d.length() - 1).split(",")).contains(c);
        }
        throw new IllegalArgumentException("Unsupported layerDef: " + def);
    }

    /** Straight legs between the stops in their order, at 45 km/h by car and 15 km/h by bike. */
    Object solve(boolean bike, String given) throws IOException {
        double speed = bike ? 250 : 750; // metres a minute
        List<Point> stops = new ArrayList<Point>();
        List<String> names = new ArrayList<String>();
        if (given.trim().startsWith("{")) {
            for (JsonNode f : JSON.readTree(given).get("features")) {
                stops.add((Point) geometry(f.get("geometry")));
                String name = f.path("attributes").path("Name").asText();
                names.add(name.length() > 0 ? name : "Location " + stops.size());
            }
        } else {
            for (String xy : given.split(";")) {
                String[] c = xy.split(",");
                stops.add(new Point(Double.parseDouble(c[0]), Double.parseDouble(c[1])));
                names.add("Location " + stops.size());
            }
        }
        int last = stops.size() - 1;
        String routeName = names.get(0) + " - " + names.get(last);
        long start = System.currentTimeMillis();
        Polyline line = new Polyline();
        line.startPath(stops.get(0));
        List<Object> directions = new ArrayList<Object>();
        List<Object> stopFeatures = new ArrayList<Object>();
        directions.add(direction("Išvykite iš " + names.get(0), stops.get(0), stops.get(0), start, speed, "esriDMTDepart"));
        double total = 0;
        for (int i = 0; i <= last; i++) {
            if (i > 0) {
                line.lineTo(stops.get(i));
                directions.add(direction("Važiuokite tiesiai iki " + names.get(i), stops.get(i - 1), stops.get(i), start + (long) (total / speed * 60000), speed, "esriDMTStraight"));
                total += GeometryEngine.distance(stops.get(i - 1), stops.get(i), SR);
            }
            stopFeatures.add(obj("geometry", json(stops.get(i)), "attributes", obj("Name", names.get(i), "Sequence", i + 1, "RouteName", routeName)));
        }
        directions.add(direction("Atvykote į " + names.get(last), stops.get(last), stops.get(last), start + (long) (total / speed * 60000), speed, "esriDMTStop"));
        Envelope envelope = new Envelope();
        line.queryEnvelope(envelope);
        return obj("routes", obj("spatialReference", obj("wkid", 3346), "features", Collections.singletonList(
                        obj("attributes", obj("ObjectID", 1, "Name", routeName, "Total_Length", total, "Total_Time", total / speed), "geometry", json(line)))),
                "directions", Collections.singletonList(obj("routeId", 1, "routeName", routeName,
                        "summary", obj("totalLength", total, "totalTime", total / speed, "totalDriveTime", total / speed, "envelope", json(envelope)),
                        "features", directions)),
                "stops", obj("spatialReference", obj("wkid", 3346), "features", stopFeatures));
    }

    static Object direction(String text, Point from, Point to, long eta, double speed, String maneuver) throws IOException {
        double length = GeometryEngine.distance(from, to, SR);
        Polyline g = new Polyline();
        g.startPath(from);
        g.lineTo(to);
        return obj("attributes", obj("length", length, "time", length / speed, "text", text, "ETA", eta, "maneuverType", maneuver), "geometry", json(g));
    }

    /** title, info, source, sourceId; in full also category, address (the info) and, where kept, phone and url. */
    static Map<String, Object> attributes(JsonNode p, boolean full) {
        Map<String, Object> a = obj("title", p.get("title"), "info", p.get("info"), "source", p.get("source"), "sourceId", p.get("id"));
        if (full) {
            a.put("category", p.get("category"));
            a.put("address", p.get("info"));
            for (String key : new String[]{"phone", "url"}) {
                if (p.has(key)) {
                    a.put(key, p.get(key));
                }
            }
        }
        return a;
    }

    static Geometry geometry(JsonNode json) {
        return GeometryEngine.jsonToGeometry(json.traverse()).getGeometry();
    }

    static Geometry geometry(String json) throws IOException {
        return geometry(JSON.readTree(json));
    }

    static JsonNode json(Geometry g) throws IOException {
        ObjectNode n = (ObjectNode) JSON.readTree(GeometryEngine.geometryToJson(SR, g));
        n.putObject("spatialReference").put("wkid", 3346);
        return n;
    }

    static Map<String, Object> error(int code, String message) {
        return obj("error", obj("code", code, "message", message, "details", new ArrayList<Object>()));
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s != null && s.length() > 0) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return m;
    }
}
