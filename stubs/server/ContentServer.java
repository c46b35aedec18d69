/*
 * Stand-in for the app's content server, which can't be had here: serves the files of a folder
 * over http and https on one port, with the self-signed certificate for localhost in
 * localhost.p12 (password "localhost"), which the app's JVM trusts.
 * Run: java stubs/server/ContentServer.java FOLDER PORT stubs/server/localhost.p12
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ContentServer {
    private static final char[] PASSWORD = "localhost".toCharArray();

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]).toAbsolutePath().normalize();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[2])) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        SSLSocketFactory tlsSockets = tls.getSocketFactory();
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[1]))) {
            System.out.println("Serving " + root + " on port " + args[1]);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> answer(socket, root, tlsSockets)).start();
            }
        }
    }

    /** A first byte of 0x16 starts a TLS handshake; anything else is plain HTTP. */
    private static void answer(Socket socket, Path root, SSLSocketFactory tlsSockets) {
        try (Socket plain = socket) {
            InputStream in = new BufferedInputStream(plain.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            Socket connection = plain;
            if (first == 0x16) {
                connection = tlsSockets.createSocket(plain, in, true);
                in = connection.getInputStream();
            }
            try (Socket open = connection) {
                serve(in, open.getOutputStream(), root, connection == plain ? "http" : "https");
            }
        } catch (IOException e) {
            System.err.println("Connection failed: " + e);
        }
    }

    /** Logs each request with its status and scheme, then answers it. */
    private static void serve(InputStream in, OutputStream out, Path root, String scheme) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        String requestLine = reader.readLine();
        if (requestLine == null) {
            return; // a connection that only checks the port
        }
        for (String header = reader.readLine(); header != null && !header.isEmpty(); header = reader.readLine()) {
            // headers are not needed
        }
        String[] parts = requestLine.split(" ");
        String path = parts.length > 1 ? parts[1].split("\\?")[0] : "/";
        Path file = root.resolve(path.substring(1)).normalize();
        boolean found = file.startsWith(root) && Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes(StandardCharsets.UTF_8);
        String type = !found || file.toString().endsWith(".txt") ? "text/plain; charset=utf-8"
                : Files.probeContentType(file);
        if (type == null) {
            type = "application/octet-stream";
        }
        String head = (found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        System.out.println(requestLine + " " + (found ? 200 : 404) + " " + scheme);
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
