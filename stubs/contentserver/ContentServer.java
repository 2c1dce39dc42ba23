// Stand-in for the content server that the catalogues (filters, overlays, backgrounds, stickers)
// are downloaded from: a small static file server on this machine. It serves the files under a
// root folder (stubs/content holds plain placeholder pictures) by their path, and answers 404 for
// anything else. Run it with `java stubs/contentserver/ContentServer.java [port] [root]`
// (default 8089, the port of the shipped catalogue JSON); tests start their own on a free port.
package contentserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ContentServer implements AutoCloseable {
    private final ServerSocket serverSocket;
    private final File root;

    /** Starts serving root on the loopback address; port 0 takes a free one. */
    public ContentServer(int port, File root) throws IOException {
        this.root = root.getCanonicalFile();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "ContentServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The address the catalogue URLs start with, e.g. http://127.0.0.1:8089/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                answer(socket);
            } catch (IOException e) {
                // A closed server or a dropped connection; the loop checks which.
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // Headers are not needed.
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        File file = parts.length > 1 ? new File(root, parts[1].split("\\?")[0]).getCanonicalFile() : null;
        OutputStream out = socket.getOutputStream();
        if (file == null || !file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            String type = file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(parts[0])) out.write(body);
        }
        out.flush();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File root = new File(args.length > 1 ? args[1] : "stubs/content");
        ContentServer server = new ContentServer(port, root);
        System.out.println("Serving " + root + " at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
