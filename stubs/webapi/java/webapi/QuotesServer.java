/*
 * Stand-in for the quotes web API that the app reads at AppConfig.baseUrl (api.php, login.php,
 * upload_quotes.php). Not the real server: a small in-memory one over seed.json, on 127.0.0.1,
 * built on the JDK's HTTP server and Gson. Placeholder images are drawn here and served too.
 */
package webapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class QuotesServer {

    static class CategoryRow { int id; String name; String color; int image_quotes; }
    static class UserRow { int id; String name; String emailid; String googleUid; }
    public static class QuoteRow { public int id; public int cat_id; public String body; public String date; public int views; public String review; public int user_id; }
    static class ImageRow { int id; int cat_id; String file; }
    static class Seed { int upload_category; List<CategoryRow> categories; List<UserRow> users; List<QuoteRow> quotes; }

    private final Gson gson = new Gson();
    private final Seed data;
    private final List<ImageRow> images = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final HttpServer http;

    /** Starts a server with a fresh copy of the seed data on a free port of 127.0.0.1. */
    public static QuotesServer start() throws IOException {
        return new QuotesServer();
    }

    QuotesServer() throws IOException {
        data = gson.fromJson(new InputStreamReader(QuotesServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
        for (CategoryRow c : data.categories) {
            for (int i = 0; i < c.image_quotes; i++) {
                ImageRow row = new ImageRow();
                row.id = images.size() + 1;
                row.cat_id = c.id;
                images.add(row);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address to give AppConfig.baseUrl, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized QuoteRow quote(int id) {
        return data.quotes.stream().filter(q -> q.id == id).findFirst().orElse(null);
    }

    public synchronized List<QuoteRow> quotesOf(int userId) {
        return data.quotes.stream().filter(q -> q.user_id == userId).collect(Collectors.toList());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Object answer;
        if (path.endsWith("/api.php")) {
            answer = api(query, exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.endsWith("/login.php")) {
            answer = login(parseForm(new String(body, StandardCharsets.UTF_8)));
        } else if (path.endsWith("/upload_quotes.php")) {
            answer = uploadQuote(parseForm(new String(body, StandardCharsets.UTF_8)));
        } else if (path.startsWith("/images/")) {
            image(exchange, path.substring("/images/".length()));
            return;
        } else {
            answer = null;
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object api(Map<String, String> q, String contentType, byte[] body) {
        int page = intOf(q.get("page"), 1), count = intOf(q.get("count"), 40);
        if (q.containsKey("getAll")) {
            return page(approved(x -> true, NEWEST), page, count);
        } else if (q.containsKey("getAllDetails")) {
            return quotes(approved(x -> true, NEWEST));
        } else if (q.containsKey("getItem")) {
            int category = intOf(q.get("category"), 0);
            return quotes(approved(x -> x.cat_id == category, NEWEST));
        } else if (q.containsKey("getby")) {
            int category = intOf(q.get("category"), 0);
            return page(approved(x -> x.cat_id == category, NEWEST), page, count);
        } else if (q.containsKey("getImageQuotesby")) {
            return imagePage(intOf(q.get("category"), 0), page, count);
        } else if (q.containsKey("category")) {
            return categories(q.get("action"));
        } else if (q.containsKey("ViewedDetails")) {
            return quotes(approved(x -> true, MOST_VIEWED));
        } else if (q.containsKey("Viewed")) {
            return page(approved(x -> true, MOST_VIEWED), page, count);
        } else if (q.containsKey("update")) {
            QuoteRow row = quote(intOf(q.get("id"), 0));
            if (row == null) return status("Failed");
            row.views++;
            return status("OK");
        } else if (q.containsKey("search")) {
            String keyword = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
            List<QuoteRow> found = approved(x -> !keyword.isEmpty() && x.body.toLowerCase(Locale.ROOT).contains(keyword), NEWEST);
            return found.isEmpty() ? status("No Result") : quotes(found);
        } else if (q.containsKey("getAllByUser")) {
            int user = intOf(q.get("userid"), -1);
            List<QuoteRow> rows = data.quotes.stream().filter(x -> x.user_id == user && user > 0)
                    .sorted(NEWEST).collect(Collectors.toList());
            return page(rows, page, count);
        } else if (q.containsKey("uploadQuotesImage")) {
            return uploadImage(contentType, body);
        }
        return null;
    }

    private static final Comparator<QuoteRow> NEWEST =
            Comparator.comparing((QuoteRow x) -> x.date).thenComparingInt(x -> x.id).reversed();
    private static final Comparator<QuoteRow> MOST_VIEWED =
            Comparator.comparingInt((QuoteRow x) -> x.views).reversed().thenComparing(NEWEST);

    private List<QuoteRow> approved(Predicate<QuoteRow> filter, Comparator<QuoteRow> order) {
        return data.quotes.stream().filter(x -> "1".equals(x.review)).filter(filter)
                .sorted(order).collect(Collectors.toList());
    }

    private JsonArray page(List<QuoteRow> rows, int page, int count) {
        int from = (page - 1) * count;
        if (page < 1 || count < 1 || from >= rows.size()) return status("No Data");
        return quotes(rows.subList(from, Math.min(rows.size(), from + count)));
    }

    /** Element 0 the status, element 1 the quotes, as QuotesResponse reads them. */
    private JsonArray quotes(List<QuoteRow> rows) {
        JsonArray list = new JsonArray();
        for (QuoteRow row : rows) {
            CategoryRow c = category(row.cat_id);
            JsonObject o = new JsonObject();
            o.addProperty("id", row.id);
            o.addProperty("cat_id", row.cat_id);
            o.addProperty("cat_name", c.name);
            o.addProperty("cat_img", imageUrl("category_" + c.id + ".png"));
            o.addProperty("cat_color", c.color);
            o.addProperty("body", row.body);
            o.addProperty("date", row.date);
            o.addProperty("views", String.valueOf(row.views));
            o.addProperty("review", row.review);
            list.add(o);
        }
        return wrap("OK", "Quotes", list);
    }

    private JsonArray imagePage(int category, int page, int count) {
        List<ImageRow> rows = new ArrayList<>();
        for (ImageRow row : images) {
            if (category == 0 || row.cat_id == category) rows.add(row);
        }
        Collections.reverse(rows);
        int from = (page - 1) * count;
        if (page < 1 || count < 1 || from >= rows.size()) return status("No Data");
        JsonArray list = new JsonArray();
        for (ImageRow row : rows.subList(from, Math.min(rows.size(), from + count))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(row.id));
            o.addProperty("quote_image", imageUrl(row.file != null ? row.file : "quote_" + row.id + ".png"));
            o.addProperty("cat_name", row.cat_id == 0 ? "All" : category(row.cat_id).name);
            list.add(o);
        }
        return wrap("OK", "Quotes_Images", list);
    }

    private JsonArray categories(String action) {
        List<CategoryRow> rows = new ArrayList<>(data.categories);
        if ("rand() desc".equals(action)) {
            Collections.shuffle(rows);
        } else if ("id desc".equals(action)) {
            rows.sort(Comparator.comparingInt((CategoryRow c) -> c.id).reversed());
        }
        JsonArray list = new JsonArray();
        for (CategoryRow c : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("name", c.name);
            o.addProperty("image", imageUrl("category_" + c.id + ".png"));
            o.addProperty("color", c.color);
            o.addProperty("count", String.valueOf(approved(x -> x.cat_id == c.id, NEWEST).size()));
            list.add(o);
        }
        return list;
    }

    private Object login(Map<String, String> form) {
        String uid = form.get("googleUid"), email = form.get("emailid");
        JsonObject answer = new JsonObject();
        if (uid == null || uid.isEmpty() || email == null || email.isEmpty()) {
            answer.addProperty("IsSuccess", false);
            return answer;
        }
        UserRow user = data.users.stream().filter(u -> uid.equals(u.googleUid) || email.equals(u.emailid))
                .findFirst().orElse(null);
        if (user == null) {
            user = new UserRow();
            user.id = data.users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
            user.googleUid = uid;
            user.emailid = email;
            data.users.add(user);
        }
        user.name = form.get("name");
        answer.addProperty("IsSuccess", true);
        answer.addProperty("userid", String.valueOf(user.id));
        return answer;
    }

    private Object uploadQuote(Map<String, String> form) {
        int user = intOf(form.get("userid"), -1);
        String text = form.getOrDefault("quote_body", "").trim();
        boolean known = data.users.stream().anyMatch(u -> u.id == user);
        JsonObject answer = new JsonObject();
        answer.addProperty("IsSuccess", known && !text.isEmpty());
        if (known && !text.isEmpty()) {
            QuoteRow row = new QuoteRow();
            row.id = data.quotes.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            row.cat_id = data.upload_category;
            row.body = text;
            row.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            row.review = "0";
            row.user_id = user;
            data.quotes.add(row);
        }
        return answer;
    }

    /** Multipart: the image file, category_id and user_id; the image joins that category (0: none, listed with all). */
    private Object uploadImage(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at >= 0) {
            byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, boundary, start + boundary.length);
                if (headersEnd < 0 || next < 0) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                String name = attribute(headers, "name");
                if (name != null) {
                    byte[] content = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
                    System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                    parts.put(name, content);
                    fileNames.put(name, attribute(headers, "filename"));
                }
                start = next;
            }
        }
        int category = intOf(text(parts.get("category_id")), -1);
        String fileName = fileNames.values().stream().filter(n -> n != null).findFirst().orElse(null);
        JsonObject answer = new JsonObject();
        if (fileName == null || category != 0 && category(category) == null) {
            answer.addProperty("code", 400);
            return answer;
        }
        ImageRow row = new ImageRow();
        row.id = images.size() + 1;
        row.cat_id = category;
        row.file = "upload_" + row.id + fileName.substring(Math.max(0, fileName.lastIndexOf('.')));
        uploads.put(row.file, fileNames.entrySet().stream().filter(e -> e.getValue() != null)
                .map(e -> parts.get(e.getKey())).findFirst().get());
        images.add(row);
        answer.addProperty("code", 200);
        return answer;
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        if (bytes == null) {
            String[] parts = name.replace(".png", "").split("_");
            int id = parts.length == 2 ? intOf(parts[1], -1) : -1;
            CategoryRow c = "category".equals(parts[0]) ? category(id)
                    : "quote".equals(parts[0]) && id >= 1 && id <= images.size() ? category(images.get(id - 1).cat_id) : null;
            if (c != null) bytes = placeholder(Color.decode(c.color), "quote".equals(parts[0]) ? 400 : 120);
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (bytes != null) os.write(bytes);
        }
    }

    /** One solid square in the category's colour. */
    private static byte[] placeholder(Color color, int size) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String imageUrl(String file) {
        return baseUrl() + "images/" + file;
    }

    private CategoryRow category(int id) {
        return data.categories.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    private static JsonArray status(String status) {
        return wrap(status, "Quotes", new JsonArray());
    }

    private static JsonArray wrap(String status, String key, JsonArray list) {
        JsonObject head = new JsonObject(), rows = new JsonObject();
        head.addProperty("Status", status);
        rows.add(key, list);
        JsonArray answer = new JsonArray();
        answer.add(head);
        answer.add(rows);
        return answer;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8).trim();
    }

    private static int intOf(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
