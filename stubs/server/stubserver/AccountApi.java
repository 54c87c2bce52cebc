// Part of the stub server (the small working replacement for the shop's server): user and account paths.
package stubserver;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

/**
 * Registers the account handlers on the shared path-to-Route map. Each handler reads parameters
 * from the Req, reads and changes rows held by r.store, and either answers a Reply or throws a
 * Refusal whose text becomes the message. Users rows are the hub: login, reg and backPw all end in
 * the same login helper, which answers TOKEN, id and a cart total. getCode must run before reg or
 * backPw for the same phone, because checkCode compares CODE with the row getCode left in codes.
 * upload and uploadCertify both store pictures through save.
 */
final class AccountApi {
    /**
     * One generator shared by all calls, used only for the six-digit codes in getCode.
     */
    private static final Random RANDOM = new Random();

    static void register(Map<String, Route> routes) {
        routes.put("/v1/user/login.htm", AccountApi::login);
        // TYPE is "3" when a users row already has this phone and "0" otherwise, so the client can
        // tell login from registration.
        routes.put("/v1/user/judge.htm", r -> Reply.msg("查询成功")
                .with("TYPE", r.store.find("users", "phone", r.need("PHONE")) != null ? "3" : "0"));
        routes.put("/v1/user/getCode.htm", AccountApi::getCode);
        routes.put("/v1/user/reg.htm", AccountApi::reg);
        routes.put("/v1/user/backPw.htm", AccountApi::backPw);
        routes.put("/v3/user/pushMsg.htm", AccountApi::pushMsg);
        // The field list passed to Store.pick leaves out pw, token, icode and inviter, so those
        // values of the row are never answered here.
        routes.put("/v1/user/showInfo.htm", r -> Reply.ok("获取成功", Store.pick(r.user(), "id", "phone", "realname",
                "nickname", "photo", "sex", "birthday", "idcard", "iscertify", "user_rank", "user_money", "integral",
                "frozen_money", "love_coupons", "address_id", "introduction")));
        routes.put("/v1/user/modifyINfo.htm", AccountApi::modifyInfo);
        routes.put("/v1/user/upload.htm", AccountApi::upload);
        routes.put("/v3/user/uploadCertify.htm", AccountApi::uploadCertify);
        routes.put("/v1/user/suggest.htm", AccountApi::suggest);
        routes.put("/v2/user/downloadUrl.htm", AccountApi::downloadUrl);
    }

    /**
     * Stores the value from Store.token on the user row, then sums goods_num over every carts row
     * of this uid. Each goods_num is cut to int before adding: carts with 2 and 3 answer total 5.
     */
    private static JsonObject login(JsonObject u, Store store) {
        u.addProperty("token", Store.token(u));
        int total = 0;
        for (JsonObject c : store.rows("carts", "uid", Store.str(u, "id"), null)) {
            total += (int) Store.num(c, "goods_num");
        }
        JsonObject o = new JsonObject();
        o.addProperty("TOKEN", Store.str(u, "token"));
        o.addProperty("id", u.get("id").getAsInt());
        o.addProperty("total", total);
        return o;
    }

    /**
     * An unknown phone and a wrong password give the same refusal. PW is compared as a plain
     * string with the stored pw.
     */
    private static Reply login(Req r) throws Refusal {
        JsonObject u = r.store.find("users", "phone", r.need("PHONE"));
        if (u == null || !Store.str(u, "pw").equals(r.need("PW"))) {
            throw new Refusal("手机号或密码错误");
        }
        return Reply.ok("登录成功", login(u, r.store));
    }

