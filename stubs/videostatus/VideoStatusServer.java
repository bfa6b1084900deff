/*
 * Stand-in for the video-status server, which can't be had here. Start it with a folder and a port:
 *   java stubs/videostatus/VideoStatusServer.java <folder> <port>
 * A POST (form fields package and password) answers {"data":{"posts":[{"file_name":"<URL>"}]}}
 * with the .mp4 files in <folder>/<package>/; a GET serves the files of the folder, so each
 * video's thumbnail is <folder>/<package>/thumbs/<name>.png.
 */
package videostatus;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class VideoStatusServer {
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            if ("POST".equals(exchange.getRequestMethod())) {
                String packageName = "";
                for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    if (field.startsWith("package=")) {
                        packageName = URLDecoder.decode(field.substring(8), StandardCharsets.UTF_8);
                    }
                }
                String[] names = new File(folder, packageName).list((dir, name) -> name.endsWith(".mp4"));
                StringBuilder posts = new StringBuilder();
                if (names != null) {
                    Arrays.sort(names);
                    for (String name : names) {
                        posts.append(posts.length() == 0 ? "" : ",").append("{\"file_name\":\"http://")
                                .append(exchange.getRequestHeaders().getFirst("Host")).append('/')
                                .append(packageName).append('/').append(name).append("\"}");
                    }
                }
                body = ("{\"data\":{\"posts\":[" + posts + "]}}").getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                body = Files.readAllBytes(file.toPath());
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Video-status server on http://127.0.0.1:" + args[1] + "/ serving " + args[0]);
    }
}
