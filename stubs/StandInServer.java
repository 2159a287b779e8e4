/*
 * A stand-in for the app's sign-in and registration server, not that server: a small HTTP server on
 * the JDK's com.sun.net.httpserver that keeps accounts, sessions (by the cookie SID), picture codes,
 * SMS codes and tokens in memory and computes every answer ({"code","msg","data"}) from the request.
 * SMS codes are "sent" by printing them; tests read them, and the picture codes, from this object.
 * Start it alone with `java stubs/StandInServer.java [port]` (port 8686 by default, HttpUtil.SERVER).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class StandInServer {
    public static final int DEFAULT_PORT = 8686;
    private static final String PICTURE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static class Account {
        final String mobile;
        String passwd;
        Map<String, String> record;

        Account(String mobile, String passwd) {
            this.mobile = mobile;
            this.passwd = passwd;
        }
    }

    private static class Session {
        String pictureCode;
        String userCode;
    }

    private final HttpServer server;
    private final Random random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private volatile String lastPictureCode;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("StandInServer listening on port " + port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last "sent" to mobile. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public String lastPictureCode() {
        return lastPictureCode;
    }

    /** The real-name record stored by ZC for userCode, or null. */
    public Map<String, String> record(String userCode) {
        Account account = accounts.get(userCode);
        return account == null ? null : account.record;
    }

    /** Creates an account; false when the name is taken. */
    public boolean createAccount(String userCode, String mobile, String passwd) {
        return accounts.putIfAbsent(userCode, new Account(mobile, passwd)) == null;
    }

    /** A new token for the right pair, else null. */
    public String login(String userCode, String passwd) {
        Account account = accounts.get(userCode);
        return account != null && account.passwd.equals(passwd) ? newToken(userCode) : null;
    }

    private String newToken(String userCode) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, userCode);
        return token;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Session session = session(exchange);
        String path = exchange.getRequestURI().getPath();
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "tpyzm":
                session.pictureCode = randomCode(PICTURE_CHARS, 4);
                lastPictureCode = session.pictureCode;
                send(exchange, "image/png", picture(session.pictureCode));
                return;
            case "nameExist":
                boolean nameTaken = accounts.containsKey(params.getOrDefault("userCode", ""));
                reply(exchange, "1", nameTaken ? "用户名已存在" : "用户名可用", str(nameTaken ? "1" : "0"));
                return;
            case "exist":
                boolean mobileTaken = findByMobile(params.get("mobile")) != null;
                reply(exchange, "1", mobileTaken ? "手机号已注册" : "手机号可用", str(mobileTaken ? "1" : "0"));
                return;
            case "mesCode":
                if (session.pictureCode == null || !session.pictureCode.equalsIgnoreCase(params.get("tupianyzm"))) {
                    reply(exchange, "0", "图片验证码错误", null);
                    return;
                }
                String sms = randomCode("0123456789", 6);
                smsCodes.put(params.get("mobile"), sms);
                System.out.println("SMS to " + params.get("mobile") + ": " + sms);
                reply(exchange, "1", "验证码已发送", str(""));
                return;
            case "yzm":
                String mobile = params.get("mobile");
                if (mobile == null || !params.getOrDefault("smsCode", "").equals(smsCodes.get(mobile))) {
                    reply(exchange, "0", "短信验证码错误", null);
                } else if (!createAccount(params.getOrDefault("userCode", ""), mobile, decode(params.get("passwd")))) {
                    reply(exchange, "0", "用户名已存在", null);
                } else {
                    smsCodes.remove(mobile);
                    session.userCode = params.get("userCode");
                    reply(exchange, "1", "注册成功", str(""));
                }
                return;
            case "zc":
                String owner = tokens.getOrDefault(params.getOrDefault("token", ""), session.userCode == null ? "" : session.userCode);
                Account account = accounts.get(owner);
                if (account == null) {
                    reply(exchange, "0", "请先登录", null);
                    return;
                }
                Map<String, String> record = new HashMap<>();
                for (String key : new String[]{"userName", "idCard", "certype", "gender", "age", "email"}) {
                    if (params.containsKey(key)) {
                        record.put(key, params.get(key));
                    }
                }
                account.record = record;
                reply(exchange, "1", "提交成功", str(""));
                return;
            case "login":
                String token = login(params.getOrDefault("userCode", ""), decode(params.get("passwd")));
                if (token == null) {
                    reply(exchange, "0", "用户名或密码错误", null);
                } else {
                    reply(exchange, "1", "登录成功", "{\"token\":" + str(token) + "}");
                }
                return;
            case "loginCheck":
                String user = tokens.remove(params.getOrDefault("ltoken", ""));
                if (user == null) {
                    reply(exchange, "0", "登录已失效，请重新登录", null);
                } else {
                    reply(exchange, "1", "登录有效", "{\"token\":" + str(newToken(user)) + "}");
                }
                return;
            case "mmcz":
                String userCode = params.get("userCode");
                Account target = userCode == null ? null : accounts.get(userCode);
                if (target == null || !userCode.equals(tokens.get(params.getOrDefault("token", "")))) {
                    reply(exchange, "0", "重置凭证无效", null);
                } else {
                    target.passwd = decode(params.get("password"));
                    reply(exchange, "1", "密码修改成功", str(""));
                }
                return;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
        }
    }

    private Account findByMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (account.mobile.equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    private Session session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("SID") && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        String id = randomCode(PICTURE_CHARS, 24);
        Session session = new Session();
        sessions.put(id, session);
        exchange.getResponseHeaders().add("Set-Cookie", "SID=" + id + "; Path=/");
        return session;
    }

    private String randomCode(String chars, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        return code.toString();
    }

    private static byte[] picture(String code) throws IOException {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(code, 16, 29);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Android's Base64 ends in a newline: the MIME decoder skips it. */
    private static String decode(String base64) {
        return base64 == null ? "" : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static String str(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, String code, String msg, String data) throws IOException {
        String json = "{\"code\":" + str(code) + ",\"msg\":" + str(msg) + ",\"data\":" + data + "}";
        send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
