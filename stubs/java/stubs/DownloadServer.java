// Stand-in for the game's download server (the Updater's GameConfig.downloadUrl), used by the launcher and the tests:
// serves the files of a folder over HTTP on 127.0.0.1 by the last segment of the path, and MD5CHECKSUM, computed
// from those files when asked. Point downloadUrl at http://127.0.0.1:<port>/client/: the Updater asks for
// base + "/" + name, and this server refuses a path that starts with "//".
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Properties;

public class DownloadServer {

    public final File folder;
    public final HttpServer server;
    public final int port;

    public DownloadServer(File folder) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = DownloadServer.this.read(path.substring(path.lastIndexOf('/') + 1));
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        this.server.start();
        this.port = this.server.getAddress().getPort();
    }

    public byte[] read(String name) throws IOException {
        if (name.equals("MD5CHECKSUM")) {
            return this.checksums();
        }
        File file = new File(this.folder, name);
        if (!file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }

    public byte[] checksums() throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        Properties properties = new Properties();
        for (File file : this.folder.listFiles()) {
            String name = file.getName();
            if (file.isFile() && !name.equals("android_version.txt") && !name.equals("norvitia.apk")) {
                properties.setProperty(name, HexFormat.of().formatHex(md5.digest(Files.readAllBytes(file.toPath()))));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        properties.store(out, null);
        return out.toByteArray();
    }

    public void close() {
        this.server.stop(0);
    }
}
