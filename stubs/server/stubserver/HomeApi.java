// Part of the stub server (the small working replacement for the shop's server): home, merchants and stores, merchant coupons. Merchants and league stores are the rows of "shops".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Registers the home, merchant, store and coupon handlers. Rows of shops are answered in two
 * shapes: merchant rows built in merchants and shopsDetail, and store rows built by store, each
 * with a distance from the request's LAT and LON. Two order flows share order, amount and pay:
 * submitOrder then payMoney for serve_orders, and submitCouponOrder then payCoupon for
 * coupon_orders. A paid coupon order also raises the coupon's salenum and adds a user_coupons row.
 * Choosing Alipay only answers an order string and leaves the order unpaid. Paying from balance
 * lowers user_money and records the spend with Store.flow.
 */
final class HomeApi {
    static void register(Map<String, Route> routes) {
        routes.put("/v4/user/serveList.htm", r -> {
            JsonObject o = new JsonObject();
            // total counts every serves row, while data holds only the page that r.page picks.
            o.addProperty("total", r.store.table("serves").size());
            o.add("data", Reply.GSON.toJsonTree(r.page(r.store.table("serves"))));
            return Reply.ok("获取成功", o);
        });
        // A null serve id with an empty key matches every shop, so the main list is all shops,
        // nearest first.
        routes.put("/v4/user/mainShops.htm", r -> merchants(r, null, ""));
        routes.put("/v4/user/shopsList.htm", r -> merchants(r, r.need("SVID"), ""));
        routes.put("/v4/user/searchShops.htm", r -> merchants(r, null, r.need("KEY").trim()));
        routes.put("/v4/user/shopsDetail.htm", HomeApi::shopsDetail);
        routes.put("/v3/user/queryStores.htm", r -> {
            JsonArray data = new JsonArray();
            // Stores are the shops of serve id "1". The empty key lets all of them through before
            // paging.
            for (JsonObject s : r.page(near(r, "1", ""))) {
                data.add(store(r, s, "id", "storeimg", "storecode", "saletype", "storearea", "storename", "distance"));
            }
            return Reply.ok("获取成功", data("data", data));
        });
        routes.put("/v3/user/queryStoresDetail.htm", r -> {
            JsonArray data = new JsonArray();
            // Detail answers a one-element array that adds phone and telephone to the list fields.
            data.add(store(r, shop(r, "SID"), "id", "storeimg", "storecode", "saletype", "storearea", "storename",
                    "distance", "phone", "telephone"));
            return Reply.ok("获取成功", data("data", data));
        });
        routes.put("/v3/user/queryStoresGoodsList.htm", HomeApi::storeGoods);
        routes.put("/v4/user/submitOrder.htm", HomeApi::submitOrder);
        routes.put("/v4/user/payMoney.htm", HomeApi::payMoney);
        routes.put("/v4/user/serveOrder.htm", HomeApi::serveOrder);
        routes.put("/v5/user/couponList.htm", r -> {
            // The shop lookup only refuses an unknown SPID. Coupons are then taken by the SPID
            // string as sent.
            shop(r, "SPID");
            JsonArray data = new JsonArray();
            for (JsonObject c : r.store.rows("coupons", "spid", r.get("SPID"), null)) {
                data.add(Store.pick(c, "id", "couname", "ontime", "price", "salenum", "totalnum"));
            }
            return Reply.ok("获取成功", data("data", data));
        });
        routes.put("/v5/user/submitOrder.htm", HomeApi::submitCouponOrder);
        routes.put("/v5/user/payMoney.htm", HomeApi::payCoupon);
        routes.put("/v5/user/myDiscoupons.htm", HomeApi::myCoupons);
    }

    /**
     * Any list or object is turned into a JSON tree with the shared GSON and put under key.
     */
    static JsonObject data(String key, Object list) {
        JsonObject o = new JsonObject();
        o.add(key, Reply.GSON.toJsonTree(list));
        return o;
    }

    private static JsonObject shop(Req r, String key) throws Refusal {
        JsonObject s = r.store.find("shops", "id", r.need(key));
        if (s == null) {
            throw new Refusal("商户不存在");
        }
        return s;
    }

