/*
 * Stand-in for the club's member web service (https://service.example: mem_idx.asp,
 * mem_info_idx.asp and the member photos) and for the bus API (http://bus-api.example/api/*.jsp),
 * which can't be had here. It answers on 127.0.0.1:443 (TLS, the self-signed certificate in
 * stubs/tls) and 127.0.0.1:80; the JVM reaches it through -Djdk.net.hosts.file=stubs/hosts.
 * Member answers come from the club stand-in's members (their "companies"), bus answers from
 * stubs/data/busapi.json, filtered by routecode; the photo is stubs/data/photo.png.
 */
package host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A single instance per JVM, created through start, builds the TLS context from the PKCS12 store
 * and opens two loopback listeners. Their handlers, member and bus, share query to decode
 * parameters and send to write each reply. Member lookups go to ClubServer by the hp parameter.
 * Bus answers are rebuilt from the loaded JSON on every request and wrapped as msg and result.
 */
public class WebServer {
    private static WebServer instance;

    private final JsonObject busApi;

    private WebServer() throws Exception {
        busApi = new Gson().fromJson(new InputStreamReader(resource("busapi.json"), StandardCharsets.UTF_8), JsonObject.class);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/tls/service.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer service = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        service.setHttpsConfigurator(new HttpsConfigurator(tls));
        service.createContext("/", this::member);
        service.start();

        HttpServer bus = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        bus.createContext("/api/", this::bus);
        bus.start();
    }

    /** Starts both listeners once per JVM; the club stand-in holds the members. */
    public static synchronized WebServer start() throws Exception {
        ClubServer.start();
        if (instance == null) {
            instance = new WebServer();
        }
        return instance;
    }

    private static InputStream resource(String name) {
        return WebServer.class.getResourceAsStream("/stubs/" + name);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void member(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        if (path.startsWith("/photo/")) {
            try (InputStream photo = resource("photo.png")) {
                send(exchange, 200, "image/png", photo.readAllBytes());
            }
            return;
        }
        // A missing or unknown hp, or a member without companies, gives an empty JSON array with
        // status 200, not an error.
        JsonObject member = ClubServer.start().member(query.getOrDefault("hp", ""));
        JsonArray companies = member == null || !member.has("companies") ? new JsonArray() : member.getAsJsonArray("companies");
        JsonArray answer = new JsonArray();
        if (path.equals("/mem_idx.asp")) {
            for (JsonElement e : companies) {
                JsonObject company = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("CALL_STATE", company.get("CALL_STATE"));
                row.add("DR_IDX", company.get("DR_IDX"));
                row.add("BC_NAME", company.get("BC_NAME"));
                answer.add(row);
            }
        } else if (path.equals("/mem_info_idx.asp")) {
            for (JsonElement e : companies) {
                if (e.getAsJsonObject().get("DR_IDX").getAsString().equals(query.get("idx"))) {
                    answer.add(e);
                }
            }
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void bus(HttpExchange exchange) throws IOException {
        // apiposition.jsp returns every position whatever the routecode, and apiroutelist.jsp
        // lists all routes. Any other unknown name leaves data empty, so the reply still has
        // status 200 with totalCount 0.
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        String routeCode = query(exchange).get("routecode");
        JsonArray data = new JsonArray();
        if (name.equals("apiposition.jsp")) {
            data = busApi.getAsJsonArray("positions");
        } else {
            for (JsonElement e : busApi.getAsJsonArray("routes")) {
                JsonObject route = e.getAsJsonObject();
                String code = route.get("route_code").getAsString();
                if (name.equals("apiroutelist.jsp")) {
                    data.add(pick(route, "route_code", "route_name", "route_comment", "route_group_number"));
                } else if (code.equals(routeCode) && name.equals("apirouteschedule.jsp")) {
                    data.add(pick(route, "route_code", "route_name", "route_comment", "tablet_id", "start_tm", "status", "end_tm"));
                } else if (code.equals(routeCode) && name.equals("apiroutestation.jsp")) {
                    int order = 0;
                    for (JsonElement s : route.getAsJsonArray("stations")) {
                        JsonArray station = s.getAsJsonArray();
                        JsonObject row = pick(route, "route_code", "route_name", "route_comment");
                        // route_order and seq count from 1 in the order of the JSON arrays and are
                        // sent as strings, so the first station gets "1".
                        row.addProperty("route_order", String.valueOf(++order));
                        row.add("station_name", station.get(0));
                        row.add("station_number", station.get(1));
                        row.add("station_latitude", station.get(2));
                        row.add("station_longitude", station.get(3));
                        data.add(row);
                    }
                } else if (code.equals(routeCode) && name.equals("apiroutepolyline.jsp")) {
                    int seq = 0;
                    for (JsonElement p : route.getAsJsonArray("polyline")) {
                        JsonObject row = pick(route, "route_code", "route_name", "route_comment");
                        row.addProperty("seq", String.valueOf(++seq));
                        row.add("route_latitude", p.getAsJsonArray().get(0));
                        row.add("route_longitude", p.getAsJsonArray().get(1));
                        data.add(row);
                    }
                }
            }
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("totalCount", data.size());
        msg.addProperty("responseCode", 200);
        msg.addProperty("responseMessage", "OK");
        msg.addProperty("target", name);
        JsonObject result = new JsonObject();
        result.add("data", data);
        JsonObject answer = new JsonObject();
        answer.add("msg", msg);
        answer.add("result", result);
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject row = new JsonObject();
        for (String key : keys) {
            row.add(key, from.get(key));
        }
        return row;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
