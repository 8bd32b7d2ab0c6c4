// Stand-in for Flickr's REST API and photo host (the real service can't be had here): a small HTTP
// server on loopback that serves a folder of photosets, one folder per set (its name is the set
// id), each photo titled by its file name without the extension. It answers
// flickr.photosets.getList and flickr.photosets.getPhotos (paged, with url_o and its size) as
// jsonFlickrApi(...), and the photo files at the links that the app's native library builds.
package flickr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public final class FlickrServer {
    private static final String FARM = "1";

    private final HttpServer server;
    private final Map<String, List<Photo>> sets = new LinkedHashMap<>();
    private final Map<String, Photo> photos = new HashMap<>();

    private static final class Photo {
        String id, secret, server, title, extension;
        int width, height;
        File file;
    }

    /** Serves the photosets of the folder on a free loopback port. */
    public FlickrServer(File folder) throws IOException {
        File[] setFolders = folder.listFiles(File::isDirectory);
        Arrays.sort(setFolders);
        for (File setFolder : setFolders) {
            List<Photo> list = new ArrayList<>();
            File[] files = setFolder.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                Photo photo = read(setFolder.getName(), file);
                list.add(photo);
                photos.put(photo.id, photo);
            }
            sets.put(setFolder.getName(), list);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Photo files come from the same host as the REST calls, unlike Flickr, which serves them
        // from separate image hosts.
        server.createContext("/services/rest/", this::rest);
        server.createContext("/", this::photoFile);
        server.start();
    }

    /** The base link to give the app as the system property "flickr.url". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Photo read(String setId, File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        BufferedImage image = ImageIO.read(file);
        Photo photo = new Photo();
        CRC32 crc = new CRC32();
        crc.update((setId + "/" + file.getName()).getBytes(StandardCharsets.UTF_8));
        // The id is a CRC of the set and file name and the secret is a prefix of the file's MD5,
        // where Flickr assigns both; the server is the set id's last four characters.
        photo.id = String.valueOf(crc.getValue());
        photo.secret = md5(bytes).substring(0, 10);
        photo.server = setId.substring(setId.length() - 4);
        String name = file.getName();
        photo.title = name.substring(0, name.lastIndexOf('.'));
        photo.extension = name.substring(name.lastIndexOf('.') + 1);
        photo.width = image.getWidth();
        photo.height = image.getHeight();
        photo.file = file;
        return photo;
    }

    private void rest(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String method = query.get("method");
        String json;
        if ("flickr.photosets.getList".equals(method)) {
            json = getList();
        } else if ("flickr.photosets.getPhotos".equals(method)) {
            json = getPhotos(query);
        } else {
            json = fail(112, "Method \"" + method + "\" not found");
        }
        // Every answer is wrapped in jsonFlickrApi(...) whatever the format and nojsoncallback
        // parameters say, while Flickr sends bare JSON when nojsoncallback=1.
        send(exchange, 200, "text/javascript", ("jsonFlickrApi(" + json + ")").getBytes(StandardCharsets.UTF_8));
    }

    private String getList() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<Photo>> set : sets.entrySet()) {
            if (sb.length() > 0) sb.append(',');
            // Each set's title is its id and its description is empty, where Flickr returns the
            // owner's own.
            sb.append("{\"id\":").append(quote(set.getKey()))
                    .append(",\"photos\":").append(set.getValue().size())
                    .append(",\"title\":{\"_content\":").append(quote(set.getKey()))
                    .append("},\"description\":{\"_content\":\"\"}}");
        }
        return "{\"photosets\":{\"page\":1,\"pages\":1,\"perpage\":" + sets.size() + ",\"total\":" + sets.size()
                + ",\"photoset\":[" + sb + "]},\"stat\":\"ok\"}";
    }

    private String getPhotos(Map<String, String> query) {
        String setId = query.get("photoset_id");
        List<Photo> list = sets.get(setId);
        if (list == null) return fail(1, "Photoset not found");
        int page = Math.max(1, number(query.get("page"), 1));
        int perPage = Math.min(500, Math.max(1, number(query.get("per_page"), 500)));
        int pages = Math.max(1, (list.size() + perPage - 1) / perPage);
        StringBuilder sb = new StringBuilder();
        for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) {
            Photo p = list.get(i);
            if (sb.length() > 0) sb.append(',');
            sb.append("{\"id\":").append(quote(p.id))
                    .append(",\"secret\":").append(quote(p.secret))
                    .append(",\"server\":").append(quote(p.server))
                    .append(",\"farm\":").append(FARM)
                    .append(",\"title\":").append(quote(p.title))
                    .append(",\"url_o\":").append(quote(url() + "/" + p.server + "/" + p.id + "_" + p.secret + "_o." + p.extension))
                    .append(",\"width_o\":").append(quote(String.valueOf(p.width)))
                    .append(",\"height_o\":").append(quote(String.valueOf(p.height)))
                    .append('}');
        }
        return "{\"photoset\":{\"id\":" + quote(setId) + ",\"page\":" + page + ",\"per_page\":" + perPage
                + ",\"perpage\":" + perPage + ",\"pages\":" + pages + ",\"total\":" + list.size()
                + ",\"photo\":[" + sb + "]},\"stat\":\"ok\"}";
    }

    /** GET /{server}/{id}_{secret}_{size}.{extension}: the photo's file (every size is the original). */
    private void photoFile(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String[] parts = path.length == 3 ? path[2].split("[_.]") : new String[0];
        Photo photo = parts.length == 4 ? photos.get(parts[0]) : null;
        if (photo == null || !photo.server.equals(path[1]) || !photo.secret.equals(parts[1])) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/" + (photo.extension.equals("jpg") ? "jpeg" : photo.extension),
                Files.readAllBytes(photo.file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String fail(int code, String message) {
        return "{\"stat\":\"fail\",\"code\":" + code + ",\"message\":" + quote(message) + "}";
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
