// Part of the stub server (the small working replacement for the shop's server): the envelope {RESULTCODE, RESON, RESULT, ...} of one answer.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class Reply {
    static final Gson GSON = new Gson();
    final JsonObject body = new JsonObject();
    String html;

    private Reply(String code, String reson) {
        body.addProperty("RESULTCODE", code);
        body.addProperty("RESON", reson);
    }

    public static Reply ok(String reson, Object result) {
        Reply r = new Reply("200", reson);
        r.body.add("RESULT", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        return r;
    }

    public static Reply msg(String reson) {
        return new Reply("200", reson);
    }

    public static Reply text(String reson, String s) {
        Reply r = new Reply("200", reson);
        r.body.add("RESULT", new JsonPrimitive(GSON.toJson(s)));
        return r;
    }

    /** A web page instead of the envelope (the invite link is opened in a browser). */
    public static Reply html(String page) {
        Reply r = new Reply("200", "");
        r.html = page;
        return r;
    }

    static Reply refused(Refusal e) {
        return new Reply(e.code, e.getMessage());
    }

    public Reply with(String key, Object value) {
        body.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return this;
    }
}
