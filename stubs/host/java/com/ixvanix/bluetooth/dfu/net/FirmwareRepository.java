/*
 * Answers the updaters' requests from the files that put and putVersions write under the folder,
 * so a test can fill the folder before or while the server runs. The constructor blocks in start,
 * retrying the bind every 200 ms for up to two minutes, and stop(0) frees the port for the next
 * run. handle checks a Qiniu token's signature before its expiry, so a bad signature gives 401
 * even when e has passed. A file that is asked for but absent gives 404.
 */
package com.ixvanix.bluetooth.dfu.net;

import android.content.Context;

import com.ixvanix.bluetooth.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the firmware repositories the library's dfu.net updaters read (the real ones
 * can't be had). It serves a version file and firmware files from a folder of its own, laid out
 * as {@code <folder>/<model>/<file>}, on the host and port of the setting
 * {@code dfu_aws_repository_url}, and answers both kinds of request:
 * <ul>
 * <li>AWS: {@code /ping?timestamp=}, {@code /<dfu_aws_debug_url>/<model>/<file>} (the version
 * file with {@code ?timestamp=}); a timestamp is the request's expiry (Unix seconds).</li>
 * <li>Qiniu private download: {@code /<model>/<file>?e=&token=}; the token must be
 * {@code accessKey:urlsafe_base64(hmac_sha1(secretKey, "http://host/<model>/<file>?e=<e>"))} with
 * the keys of the settings dfu_qiniu_access_key / dfu_qiniu_secret_key, and e not past.</li>
 * </ul>
 * While another run holds the port, start waits for it.
 */
public class FirmwareRepository {

    private final File mFolder;
    private final String mAwsPath;
    private final String mAccessKey;
    private final String mSecretKey;
    private HttpServer mServer;

    public FirmwareRepository(Context context, File folder) {
        mFolder = folder;
        mAwsPath = context.getString(R.string.dfu_aws_debug_url);
        mAccessKey = context.getString(R.string.dfu_qiniu_access_key);
        mSecretKey = context.getString(R.string.dfu_qiniu_secret_key);
        URI uri = URI.create(context.getString(R.string.dfu_aws_repository_url));
        start(new InetSocketAddress(uri.getHost(), uri.getPort()));
    }

    /** Writes a model's version file: a JSON list of version names, newest first. */
    public void putVersions(String model, String... versions) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String v : versions) {
            json.append(json.length() > 1 ? "," : "").append('"').append(v).append('"');
        }
        put(model, "version.json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    public void put(String model, String file, byte[] data) throws IOException {
        File dir = new File(mFolder, model);
        dir.mkdirs();
        Files.write(new File(dir, file).toPath(), data);
    }

    private void start(InetSocketAddress address) {
        for (long until = System.currentTimeMillis() + 120_000; ; ) {
            try {
                mServer = HttpServer.create(address, 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > until) throw new IllegalStateException(e);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        int status;
        File file = null;
        if (query.containsKey("token")) {
            String signed = "http://" + exchange.getRequestHeaders().getFirst("Host") + path + "?e=" + query.get("e");
            if (!query.get("token").equals(mAccessKey + ":" + sign(signed))) {
                status = 401;
            } else if (Long.parseLong(query.get("e")) < now) {
                status = 403;
            } else {
                file = new File(mFolder, path);
                status = 200;
            }
        } else if (query.containsKey("timestamp") && Long.parseLong(query.get("timestamp")) < now) {
            status = 403;
        } else if (path.equals("/ping")) {
            status = query.containsKey("timestamp") ? 200 : 400;
        } else if (path.startsWith("/" + mAwsPath + "/")) {
            file = new File(mFolder, path.substring(mAwsPath.length() + 1));
            status = file.getName().endsWith(".json") && !query.containsKey("timestamp") ? 400 : 200;
        } else {
            status = 404;
        }
        byte[] body = new byte[0];
        if (status == 200 && file != null) {
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().add("Content-Type",
                        file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(mSecretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
