// Stand-in for Google Drive's upload server: takes the Drive client's resumable file uploads on 127.0.0.1.
package com.google.drive;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Answers POST upload/drive/v3/files?uploadType=resumable (the file's JSON metadata) with a Location
 * to PUT the file's bytes to, then stores those bytes under the file's name in its folder and
 * answers with the created file's JSON, which carries a new id.
 */
public class DriveServer {
    private static final String UPLOAD_PATH = "upload/drive/v3/files";

    private final java.io.File folder;
    private final HttpServer server;
    private final Map<String, File> pendingUploads = new ConcurrentHashMap<>();

    public DriveServer(java.io.File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/" + UPLOAD_PATH, this::upload);
        server.start();
    }

    /** The root URL to give the Drive client. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * No Authorization header is checked, unlike Drive, which rejects uploads without a valid
     * OAuth token.
     */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        byte[] body;
        try (InputStream in = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String method = exchange.getRequestMethod();
        String uploadId = query.get("upload_id");
        if ("POST".equals(method) && "resumable".equals(query.get("uploadType")) && uploadId == null) {
            File metadata = GsonFactory.getDefaultInstance()
                    .fromString(new String(body, StandardCharsets.UTF_8), File.class);
            uploadId = UUID.randomUUID().toString();
            pendingUploads.put(uploadId, metadata);
            exchange.getResponseHeaders().add("Location",
                    getRootUrl() + UPLOAD_PATH + "?uploadType=resumable&upload_id=" + uploadId);
            exchange.sendResponseHeaders(200, -1);
        } else if ("PUT".equals(method) && uploadId != null && pendingUploads.containsKey(uploadId)) {
            File file = pendingUploads.remove(uploadId).setId(UUID.randomUUID().toString());
            // Files are keyed by name alone, so a same-named upload overwrites the earlier one;
            // Drive keeps both under separate ids.
            Files.write(new java.io.File(folder, file.getName()).toPath(), body);
            byte[] answer = GsonFactory.getDefaultInstance().toString(file).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
