package com.samsung.android.hostmanager.br;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud backup server, on 127.0.0.1, for the tests: it keeps the files uploaded
 * to it and the backup items a phone sets, makes a phone's backup of the items it commits, and
 * answers the list, restore and download calls from what was committed. A call without an access
 * token is refused as the server refuses a bad one (rcode 19008).
 */
public class CloudStandIn {
    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JSONObject> items = new HashMap<>();
    private final Map<String, JSONObject> backups = new HashMap<>();
    public int downloads;

    public CloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/backup/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                answer(exchange, 500, "{\"rcode\":500,\"rmsg\":\"" + e + "\"}");
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String phone = query.get("device_id");
        if (query.get("access_token") == null || query.get("access_token").isEmpty()) {
            answer(exchange, 401, "{\"rcode\":19008,\"rmsg\":\"invalid access token\"}");
            return;
        }
        switch (exchange.getRequestURI().getPath()) {
            case "/backup/v1/list/gear": {
                JSONArray list = new JSONArray();
                for (String device : backups.keySet()) {
                    list.put(new JSONObject().put("device_id", device));
                }
                answer(exchange, 200, new JSONObject().put("list", list).toString());
                break;
            }
            case "/backup/v1/upload": {
                String id = "file" + (files.size() + 1);
                files.put(id, body);
                String hash = new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(body)).toString(16);
                JSONObject file = new JSONObject().put("file_id", id).put("hash", hash);
                answer(exchange, 200, new JSONObject().put("file_list", new JSONArray().put(file)).toString());
                break;
            }
            case "/backup/v1/set/gear/items": {
                JSONArray list = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("list");
                JSONArray set = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    items.put(phone + "/" + item.getString("id") + "/" + item.getLong("ts"), item);
                    set.put(new JSONObject().put("id", item.getString("id")).put("ts", item.getLong("ts")));
                }
                answer(exchange, 200, new JSONObject().put("list", set).toString());
                break;
            }
            case "/backup/v2/commit/gear": {
                JSONObject backup = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONArray list = backup.getJSONArray("item_list");
                JSONArray kept = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = items.get(phone + "/" + list.getJSONObject(i).getString("id") + "/"
                            + list.getJSONObject(i).getLong("ts"));
                    if (item != null) {
                        kept.put(item);
                    }
                }
                backups.put(phone, backup.put("item_list", kept));
                answer(exchange, 200, "{}");
                break;
            }
            case "/backup/v1/restore/gear": {
                JSONObject backup = backups.get(query.get("restore_device_id"));
                answer(exchange, backup == null ? 404 : 200,
                        backup == null ? "{\"rcode\":404,\"rmsg\":\"no backup\"}" : backup.toString());
                break;
            }
            case "/backup/v1/download": {
                byte[] file = files.get(query.get("file_id"));
                if (file == null) {
                    answer(exchange, 404, "{\"rcode\":404,\"rmsg\":\"no file\"}");
                } else {
                    downloads++;
                    exchange.sendResponseHeaders(200, file.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(file);
                    }
                }
                break;
            }
            default:
                answer(exchange, 404, "{\"rcode\":404,\"rmsg\":\"unknown call\"}");
        }
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
