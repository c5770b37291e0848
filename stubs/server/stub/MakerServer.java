/*
 * Stand-in for the maker's app and mail servers, which can't be had here; test classpath only.
 * Tests start it on 127.0.0.1:443 over TLS with the key in stubs/server/stand-in.p12 (the test JVM's
 * default key and trust store), and stubs/hosts sends the servers' hostnames there. For any host:
 *   POST /m/mail/send.ncn           multipart from, to, title, contents, src, file: "sends" the mail
 *                                   by writing it as an RFC 822 message into the outbox folder
 *   POST /app/init.ncn              the version the server was started with
 *   POST /app/pic/recency/list.ncn  form field seq: the wallpapers of stubs/wallpapers.json above it,
 *                                   newest first
 *   anything else                   404
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import jakarta.activation.DataHandler;
import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class MakerServer {
    private final HttpServer server;
    private final String version;
    private final File outbox;

    /** Starts the server on 127.0.0.1:port over TLS; mails go to outbox, one .eml file each. */
    public MakerServer(int port, String version, File outbox) throws IOException, GeneralSecurityException {
        this.version = version;
        this.outbox = outbox;
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server = https;
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean post = "POST".equals(exchange.getRequestMethod());
            JSONObject answer;
            if (post && path.equals("/m/mail/send.ncn")) {
                answer = sendMail(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (post && path.equals("/app/init.ncn")) {
                answer = new JSONObject().put("rtncode", "00").put("version", new JSONObject().put("ver", version));
            } else if (post && path.equals("/app/pic/recency/list.ncn")) {
                answer = wallpapers(Integer.parseInt(form(new String(body, StandardCharsets.UTF_8)).get("seq")));
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private JSONObject sendMail(String contentType, byte[] body) throws Exception {
        MimeMultipart form = new MimeMultipart(new ByteArrayDataSource(body, contentType));
        Map<String, String> fields = new HashMap<>();
        BodyPart file = null;
        for (int i = 0; i < form.getCount(); i++) {
            BodyPart part = form.getBodyPart(i);
            String name = new ContentDisposition(part.getHeader("Content-Disposition")[0]).getParameter("name");
            if ("file".equals(name)) {
                file = part;
            } else {
                fields.put(name, new String(part.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        String to = fields.get("to");
        if (to == null || to.isEmpty()) {
            return new JSONObject().put("rtncode", "01").put("rtnmsg", "no recipient");
        }

        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        String from = fields.get("from");
        if (from != null && !from.isEmpty()) {
            message.setFrom(new InternetAddress(from));
        }
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(fields.get("title"), "UTF-8");
        String contents = fields.containsKey("contents") ? fields.get("contents") : "";
        if (file == null) {
            message.setText(contents, "UTF-8");
        } else {
            MimeBodyPart text = new MimeBodyPart();
            text.setText(contents, "UTF-8");
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(file.getInputStream().readAllBytes(), "application/octet-stream")));
            attachment.setFileName(file.getFileName());
            message.setContent(new MimeMultipart(text, attachment));
        }
        message.saveChanges();
        outbox.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(outbox, System.nanoTime() + ".eml"))) {
            message.writeTo(out);
        }

        JSONObject answer = new JSONObject().put("rtncode", "00").put("rtnmsg", "sent");
        if (file != null) {
            answer.put("src", fields.get("src") + "/" + file.getFileName());
        }
        return answer;
    }

    private static JSONObject wallpapers(int seq) throws Exception {
        JSONArray all = new JSONObject(new String(Files.readAllBytes(new File("stubs/wallpapers.json").toPath()), StandardCharsets.UTF_8)).getJSONArray("list");
        List<JSONObject> newer = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("seq") > seq) {
                newer.add(all.getJSONObject(i));
            }
        }
        newer.sort(Comparator.comparingInt((JSONObject item) -> item.optInt("seq")).reversed());
        return new JSONObject().put("rtncode", "00").put("list", new JSONArray(newer));
    }
}
