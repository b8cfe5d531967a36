package com.welveza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the firmware update's servers, which command the watches they serve and are not rebuilt: the
 * device-management server and the download server, over HTTP on 127.0.0.1 (a free port). The management server
 * takes one SyncML DM 1.2 package in WBXML and answers with one: to a watch of the offered model that runs another
 * version, the FUMO nodes of the package (its URL here, version, size, MD5 and description, and the install terms
 * the test or example gives: force flag, most times put off); to any other, none. It
 * keeps the result codes reported with a generic alert (1226). The download server serves the package, from the
 * byte a "Range: bytes=N-" asks for. The package is the test's or the example's.
 */
public class FotaServer {
    private static final String[] TAGS = {"Add", "Alert", "Archive", "Atomic", "Chal", "Cmd", "CmdID", "CmdRef",
            "Copy", "Cred", "Data", "Delete", "Exec", "Final", "Get", "Item", "Lang", "LocName", "LocURI", "Map",
            "MapItem", "Meta", "MsgID", "MsgRef", "NoResp", "NoResults", "Put", "Replace", "RespURI", "Results",
            "Search", "Sequence", "SessionID", "SftDel", "Source", "SourceRef", "Status", "Sync", "SyncBody",
            "SyncHdr", "SyncML", "Target", "TargetRef", "", "VerDTD", "VerProto"};

    private final HttpServer server;
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private volatile String model;
    private volatile String version;
    private volatile String description;
    private volatile byte[] pkg;
    private volatile String force;
    private volatile String postponeMaxCount;
    private volatile boolean opaque;

    private FotaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dm", this::session);
        server.createContext("/package", this::download);
        server.start();
    }

    public static FotaServer start() throws IOException {
        return new FotaServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** The management server's URL, for the profile the client uses. */
    public String getDmUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dm";
    }

    /** Offers this package, as this version, to watches of this model. */
    public void offer(String model, String version, String description, byte[] pkg) {
        this.model = model;
        this.version = version;
        this.description = description;
        this.pkg = pkg;
    }

    /** Adds install terms to the offer: the force flag ("1" forces the install) and how many times the install may
     *  be put off; null leaves one out. */
    public void terms(String force, String postponeMaxCount) {
        this.force = force;
        this.postponeMaxCount = postponeMaxCount;
    }

    /** Sends the offer's Data as WBXML opaque data, as some servers do, instead of inline strings. */
    public void opaque(boolean opaque) {
        this.opaque = opaque;
    }

    /** The result codes reported so far. */
    public List<String> getReports() {
        return reports;
    }

    /** The Range headers the downloads asked with (null for none). */
    public List<String> getRanges() {
        return ranges;
    }

    private void session(HttpExchange exchange) throws IOException {
        Map<String, String> items = new HashMap<>();
        String alert = parse(readAll(exchange.getRequestBody()), items);
        Map<String, String> answer = new HashMap<>();
        byte[] offered = pkg;
        if ("1226".equals(alert)) {
            reports.add(items.get("./FUMO/DownloadAndUpdate"));
        } else if (offered != null && model.equals(items.get("./DevInfo/Mod"))
                && !version.equals(items.get("./DevDetail/FwV"))) {
            answer.put("./FUMO/DownloadAndUpdate/PkgURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/package");
            answer.put("./FUMO/PkgVersion", version);
            answer.put("./FUMO/Ext/PkgSize", String.valueOf(offered.length));
            answer.put("./FUMO/Ext/PkgHash", md5(offered));
            answer.put("./FUMO/Ext/PkgDesc", description);
            if (force != null) {
                answer.put("./FUMO/Ext/Force", force);
            }
            if (postponeMaxCount != null) {
                answer.put("./FUMO/Ext/PostponeMaxCount", postponeMaxCount);
            }
        }
        byte[] reply = message(answer, opaque);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.syncml.dm+wbxml");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] offered = pkg;
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range);
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        if (offered == null || from >= offered.length) {
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (offered.length - 1) + "/" + offered.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, offered.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(offered, from, offered.length - from);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts each Item's Data under its LocURI, and gives the Alert's Data. */
    private static String parse(byte[] wbxml, Map<String, String> items) {
        Deque<String> tags = new ArrayDeque<>();
        String alert = null;
        String locUri = null;
        int i = 1;
        for (int field = 0; field < 3; field++) {
            int value = 0;
            while ((wbxml[i] & 0x80) != 0) {
                value = (value << 7) | (wbxml[i++] & 0x7F);
            }
            value = (value << 7) | wbxml[i++];
            if (field == 2) {
                i += value;
            }
        }
        while (i < wbxml.length) {
            int token = wbxml[i++] & 0xFF;
            if (token == 0x00) {
                i++;
            } else if (token == 0x01) {
                tags.pop();
            } else if (token == 0x03) {
                int end = i;
                while (wbxml[end] != 0) {
                    end++;
                }
                String text = new String(wbxml, i, end - i, StandardCharsets.UTF_8);
                i = end + 1;
                String tag = tags.pop();
                String parent = tags.peek();
                if ("LocURI".equals(tag)) {
                    locUri = text;
                } else if ("Data".equals(tag) && "Item".equals(parent)) {
                    items.put(locUri, text);
                } else if ("Data".equals(tag) && "Alert".equals(parent)) {
                    alert = text;
                }
                tags.push(tag);
            } else if ((token & 0x40) != 0) {
                tags.push(TAGS[(token & 0x3F) - 5]);
            }
        }
        return alert;
    }

    /** A reply package: a Replace with these items as Targets, when there are any. */
    private static byte[] message(Map<String, String> items, boolean opaque) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, (byte) 0xA4, 0x01, 0x6A, 0x00}, 0, 5);
        open(out, "SyncML");
        open(out, "SyncHdr");
        text(out, "VerDTD", "1.2");
        text(out, "VerProto", "DM/1.2");
        text(out, "MsgID", "1");
        out.write(0x01);
        open(out, "SyncBody");
        if (!items.isEmpty()) {
            open(out, "Replace");
            text(out, "CmdID", "1");
            for (Map.Entry<String, String> item : items.entrySet()) {
                open(out, "Item");
                open(out, "Target");
                text(out, "LocURI", item.getKey());
                out.write(0x01);
                if (opaque) {
                    opaque(out, "Data", item.getValue() != null ? item.getValue() : "");
                } else {
                    text(out, "Data", item.getValue() != null ? item.getValue() : "");
                }
                out.write(0x01);
            }
            out.write(0x01);
        }
        out.write(token("Final"));
        out.write(0x01);
        out.write(0x01);
        return out.toByteArray();
    }

    private static int token(String tag) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                return i + 5;
            }
        }
        throw new IllegalArgumentException(tag);
    }

    private static void open(ByteArrayOutputStream out, String tag) {
        out.write(0x40 | token(tag));
    }

    private static void text(ByteArrayOutputStream out, String tag, String text) {
        open(out, tag);
        out.write(0x03);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        out.write(0x00);
        out.write(0x01);
    }

    /** The tag with opaque content: 0xC3, the length as a WBXML multi-byte integer, the bytes. */
    private static void opaque(ByteArrayOutputStream out, String tag, String text) {
        open(out, tag);
        out.write(0xC3);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int shift = 28; shift > 0; shift -= 7) {
            if (bytes.length >> shift != 0) {
                out.write(0x80 | (bytes.length >> shift) & 0x7F);
            }
        }
        out.write(bytes.length & 0x7F);
        out.write(bytes, 0, bytes.length);
        out.write(0x01);
    }
}
