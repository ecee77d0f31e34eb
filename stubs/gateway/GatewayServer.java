/*
 * Stand-in for the anti-addiction gateway server (the real one can't be had). It needs the JDK
 * alone and listens on 127.0.0.1:
 *
 *     java stubs/gateway/GatewayServer.java [port, 8090] [settings, stubs/gateway/gateway.properties]
 *
 * It serves the four paths the library calls: health/config/get (the config from the settings),
 * health/certification/set and health/certification/get (certifications kept by open_id in
 * memory) and pay/api/getUserMonAmount (this month's payments from the payments file).
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GatewayServer {

    private final Properties settings;
    private final Path folder;
    private final Map<String, String> certifications = new ConcurrentHashMap<>();
    private HttpServer server;

    /** folder: where the settings' payments_file is looked up. */
    public GatewayServer(Properties settings, Path folder) {
        this.settings = settings;
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/gateway/gateway.properties").toAbsolutePath();
        new GatewayServer(loadSettings(file), file.getParent()).start(port);
        System.out.println("gateway stand-in listening on http://127.0.0.1:" + port + "/");
    }

    public static Properties loadSettings(Path file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int code = 200;
        String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/health/config/get":
                answer = reply(0, "success", config());
                break;
            case "/health/certification/set":
                answer = certify(params);
                break;
            case "/health/certification/get":
                String data = certifications.get(String.valueOf(params.get("open_id")));
                answer = data == null ? reply(1, "未实名认证", "{}") : reply(0, "success", data);
                break;
            case "/pay/api/getUserMonAmount":
                answer = reply(0, "success", "{\"month_pay_amount\":"
                        + monthAmount(params.get("open_id"), params.get("player_id")) + "}");
                break;
            default:
                code = 404;
                answer = reply(404, "not found", "{}");
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String config() {
        ZonedDateTime today = LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault());
        long start = today.plusHours(number("window_start_hour")).toEpochSecond();
        long end = today.plusHours(number("window_end_hour")).toEpochSecond();
        StringBuilder pay = new StringBuilder();
        for (String tier : settings.getProperty("pay_section").split(";")) {
            String[] parts = tier.trim().split("[-:]");
            pay.append(pay.length() == 0 ? "" : ",")
                    .append("{\"section\":[").append(parts[0]).append(',').append(parts[1]).append("],")
                    .append("\"every_time\":").append(parts[2]).append(",\"every_month\":").append(parts[3])
                    .append(texts("every_time_msg", "every_month_msg", "disabled_msg")).append('}');
        }
        return "{\"is_anti_addiction\":" + number("is_anti_addiction")
                + ",\"is_real_name\":" + number("is_real_name")
                + ",\"is_pay_limit\":" + number("is_pay_limit")
                + ",\"current_time\":" + System.currentTimeMillis() / 1000
                + ",\"age_section\":[" + settings.getProperty("age_section") + "]"
                + ",\"game_duration\":" + number("game_duration")
                + ",\"game_section\":[" + start + "," + end + "]"
                + ",\"pay_section\":[" + pay + "]"
                + texts("game_duration_msg", "game_section_msg", "age_limit_msg", "login_limit_msg", "pay_limit_msg")
                + "}";
    }

    private String certify(Map<String, String> params) {
        boolean byBirthday = "2".equals(params.get("type"));
        int age;
        try {
            age = byBirthday ? Period.between(LocalDate.parse(decrypt(params.get("birthday_encrypted"))),
                    LocalDate.now()).getYears() : Integer.parseInt(String.valueOf(params.get("age")));
        } catch (RuntimeException e) {
            return reply(1, byBirthday ? "birthday_encrypted 无法解密" : "age 无法识别", "{}");
        }
        String openId = String.valueOf(params.get("open_id"));
        List<String> whiteList = Arrays.asList(settings.getProperty("white_list", "").split(","));
        String data = "{\"age\":" + age + ",\"is_adult\":" + (age >= 18 ? 1 : 0)
                + ",\"is_white_list\":" + (whiteList.contains(openId) ? 1 : 0)
                + ",\"is_age_limit\":" + (age < number("min_age") ? 1 : 0) + "}";
        certifications.put(openId, data);
        return reply(0, "success", data);
    }

    private long monthAmount(String openId, String playerId) throws IOException {
        String month = YearMonth.now().toString();
        long sum = 0;
        for (String line : Files.readAllLines(folder.resolve(settings.getProperty("payments_file")))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 4 && !line.startsWith("#") && parts[0].equals(openId)
                    && parts[1].equals(playerId) && parts[2].startsWith(month)) {
                sum += Long.parseLong(parts[3]);
            }
        }
        return sum;
    }

    /** The birthday as FYAESUtil encrypts it with the app key, or null. */
    private String decrypt(String encrypted) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(settings.getProperty("app_key").getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private long number(String key) {
        return Long.parseLong(settings.getProperty(key).trim());
    }

    private String texts(String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(",\"").append(key).append("\":").append(quote(settings.getProperty(key, "")));
        }
        return text.toString();
    }

    private static String reply(int status, String message, String data) {
        return "{\"status\":" + status + ",\"message\":" + quote(message) + ",\"data\":" + data + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
