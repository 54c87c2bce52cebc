// Part of the stub server (the small working replacement for the shop's server): the market's paths: categories, goods, cart, favourites, addresses, mall orders and their payment.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Store.*;

/**
 * Every handler takes the parsed request and either returns a Reply or throws a Refusal whose
 * message goes back to the client. Handlers add rows to and remove rows from the lists that
 * r.store.table returns. They edit in place the rows they get back from find, mine or mineOne, so
 * those edits change the stored data directly.
 */
final class MarketApi {
    /**
     * The goods fields sent in list and search rows; shown copies these keys out of each goods row
     * through pick.
     */
    static final String[] GOODS = {"id", "market_price", "salenum", "shop_price", "inventory", "goods_img", "goodsproperty",
            "goods_weight", "goods_brief", "goods_standard", "goods_name"};

    /**
     * Maps each request path to its handler. The calFee route is written inline: any positive
     * WEIGHT costs 10, a weight of zero costs 0, and a negative or non-numeric weight is refused
     * by number.
     */
    static void register(Map<String, Route> routes) {
        routes.put("/v3/user/getCategary.htm", MarketApi::categories);
        routes.put("/v2/user/showAllCat.htm", MarketApi::allCategories);
        routes.put("/v2/user/showGoodsList.htm", MarketApi::goodsList);
        routes.put("/v2/user/searchGoods.htm", MarketApi::search);
        routes.put("/v2/user/showGoodsDetail.htm", MarketApi::detail);
        routes.put("/v2/user/queryCartList.htm", MarketApi::cart);
        routes.put("/v2/user/addShopCart.htm", MarketApi::addCart);
        routes.put("/v2/user/delCartList.htm", MarketApi::delCart);
        routes.put("/v2/user/cartNumberEdit.htm", MarketApi::editCart);
        routes.put("/v2/user/whetherCollect.htm", MarketApi::isCollected);
        routes.put("/v2/user/addCollection.htm", MarketApi::collect);
        routes.put("/v2/user/queryCollection.htm", MarketApi::collections);
        routes.put("/v2/user/queryAddressList.htm", MarketApi::addresses);
        routes.put("/v2/user/address.htm", MarketApi::areas);
        routes.put("/v2/user/magShippingAddress.htm", MarketApi::editAddress);
        routes.put("/v2/user/calFee.htm", r -> Reply.ok("操作成功", obj("FEE", fee(number(r, "WEIGHT")))));
        routes.put("/v2/user/submitOrder.htm", MarketApi::submit);
        routes.put("/v2/user/queryOrderDetails.htm", MarketApi::orderDetails);
        routes.put("/v2/user/payMoney.htm", MarketApi::pay);
        routes.put("/v2/user/queryOrderList.htm", MarketApi::orders);
        routes.put("/v2/user/modifyOrderStatus.htm", MarketApi::orderStatus);
        routes.put("/v3/user/delOrder.htm", MarketApi::delOrder);
    }

