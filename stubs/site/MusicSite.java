/*
 * Stand-in for the two music sites that the app names (mp3skull.com and mp3.zing.vn), which are
 * gone. It serves the songs of a catalog folder, files named "Singer - Title.mp3", on port 80 of
 * this machine; stubs/hosts points both names at it. Run alone: java stubs/site/MusicSite.java
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicSite {
    private static final String SEARCH = "/mp3/";
    private static final String API = "/api/search";
    private static final String REDIRECT = "/download/vip/song/";
    private static final String FILES = "/files/";

    private final File[] catalog;

    public MusicSite(File folder) {
        catalog = folder.listFiles();
        Arrays.sort(catalog);
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/catalog"));
    }

    /** Serves the catalog on port 80; a stand-in already serving there is left as it is. */
    public static void start(File folder) throws IOException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            MusicSite site = new MusicSite(folder);
            server.createContext("/", exchange -> {
                try {
                    site.handle(exchange);
                } finally {
                    exchange.close();
                }
            });
            server.start();
        } catch (BindException alreadyServing) {
        }
    }

    private static String song(File file) {
        return file.getName().replaceFirst("\\.mp3$", "");
    }

    private List<Integer> find(String keyword) {
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < catalog.length; i++) {
            if (song(catalog[i]).toLowerCase().contains(keyword.trim().toLowerCase())) {
                found.add(i);
            }
        }
        return found;
    }

    private static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.startsWith(SEARCH) && path.endsWith(".html")) {
            StringBuilder page = new StringBuilder("<html><body>");
            for (int i : find(path.substring(SEARCH.length(), path.length() - 5))) {
                String[] parts = song(catalog[i]).split(" - ", 2);
                String link = host + FILES + catalog[i].getName().replace(" ", "%20");
                page.append("<div id=\"song_html\"><div>").append(i + 1)
                        .append("</div><div><div><b>").append(parts[0]).append(" - ")
                        .append(parts[1]).append(" mp3</b></div></div><div>128 kbps</div>")
                        .append("<div><div><a href=\"").append(link)
                        .append("\">Download</a></div></div></div>");
            }
            send(exchange, 200, "text/html", page.append("</body></html>").toString());
        } else if (path.equals(API)) {
            String query = exchange.getRequestURI().getRawQuery();
            String keyword = URLDecoder.decode(query.replaceFirst("^.*?q=", "").replaceFirst("&.*$",
                    ""), StandardCharsets.UTF_8);
            List<String> songs = new ArrayList<>();
            for (int i : find(keyword)) {
                String[] parts = song(catalog[i]).split(" - ", 2);
                songs.add("{\"name\":" + json(parts[1]) + ",\"artist\":" + json(parts[0])
                        + ",\"id\":\"" + i + "\"}");
            }
            send(exchange, 200, "application/json", songs.isEmpty() ? "{\"data\":[]}"
                    : "{\"data\":[{\"song\":[" + String.join(",", songs) + "]}]}");
        } else if (path.startsWith(REDIRECT) && path.endsWith(".html")) {
            int id = Integer.parseInt(path.substring(REDIRECT.length(), path.length() - 5));
            exchange.getResponseHeaders().set("Location", host + FILES + catalog[id].getName());
            exchange.sendResponseHeaders(302, -1);
        } else if (path.startsWith(FILES) && new File(catalog[0].getParentFile(),
                path.substring(FILES.length())).isFile()) {
            sendFile(exchange, new File(catalog[0].getParentFile(), path.substring(FILES.length())));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The whole file, or with "Range: bytes=a-b" (b may be left out) those bytes only, as 206. */
    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            from = Long.parseLong(bounds[0].trim());
            if (!bounds[1].trim().isEmpty()) {
                to = Math.min(to, Long.parseLong(bounds[1].trim()));
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(code, to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            OutputStream out = exchange.getResponseBody();
            for (long left = to - from + 1; left > 0; ) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }
}
