// Stand-in for the bundle update server, which cannot be had: a small HTTP server bound to 127.0.0.1
// over a folder of releases (one sub-folder per version, each with index.bundle and assets.zip).
// A POST of the update form is answered from its newest release and the client's fields; total.zip
// and patch.zip (bsdiff patches from the client's release, made with jbsdiff) are served from it.
// Run by itself: java updateserver.UpdateServer <releases dir> <port> [--unavailable]
package updateserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;

public class UpdateServer {
    private static final String BUNDLE = "index.bundle";
    private static final String ASSETS = "assets.zip";
    private final File mReleases;
    private final boolean mUnavailable;
    private final HttpServer mServer;
    private final Map<String, byte[]> mDownloads = new ConcurrentHashMap<>();

    public UpdateServer(File releases, int port, boolean unavailable) throws IOException {
        mReleases = releases;
        mUnavailable = unavailable;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(new File(args[0]), Integer.parseInt(args[1]),
                args.length > 2 && "--unavailable".equals(args[2]));
        server.start();
        System.out.println("update server on " + server.getUrl());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body;
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, Object> answer = mUnavailable ? new HashMap<>() : check(readForm(exchange));
                answer.put("retCode", mUnavailable ? 999999 : 0);
                body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            } else {
                body = mDownloads.get(exchange.getRequestURI().getPath());
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The answer's retData for the client's fields, from the newest release. */
    private Map<String, Object> check(Map<String, String> form) throws Exception {
        File[] releases = mReleases.listFiles(File::isDirectory);
        File newest = Arrays.stream(releases).max(Comparator.comparing(File::getName, UpdateServer::compareVersions)).get();
        String bundleMD5 = md5(new File(newest, BUNDLE));
        String assetMD5 = md5(new File(newest, ASSETS));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("canUpdate", !(bundleMD5.equals(form.get("bundleMD5")) && assetMD5.equals(form.get("assetMD5"))));
        data.put("canUpdateResV", newest.getName());
        data.put("bundleMD5", bundleMD5);
        data.put("assetMD5", assetMD5);
        byte[] total = zip("bulkRes", read(newest, BUNDLE), read(newest, ASSETS));
        data.put("resUrl", publish("/total/" + newest.getName() + ".zip", total));
        data.put("resMD5", md5Hex(total));
        for (File release : releases) {
            if (release != newest && md5(new File(release, BUNDLE)).equals(form.get("bundleMD5"))
                    && md5(new File(release, ASSETS)).equals(form.get("assetMD5"))) {
                String pkg = release.getName() + "_" + newest.getName();
                byte[] patch = zip(pkg, diff(read(release, BUNDLE), read(newest, BUNDLE)), diff(read(release, ASSETS), read(newest, ASSETS)));
                data.put("patchPkg", pkg);
                data.put("patchUrl", publish("/patch/" + pkg + ".zip", patch));
                data.put("patchFullMD5", md5Hex(patch));
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("retData", data);
        return answer;
    }

    private String publish(String path, byte[] content) {
        mDownloads.put(path, content);
        return getUrl() + path.substring(1);
    }

    private static byte[] read(File dir, String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    private static String md5(File file) throws IOException {
        return md5Hex(Files.readAllBytes(file.toPath()));
    }

    private static String md5Hex(byte[] bytes) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] diff(byte[] from, byte[] to) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Diff.diff(from, to, out);
        return out.toByteArray();
    }

    /** A zip of dir/index.bundle(.patch) and dir/assets.zip(.patch), with fixed times so its MD5 is stable. */
    private static byte[] zip(String dir, byte[] bundle, byte[] assets) throws IOException {
        String suffix = dir.equals("bulkRes") ? "" : ".patch";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Object[] entry : new Object[][]{{BUNDLE, bundle}, {ASSETS, assets}}) {
                ZipEntry zipEntry = new ZipEntry(dir + "/" + entry[0] + suffix);
                zipEntry.setTime(0);
                zip.putNextEntry(zipEntry);
                zip.write((byte[]) entry[1]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? Integer.parseInt(as[i]) : 0, y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }
}