    /**
     * Builds a JSON object from alternating key and value arguments, turning each value into a
     * tree through Reply.GSON; obj("FEE", 10.0) gives {"FEE":10.0}. The arguments must come in
     * pairs with String keys: an odd count throws ArrayIndexOutOfBoundsException, and a non-String
     * key throws ClassCastException.
     */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], Reply.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /**
     * Rounds to two decimals through Math.round, for example 3.14159 → 314.159 → 314 → 3.14.
     */
    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /**
     * Reads an amount field. A blank value, after trimming, counts as 0. A negative, unparsable,
     * NaN or infinite value is refused with the amount-format message, so " 12.5 " gives 12.5 and
     * "-1" is refused.
     */
    static double number(Req r, String k) throws Refusal {
        String v = r.get(k).trim();
        try {
            double x = v.isEmpty() ? 0 : Double.parseDouble(v);
            // NaN needs its own check because x < 0 is false for NaN. Double.parseDouble accepts
            // both "NaN" and "Infinity", so neither one reaches the catch.
            if (x < 0 || Double.isNaN(x) || Double.isInfinite(x)) throw new NumberFormatException();
            return x;
        } catch (NumberFormatException e) {
            throw new Refusal("金额格式错误");
        }
    }

    /**
     * Filters a table down to the rows whose uid string equals the id of r.user(). The returned
     * list is new but holds the stored rows, so edits to a row persist, while adding to or
     * removing from the list leaves the table unchanged.
     */
    static List<JsonObject> mine(Req r, String table) throws Refusal {
        String uid = str(r.user(), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : r.store.table(table)) if (str(o, "uid").equals(uid)) out.add(o);
        return out;
    }

    /**
     * Searches only the requesting user's rows, so another user's row with the same value counts
     * as missing and gets the given refusal message.
     */
    static JsonObject mineOne(Req r, String table, String field, String value, String missing) throws Refusal {
        for (JsonObject o : mine(r, table)) if (str(o, field).equals(value)) return o;
        throw new Refusal(missing);
    }

    /**
     * The key holds one page from r.page, while total counts every row before paging.
     */
    static JsonObject rows(Req r, String key, List<JsonObject> all) {
        return obj(key, r.page(all), "total", all.size());
    }

    /** Adds v to a balance field of the user row and writes the matching ledger row. */
    static void move(Req r, JsonObject user, String field, double v, String content) {
        // A zero change writes neither the balance nor a ledger row, which lets pay call this for
        // every kind of balance without checking first.
        if (v == 0) return;
        Store.add(user, field, v);
        // Cash changes go to the store's flow ledger with the absolute amount and type "0" when
        // positive, "1" when negative, so v = -25.5 records 25.5 with type "1".
        if (field.equals("user_money")) {
            r.store.flow(user, content, round(Math.abs(v)), v > 0 ? "0" : "1", content);
            return;
        }
        // Every other field is treated as points or vouchers: integral goes to integral_details,
        // anything else to voucher_records, with kind "1" for love_coupons and "0" otherwise. Here
        // value keeps its sign, unlike the cash ledger.
        String table = field.equals("integral") ? "integral_details" : "voucher_records";
        r.store.table(table).add(obj("id", r.store.nextId(table), "uid", user.get("id"), "value", round(v),
                "type", v > 0 ? "0" : "1", "content", content, "create_date", Store.now(),
                "kind", field.equals("love_coupons") ? "1" : "0"));
    }

    static JsonObject goods(Req r, String gid) throws Refusal {
        JsonObject g = r.store.find("goods", "id", gid);
        if (g == null) throw new Refusal("商品不存在");
        return g;
    }

    /**
     * Child entries are the categories whose parent equals the top category's goods_category,
     * renamed to child_category and sent with their cat_name and template_file.
     */
    static JsonObject category(Req r, JsonObject top) {
        JsonArray kids = new JsonArray();
        for (JsonObject c : r.store.table("categories"))
            if (str(c, "parent").equals(str(top, "goods_category")))
                kids.add(obj("child_category", str(c, "goods_category"), "cat_name", str(c, "cat_name"),
                        "template_file", str(c, "template_file")));
        JsonObject o = pick(top, "goods_category", "cat_name");
        o.add("children", kids);
        return o;
    }

    /**
     * Lists top categories, meaning those with an empty parent. With an empty PROP every top
     * category is listed; otherwise only those that have at least one goods row of that prop whose
     * cat_parent is the category. For example, PROP=1 where the prop-1 goods all have cat_parent 7
     * lists only category 7.
     */
    static Reply categories(Req r) throws Refusal {
        String prop = r.get("PROP");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.store.table("categories")) {
            if (!str(c, "parent").isEmpty()) continue;
            boolean has = prop.isEmpty();
            // has starts as true when PROP is empty, and the |= can only set it, never clear it,
            // so every top category passes then.
            for (JsonObject g : r.store.table("goods"))
                has |= str(g, "prop").equals(prop) && str(g, "cat_parent").equals(str(c, "goods_category"));
            if (has) out.add(category(r, c));
        }
        return Reply.ok("操作成功", obj("data", out));
    }

    /**
     * Lists every top category whatever the mall, together with their count.
     */
    static Reply allCategories(Req r) throws Refusal {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.store.table("categories"))
            if (str(c, "parent").isEmpty()) out.add(pick(c, "cat_name", "goods_category"));
        return Reply.ok("操作成功", obj("category", out, "total", out.size()));
    }

    static List<JsonObject> shown(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : list) out.add(pick(g, GOODS));
        return out;
    }

    /**
     * Returns the goods of one mall, since PROP is required. CID may match either the goods' own
     * category or its cat_parent, so a top category also lists its children's goods. Sorting
     * happens before paging, so each page follows the full order.
     */
    static Reply goodsList(Req r) throws Refusal {
        String prop = r.need("PROP"), cid = r.get("CID"), type = r.get("TYPE");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject g : r.store.table("goods"))
            if (str(g, "prop").equals(prop) && (cid.isEmpty() || cid.equals(str(g, "goods_category")) || cid.equals(str(g, "cat_parent"))))
                all.add(g);
        // comparingDouble sorts in ascending order, so negating the key gives a descending order.
        // TYPE 0 sorts by inventory, highest first; 1 by market_price, cheapest first; 2 by
        // salenum, highest first; any other TYPE keeps table order.
        if (type.equals("0")) all.sort(Comparator.comparingDouble(g -> -num(g, "inventory")));
        if (type.equals("1")) all.sort(Comparator.comparingDouble(g -> num(g, "market_price")));
        if (type.equals("2")) all.sort(Comparator.comparingDouble(g -> -num(g, "salenum")));
        return Reply.ok("操作成功", obj("rows", shown(r.page(all))));
    }

    /**
     * Matches KEY as a substring of goods_name, with PROP optional. Unlike goodsList, the results
     * are not paged.
     */
    static Reply search(Req r) throws Refusal {
        String key = r.get("KEY").trim(), prop = r.get("PROP");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject g : r.store.table("goods"))
            if ((prop.isEmpty() || str(g, "prop").equals(prop)) && str(g, "goods_name").contains(key)) all.add(g);
        return Reply.ok("操作成功", obj("rows", shown(all)));
    }

    static Reply detail(Req r) throws Refusal {
        JsonObject g = goods(r, r.need("GID"));
        return Reply.ok("操作成功", pick(g, "id", "goods_standard", "goods_weight", "goods_desc", "goods_name", "shop_price",
                "market_price", "goods_category", "goods_brief", "inventory", "salenum", "goods_sn", "promote_price",
                "goods_img", "goods_thumb"));
    }

    /**
     * Returns the user's cart rows in one mall, narrowed to shop hid unless hid is empty.
     */
    static List<JsonObject> cartOf(Req r, String prop, String hid) throws Refusal {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : mine(r, "carts"))
            if (str(c, "prop").equals(prop) && (hid.isEmpty() || str(c, "hid").equals(hid))) out.add(c);
        return out;
    }

    /**
     * Each row sends the goods' own id and fields plus cid, the cart row's id, and goods_num. A
     * cart row whose goods no longer exists makes goods() refuse the whole request.
     */
    static Reply cart(Req r) throws Refusal {
        r.user();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : cartOf(r, r.need("PROP"), r.get("HID"))) {
            JsonObject row = pick(goods(r, str(c, "gid")), "goods_standard", "goodsproperty", "goods_weight", "id",
                    "goods_name", "shop_price", "market_price", "goods_img");
            row.add("cid", c.get("id"));
            row.add("goods_num", c.get("goods_num"));
            all.add(row);
        }
        return Reply.ok("操作成功", rows(r, "rows", all));
    }

    /**
     * Adds NUM (default 1) of one goods, merging into the user's existing row for that goods. The
     * new total may not exceed inventory: with 3 already in the cart, NUM 2 and inventory 4, the
     * request is refused. The reply totals count and market_price value over the user's cart in
     * that goods' mall, sent as strings.
     */
    static Reply addCart(Req r) throws Refusal {
        JsonObject user = r.user(), g = goods(r, r.need("GID"));
        int n = r.intOr("NUM", 1);
        if (n < 1) throw new Refusal("数量错误");
        JsonObject row = null;
        // Rows are matched by gid across all of the user's cart rows, whatever their prop; if
        // several match, the last one wins.
        for (JsonObject c : mine(r, "carts")) if (str(c, "gid").equals(str(g, "id"))) row = c;
        int have = row == null ? 0 : row.get("goods_num").getAsInt();
        if (have + n > num(g, "inventory")) throw new Refusal("库存不足");
        if (row == null) {
            // A new row starts at 0 goods and is set just below, so one assignment serves both new
            // and existing rows. hid comes from the goods' sid.
            row = obj("id", r.store.nextId("carts"), "uid", user.get("id"), "gid", g.get("id"), "prop", str(g, "prop"),
                    "hid", str(g, "sid"), "goods_num", 0);
            r.store.table("carts").add(row);
        }
        row.addProperty("goods_num", have + n);
        int num = 0;
        double amount = 0;
        // Totals use market_price rather than shop_price and are rounded only at the end, so 2 ×
        // 9.99 + 1 × 5 gives 24.98.
        for (JsonObject c : cartOf(r, str(g, "prop"), "")) {
            num += c.get("goods_num").getAsInt();
            amount += c.get("goods_num").getAsInt() * num(goods(r, str(c, "gid")), "market_price");
        }
        return Reply.ok("加入购物车成功", obj("totalamount", String.valueOf(round(amount)), "totalnum", String.valueOf(num)));
    }

    /**
     * GID is first matched as a goods id. Only when nothing matches is it tried as a cart row id,
     * and every match is removed in one removeAll.
     */
    static Reply delCart(Req r) throws Refusal {
        String gid = r.need("GID");
        List<JsonObject> gone = new ArrayList<>();
        for (JsonObject c : mine(r, "carts")) if (str(c, "gid").equals(gid)) gone.add(c);
        if (gone.isEmpty()) for (JsonObject c : mine(r, "carts")) if (str(c, "id").equals(gid)) gone.add(c);
        if (gone.isEmpty()) throw new Refusal("购物车中没有该商品");
        r.store.table("carts").removeAll(gone);
        return Reply.msg("删除成功");
    }

    /**
     * Sets, rather than adds to, the count of the cart row named by ID. The new count must be at
     * least 1 and at most the goods' inventory, and a missing VALUE falls back to the default 0
     * and is refused.
     */
    static Reply editCart(Req r) throws Refusal {
        JsonObject c = mineOne(r, "carts", "id", r.need("ID"), "购物车中没有该商品");
        int n = r.intOr("VALUE", 0);
        if (n < 1) throw new Refusal("数量错误");
        if (n > num(goods(r, str(c, "gid")), "inventory")) throw new Refusal("库存不足");
        c.addProperty("goods_num", n);
        return Reply.msg("修改成功");
    }

    static JsonObject collected(Req r, String gid) throws Refusal {
        for (JsonObject c : mine(r, "collections")) if (str(c, "gid").equals(gid)) return c;
        return null;
    }

    /**
     * In the reply's first slot, "0" means collected and "1" means not collected.
     */
    static Reply isCollected(Req r) throws Refusal {
        return collected(r, r.need("GID")) != null ? Reply.text("0", "已收藏") : Reply.text("1", "未收藏");
    }

    /**
     * goods() runs first, so the goods must exist even when removing. TYPE 1 removes the favourite
     * and reports success even when there was none. Any other TYPE adds a favourite only when one
     * is absent, so repeated adds keep a single row.
     */
    static Reply collect(Req r) throws Refusal {
        JsonObject user = r.user(), g = goods(r, r.need("GID")), c = collected(r, str(g, "id"));
        if (r.get("TYPE").equals("1")) {
            if (c != null) r.store.table("collections").remove(c);
            return Reply.text("1", "取消收藏成功");
        }
        if (c == null)
            r.store.table("collections").add(obj("id", r.store.nextId("collections"), "uid", user.get("id"),
                    "gid", g.get("id"), "prop", str(g, "prop"), "hid", str(g, "sid"), "add_time", Store.now()));
        return Reply.text("0", "收藏成功");
    }

    /**
     * Only favourites of the required PROP are listed. Each one is sent as the goods' current
     * fields, so a favourite whose goods was removed makes goods() refuse the whole request.
     */
    static Reply collections(Req r) throws Refusal {
        r.user();
        String prop = r.need("PROP");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : mine(r, "collections"))
            if (str(c, "prop").equals(prop))
                all.add(pick(goods(r, str(c, "gid")), "id", "goods_standard", "goodsproperty", "goods_weight", "goods_name",
                        "shop_price", "market_price", "inventory", "salenum", "goods_img"));
        return Reply.ok("操作成功", rows(r, "rows", all));
    }

    /**
     * Sends the user's addresses as a bare array, neither paged nor counted.
     */
    static Reply addresses(Req r) throws Refusal {
        JsonArray a = new JsonArray();
        for (JsonObject o : mine(r, "addresses")) a.add(pick(o, "id", "consignee", "mobile", "ismr", "provinces", "street"));
        return Reply.ok("操作成功", a);
    }

    /**
     * Builds the region tree recursively from the rows whose parent matches. Every level scans the
     * whole areas table, and areas starts from the rows whose parent is "0".
     */
    static JsonArray areaTree(Req r, String parent) {
        JsonArray a = new JsonArray();
        for (JsonObject o : r.store.table("areas"))
            if (str(o, "parent").equals(parent)) {
                JsonObject n = pick(o, "id", "name");
                n.add("children", areaTree(r, str(o, "id")));
                a.add(n);
            }
        return a;
    }

    static Reply areas(Req r) {
        return Reply.ok("操作成功", areaTree(r, "0"));
    }

    /**
     * Sets ismr "1" on a alone and "0" on every other row in the list, then stores a's id as the
     * user's address_id. A null a clears every mark and sets address_id to "".
     */
    static void makeDefault(JsonObject user, List<JsonObject> list, JsonObject a) {
        for (JsonObject o : list) o.addProperty("ismr", o == a ? "1" : "0");
        user.addProperty("address_id", a == null ? "" : str(a, "id"));
    }

    /**
     * TYPE 2 adds an address, 0 edits one, 1 deletes one and 3 sets the default. Every TYPE except
     * 2 needs an AID that the user owns, so an unknown TYPE is refused only after that lookup
     * succeeds.
     */
    static Reply editAddress(Req r) throws Refusal {
        JsonObject user = r.user();
        List<JsonObject> list = mine(r, "addresses");
        String type = r.need("TYPE");
        if (type.equals("2")) {
            JsonObject a = obj("id", r.store.nextId("addresses"), "uid", user.get("id"), "ismr", "0");
            fillAddress(r, a);
            r.store.table("addresses").add(a);
            // list came from mine and is a separate copy, so the new row is added to it here for
            // makeDefault to see. A user's first address becomes the default even without ISMR=1.
            list.add(a);
            if (list.size() == 1 || r.get("ISMR").equals("1")) makeDefault(user, list, a);
            return Reply.text("操作成功", "添加成功");
        }
        JsonObject a = mineOne(r, "addresses", "id", r.need("AID"), "地址不存在");
        if (type.equals("0")) {
            fillAddress(r, a);
            if (r.get("ISMR").equals("1")) makeDefault(user, list, a);
            else if (str(a, "ismr").equals("1")) makeDefault(user, list, null);
            return Reply.text("操作成功", "修改成功");
        }
        if (type.equals("1")) {
            r.store.table("addresses").remove(a);
            list.remove(a);
            // Deleting the default promotes the first remaining address, or clears address_id when
            // none remain.
            if (str(a, "ismr").equals("1")) makeDefault(user, list, list.isEmpty() ? null : list.get(0));
            return Reply.text("操作成功", "删除成功");
        }
        if (type.equals("3")) {
            makeDefault(user, list, a);
            return Reply.text("操作成功", "设置成功");
        }
        throw new Refusal("参数错误TYPE");
    }

    static void fillAddress(Req r, JsonObject a) throws Refusal {
        a.addProperty("consignee", r.need("NAME"));
        a.addProperty("mobile", r.need("PHONE"));
        a.addProperty("provinces", r.need("PROVINCES"));
        a.addProperty("street", r.need("STREET"));
    }

    /**
     * Charges a flat 10 for any positive weight, whatever its size.
     */
    static double fee(double weight) {
        return weight > 0 ? 10 : 0;
    }

    /**
     * GID and PROTOTAL are parallel comma lists: GID=5,8 with PROTOTAL=2,1 orders 2 of goods 5 and
     * 1 of goods 8. Each count must be a whole number from 1 up to that goods' inventory, and
     * every goods must belong to one mall. Inventory is only checked here; pay reduces it.
     */
    static Reply submit(Req r) throws Refusal {
        JsonObject user = r.user();
        JsonObject a = mineOne(r, "addresses", "id", r.need("AID"), "请选择收货地址");
        String[] gids = r.need("GID").split(","), nums = r.need("PROTOTAL").split(",");
        if (gids.length != nums.length) throw new Refusal("参数错误PROTOTAL");
        JsonArray lines = new JsonArray();
        // A HID sent by the client takes precedence; otherwise the first goods' sid becomes the
        // order's shop.
        String prop = null, hid = r.get("HID");
        int total = 0;
        double amount = 0, weight = 0;
        for (int i = 0; i < gids.length; i++) {
            JsonObject g = goods(r, gids[i].trim());
            int n;
            try {
                n = Integer.parseInt(nums[i].trim());
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n < 1) throw new Refusal("数量错误");
            if (n > num(g, "inventory")) throw new Refusal(str(g, "goods_name") + "库存不足");
            if (prop != null && !prop.equals(str(g, "prop"))) throw new Refusal("商品不属于同一商城");
            prop = str(g, "prop");
            if (hid.isEmpty()) hid = str(g, "sid");
            JsonObject line = pick(g, "goods_standard", "goodsproperty", "salenum", "goods_img", "goods_name",
                    "goods_weight", "market_price");
            line.add("goods_sn", g.get("id"));
            line.addProperty("goods_number", n);
            lines.add(line);
            total += n;
            amount += n * num(g, "market_price");
            weight += n * num(g, "goods_weight");
        }
        int id = r.store.nextId("orders");
        // order_sn is the Store.now() value with the new id appended as text.
        String sn = String.valueOf(Store.now()) + id;
        // The fee depends on total weight, so lines weighing 2 × 0.5 give a weight of 1.0 and a
        // fee of 10. order_amount is round(amount + fee).
        double fee = fee(weight);
        JsonObject addr = obj("consignee", str(a, "consignee"), "mobile", str(a, "mobile"),
                "address", str(a, "provinces") + str(a, "street"));
        // order_status "0" marks the order unpaid, and the payment fields start at 0 until pay
        // fills them. img is taken from the first line.
        JsonObject o = obj("id", id, "order_sn", sn, "uid", user.get("id"), "prop", prop, "hid", hid, "order_type", prop,
                "order_status", "0", "add_time", Store.now(), "pay_time", 0, "addrMap", addr, "goodsList", lines,
                "totalNumber", total, "goods_amount", round(amount), "shipping_fee", fee, "order_amount", round(amount + fee),
                "pay_fee", 0, "card_fee", 0, "pay_vouchers", 0, "integral", 0, "love_coupons", 0,
                "inv_payee", r.get("INVPAY"), "pay_note", r.get("NOTE"), "shipping_name", "", "extension_code", "",
                "img", str(lines.get(0).getAsJsonObject(), "goods_img"));
        r.store.table("orders").add(o);
        List<JsonObject> gone = new ArrayList<>();
        // Cart rows are dropped by gid in every mall of the user's, not only in this order's mall.
        for (JsonObject c : mine(r, "carts"))
            for (String gid : gids) if (str(c, "gid").equals(gid.trim())) gone.add(c);
        r.store.table("carts").removeAll(gone);
        return Reply.ok("提交订单成功", obj("fee", fee, "NOTE", r.get("NOTE"), "INVPAY", r.get("INVPAY"), "ordercode", sn,
                "totalnum", total, "totalamount", round(amount + fee), "address", addr));
    }

    /**
     * Finds the user's order by matching ORDERCODE against order_sn.
     */
    static JsonObject order(Req r) throws Refusal {
        return mineOne(r, "orders", "order_sn", r.need("ORDERCODE"), "订单不存在");
    }

    static Reply orderDetails(Req r) throws Refusal {
        return Reply.ok("操作成功", pick(order(r), "pay_note", "shipping_name", "order_status", "extension_code",
                "inv_payee", "totalNumber", "order_amount", "pay_fee", "goods_amount", "shipping_fee", "card_fee",
                "pay_vouchers", "integral", "addrMap", "goodsList"));
    }

    /**
     * Pays an unpaid order. Each requested deduction is first checked against the user's balance,
     * then the mall's rule applies. Prop 1 pays only with love coupons, which must cover the
     * total. Prop 2 pays only with vouchers plus AMOUNT, with vouchers capped at the total. Any
     * other prop combines vouchers, points and AMOUNT, and user_money covers the rest.
     */
    static Reply pay(Req r) throws Refusal {
        JsonObject user = r.user(), o = order(r);
        if (!str(o, "order_status").equals("0")) throw new Refusal("订单已支付或已取消");
        String prop = str(o, "prop");
        // total is goods_amount plus shipping_fee, recomputed from the order rather than read from
        // order_amount.
        double total = num(o, "goods_amount") + num(o, "shipping_fee"), alipay = number(r, "AMOUNT");
        double v = number(r, "VOUCHERS"), p = number(r, "INTEGERAL"), l = number(r, "LCOUPONS"), money = 0;
        if (v > num(user, "frozen_money")) throw new Refusal("您的普通券不足");
        if (p > num(user, "integral")) throw new Refusal("您的积分不足");
        if (l > num(user, "love_coupons")) throw new Refusal("您的爱心券不足");
        if (prop.equals("1")) {
            if (v + p + alipay > 0) throw new Refusal("该商城只能使用爱心券支付");
            // The 0.005 slack accepts amounts that round to the same cent: with a total of 20.00,
            // l = 19.996 passes and l is then charged exactly 20.00.
            if (l < total - 0.005) throw new Refusal("爱心券不足");
            l = total;
        } else if (prop.equals("2")) {
            if (p + l > 0) throw new Refusal("该商城只能使用普通券支付");
            if (v + alipay < total - 0.005) throw new Refusal("普通券不足");
            if (v > total) v = total;
        } else {
            if (l > 0) throw new Refusal("该商城不能使用爱心券");
            // money is the part the balance must cover: a total of 50 with VOUCHERS 10, INTEGERAL
            // 5 and AMOUNT 0 gives 35. An overshoot of more than half a cent is refused, and a
            // smaller one becomes 0.
            money = round(total - v - p - alipay);
            if (money < -0.005) throw new Refusal("抵扣金额超过订单金额");
            money = Math.max(0, money);
            // The balance is checked only when AMOUNT is 0.
            if (alipay == 0 && money > num(user, "user_money")) throw new Refusal("余额不足");
        }
        // With any positive AMOUNT nothing is charged here and the order stays at status 0. The
        // reply carries an order string made of out_trade_no, total_amount and subject.
        if (alipay > 0)
            return Reply.ok("请使用支付宝完成支付", obj("data", obj("alipay", "out_trade_no=" + str(o, "order_sn")
                    + "&total_amount=" + alipay + "&subject=" + str(o, "order_sn"))));
        String what = "订单支付" + str(o, "order_sn");
        // Each move skips zero amounts, so only the balances actually used get ledger rows. All
        // four are charged only after every check above has passed.
        move(r, user, "user_money", -money, what);
        move(r, user, "integral", -p, what);
        move(r, user, "frozen_money", -v, what);
        move(r, user, "love_coupons", -l, what);
        o.addProperty("order_status", "1");
        o.addProperty("pay_time", Store.now());
        o.addProperty("pay_fee", money);
        o.addProperty("pay_vouchers", v);
        o.addProperty("integral", p);
        o.addProperty("love_coupons", l);
        double vouchers = 0, love = 0;
        // Inventory falls by each line's count but never below 0, and salenum rises by the same
        // count. Each goods' voucher and love_voucher times the count add into the rebate sums,
        // and lines whose goods no longer exists are skipped.
        for (JsonElement e : o.getAsJsonArray("goodsList")) {
            JsonObject line = e.getAsJsonObject(), g = r.store.find("goods", "id", str(line, "goods_sn"));
            if (g == null) continue;
            int n = line.get("goods_number").getAsInt();
            g.addProperty("inventory", Math.max(0, (int) num(g, "inventory") - n));
            g.addProperty("salenum", (int) num(g, "salenum") + n);
            vouchers += n * num(g, "voucher");
            love += n * num(g, "love_voucher");
        }
        PointsApi.rebate(r, user, o, total, round(vouchers), round(love));
        return Reply.ok("支付成功", obj("data", obj("alipay", "")));
    }

    /**
     * An empty TYPE or TYPE 5 lists all of the mall's orders; any other TYPE lists only orders
     * with that status. Inserting each row at the front reverses table order, so orders added
     * later come first before paging.
     */
    static Reply orders(Req r) throws Refusal {
        r.user();
        String type = r.get("TYPE"), prop = r.need("PROP");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : mine(r, "orders"))
            if (str(o, "prop").equals(prop) && (type.isEmpty() || type.equals("5") || type.equals(str(o, "order_status")))) {
                JsonObject row = pick(o, "add_time", "order_type", "order_status", "order_amount", "order_sn", "img", "id");
                JsonArray lines = new JsonArray();
                for (JsonElement e : o.getAsJsonArray("goodsList")) {
                    JsonObject line = pick(e.getAsJsonObject(), "goods_name", "market_price", "goods_img", "goods_sn");
                    // Each line's id repeats goods_sn, which holds the goods id.
                    line.add("id", line.get("goods_sn"));
                    lines.add(line);
                }
                row.add("goodsList", lines);
                all.add(0, row);
            }
        return Reply.ok("操作成功", rows(r, "rows", all));
    }

    /**
     * Only two changes are allowed: from 0 to 4 (cancel) and from 2 to 3 (confirm receipt). Every
     * other change is refused.
     */
    static Reply orderStatus(Req r) throws Refusal {
        JsonObject o = order(r);
        String to = r.need("STATUS"), from = str(o, "order_status");
        if (to.equals("4") && from.equals("0")) {
            o.addProperty("order_status", "4");
            return Reply.text("操作成功", "订单已取消");
        }
        if (to.equals("3") && from.equals("2")) {
            o.addProperty("order_status", "3");
            return Reply.text("操作成功", "已确认收货");
        }
        throw new Refusal("当前订单状态不能进行此操作");
    }

    /**
     * Orders at status 1 or 2 are refused; an order at any other status is removed from the table.
     */
    static Reply delOrder(Req r) throws Refusal {
        JsonObject o = order(r);
        String st = str(o, "order_status");
        if (st.equals("1") || st.equals("2")) throw new Refusal("订单进行中，不能删除");
        r.store.table("orders").remove(o);
        return Reply.msg("删除成功");
    }
}