    /** Km from the LAT/LON sent to the shop, "" when no position came. */
    private static double km(Req r, JsonObject s) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(r.get("LAT")));
            double lat2 = Math.toRadians(Store.num(s, "lat"));
            double dLat = lat2 - lat1;
            double dLng = Math.toRadians(Store.num(s, "lng") - Double.parseDouble(r.get("LON")));
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            return 6371 * 2 * Math.asin(Math.sqrt(a));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String distance(Req r, JsonObject s) {
        double km = km(r, s);
        // -1 turns into "". Any other value is printed with two decimals, so 1.1119 becomes
        // "1.11".
        return km < 0 ? "" : String.format("%.2f", km);
    }

    /** Shops of one serve id (null: all) whose name, address or kind holds key, nearest first. */
    private static List<JsonObject> near(Req r, String svid, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : r.store.table("shops")) {
            // The key is a case-sensitive substring test on the joined name, address, saletype and
            // serve name. An empty key matches every shop.
            String text = Store.str(s, "name") + Store.str(s, "address") + Store.str(s, "saletype") + servename(r, s);
            if ((svid == null || Store.str(s, "serveid").equals(svid)) && text.contains(key)) {
                out.add(s);
            }
        }
        // List.sort is stable, so when no position came and every km is -1, shops keep their table
        // order. km is recomputed on each comparison.
        out.sort(Comparator.comparingDouble(s -> km(r, s)));
        return out;
    }

    private static String servename(Req r, JsonObject s) {
        // A shop whose serveid names no serves row gets an empty serve name.
        JsonObject sv = r.store.find("serves", "svid", Store.str(s, "serveid"));
        return sv == null ? "" : Store.str(sv, "servename");
    }

    private static Reply merchants(Req r, String svid, String key) {
        JsonArray data = new JsonArray();
        for (JsonObject s : r.page(near(r, svid, key))) {
            JsonObject m = new JsonObject();
            m.addProperty("spid", Store.str(s, "id"));
            // spid is answered as a string but serveid as a number.
            m.addProperty("serveid", s.get("serveid").getAsInt());
            m.addProperty("shopsname", Store.str(s, "name"));
            m.addProperty("img", Store.str(s, "img"));
            m.addProperty("address", Store.str(s, "address"));
            m.addProperty("servename", servename(r, s));
            m.addProperty("distance", distance(r, s));
            data.add(m);
        }
        return Reply.ok("获取成功", data("data", data));
    }

    private static Reply shopsDetail(Req r) throws Refusal {
        JsonObject s = shop(r, "SPID");
        JsonObject m = Store.pick(s, "introduce", "phone", "address", "content");
        m.addProperty("spid", Store.str(s, "id"));
        m.addProperty("shopsname", Store.str(s, "name"));
        m.addProperty("thumb", Store.str(s, "img"));
        m.addProperty("servename", servename(r, s));
        m.addProperty("distance", distance(r, s));
        JsonArray data = new JsonArray();
        data.add(m);
        return Reply.ok("获取成功", data("data", data));
    }

    /** A store in the names of the store classes. */
    private static JsonObject store(Req r, JsonObject s, String... fields) {
        // Builds every store field first, renaming name, img and address to the store names and
        // giving id as a string. It then keeps only the fields this caller asked for.
        JsonObject all = Store.pick(s, "id", "storecode", "saletype", "phone", "telephone");
        all.addProperty("id", Store.str(s, "id"));
        all.addProperty("storename", Store.str(s, "name"));
        all.addProperty("storeimg", Store.str(s, "img"));
        all.addProperty("storearea", Store.str(s, "address"));
        all.addProperty("distance", distance(r, s));
        return Store.pick(all, fields);
    }

    private static Reply storeGoods(Req r) throws Refusal {
        String sid = Store.str(shop(r, "SID"), "id");
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject g : r.store.rows("goods", "sid", sid, null)) {
            // Only goods whose prop is "2" belong in a store's list. Paging applies after this
            // filter.
            if (Store.str(g, "prop").equals("2")) {
                goods.add(Store.pick(g, "id", "goods_name", "goods_img", "goodssmall_img", "goods_standard", "goods_weight",
                        "shop_price", "market_price", "inventory", "voucher", "love_voucher"));
            }
        }
        return Reply.ok("获取成功", data("data", r.page(goods)));
    }

    private static String code(String prefix) {
        // The prefix, then Store.now(), then a random number from 100 to 999. Serve orders use S
        // and coupon orders use V.
        return prefix + Store.now() + (int) (Math.random() * 900 + 100);
    }

    private static JsonObject alipay(String ordercode, double amount, String subject) {
        JsonObject d = new JsonObject();
        // A positive amount gives the order string. Code S1, amount 12.5 and shop name N give
        // out_trade_no=S1&total_amount=12.5&subject=N. A zero amount gives "", which is what the
        // balance paths answer.
        d.addProperty("alipay", amount > 0 ? "out_trade_no=" + ordercode + "&total_amount=" + amount + "&subject=" + subject : "");
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }

    private static JsonObject order(Req r, String table, JsonObject u) throws Refusal {
        // serve_orders keys on order_sn and order_status, and coupon_orders on ordercode and
        // status. Another user's order is refused like a missing one. Any status other than "0"
        // counts as already paid.
        String field = table.equals("serve_orders") ? "order_sn" : "ordercode";
        JsonObject o = r.store.find(table, field, r.need("ORDERCODE"));
        if (o == null || !Store.str(o, "uid").equals(Store.str(u, "id"))) {
            throw new Refusal("订单不存在");
        }
        if (!Store.str(o, table.equals("serve_orders") ? "order_status" : "status").equals("0")) {
            throw new Refusal("订单已支付");
        }
        return o;
    }

    private static double amount(Req r, String key) throws Refusal {
        try {
            double v = Double.parseDouble(r.need(key));
            // Negative, infinite and NaN values are refused, since NaN >= 0 is false. Zero is
            // accepted.
            if (v >= 0 && !Double.isInfinite(v)) {
                // Rounds to cents: 12.345 becomes Math.round(1234.5) = 1235, which is 12.35.
                return Math.round(v * 100) / 100.0;
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Refusal("请输入正确的金额");
    }

    private static void pay(JsonObject u, double money) throws Refusal {
        // The balance is checked first, so a refused payment leaves user_money unchanged.
        if (Store.num(u, "user_money") < money) {
            throw new Refusal("余额不足");
        }
        Store.add(u, "user_money", -money);
    }

    private static Reply submitOrder(Req r) throws Refusal {
        JsonObject u = r.user();
        JsonObject s = shop(r, "SPID");
        double money = amount(r, "MONEY");
        // amount lets 0 through, so a serve order refuses it here.
        if (money <= 0) {
            throw new Refusal("请输入正确的金额");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", r.store.nextId("serve_orders"));
        o.addProperty("order_sn", code("S"));
        o.addProperty("uid", u.get("id").getAsInt());
        o.addProperty("spid", Store.str(s, "id"));
        o.addProperty("order_amount", money);
        o.addProperty("pay_fee", 0.0);
        o.addProperty("card_fee", 0.0);
        o.addProperty("order_status", "0");
        o.addProperty("add_time", Store.now());
        o.addProperty("pay_time", 0L);
        r.store.table("serve_orders").add(o);
        JsonObject res = new JsonObject();
        res.addProperty("ordercode", Store.str(o, "order_sn"));
        return Reply.ok("下单成功", res);
    }

    private static Reply payMoney(Req r) throws Refusal {
        JsonObject u = r.user();
        JsonObject o = order(r, "serve_orders", u);
        double money = Store.num(o, "order_amount");
        JsonObject s = r.store.find("shops", "id", Store.str(o, "spid"));
        String name = s == null ? "" : Store.str(s, "name");
        // TYPE "1" answers the Alipay string and leaves order_status at "0". TYPE "2" pays from
        // the balance. Anything else is refused.
        if (r.get("TYPE").equals("1")) {
            return Reply.ok("请在支付宝完成支付", alipay(Store.str(o, "order_sn"), money, name));
        }
        if (!r.get("TYPE").equals("2")) {
            throw new Refusal("请选择支付方式");
        }
        pay(u, money);
        o.addProperty("order_status", "1");
        o.addProperty("pay_time", Store.now());
        r.store.flow(u, name + "消费", money, "1", "消费");
        return Reply.ok("支付成功", alipay(Store.str(o, "order_sn"), 0, name));
    }

    private static Reply serveOrder(Req r) throws Refusal {
        // Orders of the current user, ordered by add_time. total counts all of them while data
        // holds one page, each row with the shop's name and img, or "" when the shop is gone.
        List<JsonObject> all = r.store.rows("serve_orders", "uid", Store.str(r.user(), "id"), "add_time");
        JsonArray data = new JsonArray();
        for (JsonObject o : r.page(all)) {
            JsonObject row = Store.pick(o, "order_sn", "order_status", "add_time", "pay_time", "order_amount", "pay_fee", "card_fee");
            JsonObject s = r.store.find("shops", "id", Store.str(o, "spid"));
            row.addProperty("shopsname", s == null ? "" : Store.str(s, "name"));
            row.addProperty("img", s == null ? "" : Store.str(s, "img"));
            data.add(row);
        }
        JsonObject res = data("data", data);
        res.addProperty("total", all.size());
        return Reply.ok("获取成功", res);
    }

    private static JsonObject coupon(Req r, String id) throws Refusal {
        JsonObject c = r.store.find("coupons", "id", id);
        if (c == null) {
            throw new Refusal("优惠券不存在");
        }
        // Sold out means salenum has reached totalnum. A coupon with 10 sold of 10 is refused.
        if (Store.num(c, "salenum") >= Store.num(c, "totalnum")) {
            throw new Refusal("优惠券已售完");
        }
        return c;
    }

    private static Reply submitCouponOrder(Req r) throws Refusal {
        JsonObject u = r.user();
        JsonObject c = coupon(r, r.need("COUID"));
        JsonObject o = new JsonObject();
        o.addProperty("id", r.store.nextId("coupon_orders"));
        o.addProperty("ordercode", code("V"));
        o.addProperty("uid", u.get("id").getAsInt());
        o.addProperty("couid", c.get("id").getAsInt());
        // The price is copied into the order, so payCoupon checks against the price at ordering
        // time. Stock is not held; salenum rises only when payment completes.
        o.addProperty("price", Store.num(c, "price"));
        o.addProperty("status", "0");
        o.addProperty("add_time", Store.now());
        r.store.table("coupon_orders").add(o);
        JsonObject res = Store.pick(o, "ordercode");
        res.addProperty("totalnum", 1);
        res.addProperty("totalamount", Store.num(o, "price"));
        return Reply.ok("下单成功", res);
    }

    private static Reply payCoupon(Req r) throws Refusal {
        JsonObject u = r.user();
        JsonObject o = order(r, "coupon_orders", u);
        // The coupon is checked again at payment, so one that sold out after ordering is refused
        // here.
        JsonObject c = coupon(r, Store.str(o, "couid"));
        double alipay = amount(r, "AMOUNT");
        double balance = amount(r, "USERMONEY");
        double price = Store.num(o, "price");
        // AMOUNT plus USERMONEY must equal the price within half a cent. For price 20, AMOUNT 5
        // with USERMONEY 15 passes, while 5 with 14 is refused.
        if (Math.abs(alipay + balance - price) > 0.005) {
            throw new Refusal("支付金额不正确");
        }
        // The split is kept on the order before branching. Any Alipay part returns here with the
        // order still unpaid; only an all-balance split completes below.
        o.addProperty("alipay", alipay);
        o.addProperty("user_money", balance);
        if (alipay > 0) {
            return Reply.ok("请在支付宝完成支付", alipay(Store.str(o, "ordercode"), alipay, Store.str(c, "couname")));
        }
        pay(u, balance);
        o.addProperty("status", "1");
        o.addProperty("pay_time", Store.now());
        // salenum is written back as a string.
        c.addProperty("salenum", String.valueOf((int) Store.num(c, "salenum") + 1));
        JsonObject uc = new JsonObject();
        uc.addProperty("id", r.store.nextId("user_coupons"));
        uc.addProperty("uid", u.get("id").getAsInt());
        uc.addProperty("couid", c.get("id").getAsInt());
        // The coupon code swaps the order code's leading V for C, so V123 gives C123.
        uc.addProperty("coucode", "C" + Store.str(o, "ordercode").substring(1));
        uc.addProperty("status", "0");
        uc.addProperty("addtime", Store.now());
        uc.addProperty("usetime", 0L);
        r.store.table("user_coupons").add(uc);
        r.store.flow(u, "购买优惠券" + Store.str(c, "couname"), balance, "1", "优惠券");
        return Reply.ok("支付成功", alipay(Store.str(o, "ordercode"), 0, Store.str(c, "couname")));
    }

    private static Reply myCoupons(Req r) throws Refusal {
        JsonArray data = new JsonArray();
        // Coupons of the current user, ordered by addtime. The coupon's name, tname, price and
        // shop name are added only while that coupons row still exists.
        for (JsonObject uc : r.page(r.store.rows("user_coupons", "uid", Store.str(r.user(), "id"), "addtime"))) {
            JsonObject row = Store.pick(uc, "coucode", "status", "addtime", "usetime");
            JsonObject c = r.store.find("coupons", "id", Store.str(uc, "couid"));
            if (c != null) {
                row.add("couname", c.get("couname"));
                row.add("tname", c.get("tname"));
                row.add("price", c.get("price"));
                JsonObject s = r.store.find("shops", "id", Store.str(c, "spid"));
                row.addProperty("shopsname", s == null ? "" : Store.str(s, "name"));
            }
            data.add(row);
        }
        return Reply.ok("获取成功", data("data", data));
    }
}
