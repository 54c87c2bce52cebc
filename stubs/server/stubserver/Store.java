// Part of the stub server (the small working replacement for the shop's server): the server's in-memory state: table name -> rows.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();

    public static Store seeded() {
        Store s = new Store();
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                List<JsonObject> rows = s.table(e.getKey());
                for (JsonElement row : (JsonArray) e.getValue()) {
                    rows.add(row.getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubserver/seed.json", e);
        }
        for (JsonObject u : s.table("users")) {
            u.addProperty("token", token(u));
        }
        return s;
    }

    static String token(JsonObject u) {
        return "tk" + u.get("id").getAsInt() + "x" + Integer.toHexString((str(u, "phone") + str(u, "pw")).hashCode());
    }

    static String str(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static double num(JsonObject row, String field) {
        try {
            return Double.parseDouble(str(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds delta to a money field of row, kept to the cent. */
    static void add(JsonObject row, String field, double delta) {
        row.addProperty(field, Math.round((num(row, field) + delta) * 100) / 100.0);
    }

    /** A new row holding the named fields of row (missing ones left out). */
    static JsonObject pick(JsonObject row, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            if (row.has(f)) {
                out.add(f, row.get(f));
            }
        }
        return out;
    }

    /** The rows of table whose field equals value, newest first by the time field (if given). */
    List<JsonObject> rows(String table, String field, String value, String time) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (str(row, field).equals(value)) {
                out.add(row);
            }
        }
        if (time != null) {
            out.sort((a, b) -> Long.compare(b.get(time).getAsLong(), a.get(time).getAsLong()));
        }
        return out;
    }

    /** Writes a balance movement of user u: type "0" money in, "1" money out. */
    void flow(JsonObject u, String content, double money, String type, String source) {
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId("money_flows"));
        f.addProperty("uid", u.get("id").getAsInt());
        f.addProperty("content", content);
        f.addProperty("money", money);
        f.addProperty("type", type);
        f.addProperty("source", source);
        f.addProperty("create_date", now());
        table("money_flows").add(f);
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            JsonElement v = row.get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    public synchronized int nextId(String table) {
        int max = 0;
        for (JsonObject row : table(table)) {
            JsonElement v = row.get("id");
            if (v != null && !v.isJsonNull()) {
                max = Math.max(max, v.getAsInt());
            }
        }
        return max + 1;
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
