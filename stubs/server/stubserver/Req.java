// Part of the stub server (the small working replacement for the shop's server): one request: its path, its form and query params, and the state.
package stubserver;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    public final String path;
    public final Store store;
    private final Map<String, String> params = new HashMap<>();

    Req(String path, Store store, String query, String body) {
        this.path = path;
        this.store = store;
        parse(query);
        parse(body);
    }

    private void parse(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public String get(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    public String need(String key) throws Refusal {
        String v = get(key);
        if (v.isEmpty()) {
            throw new Refusal("缺少参数" + key);
        }
        return v;
    }

    public int intOr(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public JsonObject user() throws Refusal {
        JsonObject u = store.find("users", "id", get("UID"));
        if (u == null || get("TOKEN").isEmpty() || !get("TOKEN").equals(Store.str(u, "token"))) {
            throw new Refusal("登录已失效，请重新登录");
        }
        return u;
    }

    public <T> List<T> page(List<T> all) {
        int per = Math.max(1, intOr("PERNUM", 20));
        int from = (Math.max(1, intOr("CURRENTPAGE", 1)) - 1) * per;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + per, all.size())));
    }
}