    private static Reply getCode(Req r) throws Refusal {
        String phone = r.need("PHONE");
        // 100000 + nextInt(900000) lies in 100000..999999, so the code always has six digits.
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        // There is one codes row per phone, and a later request overwrites its code. Only the
        // latest code then passes checkCode.
        JsonObject c = r.store.find("codes", "phone", phone);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("phone", phone);
            r.store.table("codes").add(c);
        }
        c.addProperty("code", code);
        c.addProperty("create_date", Store.now());
        JsonObject data = new JsonObject();
        data.addProperty("PHONE", phone);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return Reply.ok("验证码已发送", o);
    }

    /** The code sent to this phone by getCode must come back with the request. */
    private static void checkCode(Req r, String phone) throws Refusal {
        JsonObject c = r.store.find("codes", "phone", phone);
        // CODE is read with get and trimmed before the compare, so surrounding spaces from the
        // client still match.
        if (c == null || !Store.str(c, "code").equals(r.get("CODE").trim())) {
            throw new Refusal("验证码错误");
        }
    }

    private static Reply reg(Req r) throws Refusal {
        String phone = r.need("PHONE");
        String name = r.need("NAME");
        String pw = r.need("PW");
        // The duplicate-phone check runs before checkCode, so an existing phone is refused
        // whatever code is sent.
        if (r.store.find("users", "phone", phone) != null) {
            throw new Refusal("该用户已存在");
        }
        checkCode(r, phone);
        int inviter = 0;
        // A non-empty ICODE is matched first against icode, then as a user id. If neither matches,
        // registration is refused. An empty ICODE leaves inviter at 0.
        String icode = r.get("ICODE").trim();
        if (!icode.isEmpty()) {
            JsonObject by = r.store.find("users", "icode", icode);
            if (by == null) {
                by = r.store.find("users", "id", icode);
            }
            if (by == null) {
                throw new Refusal("邀请码不存在");
            }
            inviter = by.get("id").getAsInt();
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", r.store.nextId("users"));
        u.addProperty("phone", phone);
        u.addProperty("pw", pw);
        u.addProperty("user_name", name);
        u.addProperty("realname", name);
        u.addProperty("nickname", name);
        u.addProperty("photo", "");
        u.addProperty("sex", "0");
        u.addProperty("birthday", 0L);
        u.addProperty("idcard", "");
        u.addProperty("iscertify", "0");
        u.addProperty("user_rank", "0");
        for (String f : new String[] {"user_money", "integral", "frozen_money", "love_coupons"}) {
            u.addProperty(f, 0.0);
        }
        u.addProperty("address_id", "");
        u.addProperty("introduction", "");
        u.addProperty("reg_time", Store.now());
        // A new user's icode is its phone, so later registrations can name this user by phone or
        // by id.
        u.addProperty("icode", phone);
        u.addProperty("inviter", inviter);
        r.store.table("users").add(u);
        // The new row is added before login runs, so the answer carries the same TOKEN and id a
        // later login would.
        return Reply.ok("注册成功", login(u, r.store));
    }

    private static Reply backPw(Req r) throws Refusal {
        JsonObject u = r.store.find("users", "phone", r.need("PHONE"));
        if (u == null) {
            throw new Refusal("该用户不存在");
        }
        checkCode(r, Store.str(u, "phone"));
        // The new PW is stored only after checkCode passes, and the reply logs the user in at
        // once.
        u.addProperty("pw", r.need("PW"));
        return Reply.ok("重置密码成功", login(u, r.store));
    }

    private static Reply pushMsg(Req r) throws Refusal {
        // UID must name a user. Each uid keeps one devices row, whose keys are the parameter names
        // lowercased: CHANNEL_ID becomes channel_id. A later call overwrites the row's fields.
        if (r.store.find("users", "id", r.need("UID")) == null) {
            throw new Refusal("该用户不存在");
        }
        JsonObject d = r.store.find("devices", "uid", r.get("UID"));
        if (d == null) {
            d = new JsonObject();
            d.addProperty("uid", r.get("UID"));
            r.store.table("devices").add(d);
        }
        for (String k : new String[] {"CHANNEL_ID", "DEVICE_TYPE", "VERSION", "LOGIN_ID", "MESSAGE_TYPE"}) {
            d.addProperty(k.toLowerCase(), r.get(k));
        }
        return Reply.text("绑定成功", "绑定成功");
    }

    private static Reply modifyInfo(Req r) throws Refusal {
        JsonObject u = r.user();
        String field = r.need("FIELD");
        String value = r.get("VALUE");
        // Only birthday, sex and photo can change; any other FIELD is refused. birthday is parsed
        // as yyyy-MM-dd in the default time zone and kept as epoch milliseconds. For example,
        // "2000-01-01" becomes the milliseconds at local midnight.
        if (field.equals("birthday")) {
            try {
                u.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd").parse(value).getTime());
            } catch (ParseException e) {
                throw new Refusal("日期格式错误");
            }
        } else if (field.equals("sex") || field.equals("photo")) {
            // sex and photo read VALUE again with need rather than the value taken with get.
            u.addProperty(field, r.need("VALUE"));
        } else {
            throw new Refusal("不能修改" + field);
        }
        return Reply.msg("修改成功");
    }

    /** Keeps a Base64 picture as a file served under /upload/; answers its path. */
    static String save(Req r, String folder, String base64) throws Refusal {
        byte[] bytes;
        try {
            // The MIME decoder skips line breaks and other non-Base64 characters. Input that
            // decodes to no bytes is refused like input that is not Base64 at all.
            bytes = Base64.getMimeDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            throw new Refusal("图片格式错误");
        }
        if (bytes.length == 0) {
            throw new Refusal("图片格式错误");
        }
        // The path is built from the UID parameter and a files id. With folder head and UID 7, it
        // reads /upload/head/7_ followed by that id and .jpg.
        String path = "/upload/" + folder + "/" + r.get("UID") + "_" + r.store.nextId("files") + ".jpg";
        JsonObject f = new JsonObject();
        f.addProperty("id", r.store.nextId("files"));
        f.addProperty("path", path);
        f.addProperty("uid", r.get("UID"));
        // The bytes are kept re-encoded with the plain encoder, so the stored data has no line
        // breaks.
        f.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        r.store.table("files").add(f);
        return path;
    }

    private static Reply upload(Req r) throws Refusal {
        // The result is unused. The call comes before save, so any Refusal it raises stops the
        // request before a file row is added.
        r.user();
        JsonObject o = new JsonObject();
        o.addProperty("PATH", save(r, "head", r.need("IMAGE")));
        return Reply.ok("上传成功", o);
    }

    private static Reply uploadCertify(Req r) throws Refusal {
        JsonObject u = r.user();
        // "2" means certified and ends the request here. A new upload sets "1", which keeps the
        // user waiting for review.
        if (Store.str(u, "iscertify").equals("2")) {
            return Reply.msg("您已通过实名认证");
        }
        // The two pictures come in one IMAGE joined by the full-width "。". "AAA。BBB" gives front
        // AAA and back BBB. One part, three parts, a blank part or a literal "null" part is
        // refused.
        String[] parts = r.need("IMAGE").split("。");
        if (parts.length != 2 || parts[0].trim().isEmpty() || parts[1].trim().isEmpty()
                || parts[0].equals("null") || parts[1].equals("null")) {
            throw new Refusal("请上传身份证正反面照片");
        }
        u.addProperty("idcard_front", save(r, "idcard", parts[0]));
        u.addProperty("idcard_back", save(r, "idcard", parts[1]));
        u.addProperty("iscertify", "1");
        return Reply.msg("上传成功，请等待审核");
    }

    private static Reply suggest(Req r) throws Refusal {
        JsonObject u = r.user();
        JsonObject f = new JsonObject();
        // Each suggestion is a new feedback row, tied to the user's id rather than the UID
        // parameter.
        f.addProperty("id", r.store.nextId("feedback"));
        f.addProperty("uid", u.get("id").getAsInt());
        f.addProperty("sug", r.need("SUG"));
        f.addProperty("create_date", Store.now());
        r.store.table("feedback").add(f);
        return Reply.text("提交成功，感谢您的反馈", "提交成功");
    }

    private static Reply downloadUrl(Req r) throws Refusal {
        // An empty TYPE means type "1". Only version and downloadurl of the matched row are
        // answered.
        JsonObject v = r.store.find("versions", "type", r.get("TYPE").isEmpty() ? "1" : r.get("TYPE"));
        if (v == null) {
            throw new Refusal("暂无版本信息");
        }
        return Reply.ok("获取成功", Store.pick(v, "version", "downloadurl"));
    }
}
