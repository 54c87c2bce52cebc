// Part of the stub server (the small working replacement for the shop's server): points, unlocks, friends, prizes, the voucher resale market, vouchers, invite page.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.MarketApi.*;
import static stubserver.Store.*;

final class PointsApi {
    static final String[] ORDER = {"order_vouchers", "vocode", "status", "sellStatus", "order_integral", "withdraw",
            "freeze_vouchers", "order_sn", "id", "order_amount", "freeze", "unfreeze", "progress", "iocode", "intype", "freeze_lv"};
    static final String[] UNLOCK = {"vocode", "status", "iocode", "oid", "order_sn", "integralval", "freezeval", "addtime", "add_time"};
    static final String[] DETAIL = {"value", "type", "content", "create_date"};

    static void register(Map<String, Route> routes) {
        routes.put("/v1/user/getIntegral.htm", PointsApi::scores);
        routes.put("/v2/user/getVouchers.htm", PointsApi::scores);
        routes.put("/v1/user/getIntegralOrder.htm", PointsApi::pointOrders);
        routes.put("/v1/user/useIntegal.htm", PointsApi::use);
        routes.put("/v1/user/getIntegralDetail.htm", PointsApi::pointDetails);
        routes.put("/v1/user/getUnlockRecord.htm", r -> Reply.ok("操作成功", rows(r, "rows", unlocks(r, "0"))));
        routes.put("/v2/user/vouchFrecord.htm", r -> Reply.ok("操作成功", r.page(unlocks(r, "1"))));
        routes.put("/v1/user/myFriends.htm", PointsApi::friends);
        routes.put("/v3/user/queryPrize.htm", PointsApi::prizes);
        routes.put("/v3/user/showOnsaleOrder.htm", PointsApi::onSale);
        routes.put("/v3/user/buyOrder.htm", PointsApi::buy);
        routes.put("/v3/user/sellOrder.htm", PointsApi::sell);
        routes.put("/v3/user/cancelOrder.htm", PointsApi::cancel);
        routes.put("/v3/user/checkMyOrderRecord.htm", PointsApi::trades);
        routes.put("/v2/user/getVouchOrder.htm", PointsApi::voucherOrders);
        routes.put("/v2/user/showVRecords.htm", PointsApi::voucherRecords);
        routes.put("/v1/user/inviteShare.htm", PointsApi::invite);
    }

    /** A paid mall order earns locked points (main mall) or locked vouchers (league mall, from the goods' rebates). */
    static void rebate(Req r, JsonObject user, JsonObject o, double total, double vouchers, double love) {
        if (str(o, "prop").equals("0") && total > 0) {
            int id = r.store.nextId("integral_orders");
            r.store.table("integral_orders").add(obj("id", id, "uid", user.get("id"), "order_sn", str(o, "order_sn"),
                    "iocode", "IO" + str(o, "order_sn"), "intype", "0", "order_integral", total, "order_amount", total,
                    "freeze", total, "unfreeze", total, "withdraw", 0, "progress", 0, "status", "0"));
        }
        if (str(o, "prop").equals("2") && vouchers + love > 0) {
            int id = r.store.nextId("voucher_orders");
            r.store.table("voucher_orders").add(obj("id", id, "uid", user.get("id"), "order_sn", str(o, "order_sn"),
                    "vocode", "VO" + str(o, "order_sn"), "order_amount", total, "order_vouchers", num(o, "pay_vouchers"),
                    "freeze_vouchers", vouchers, "freeze_lv", love, "unfreeze", round(vouchers + love), "withdraw", 0,
                    "progress", 0, "sellStatus", "0"));
        }
    }

    static double sum(List<JsonObject> list, String... keys) {
        double t = 0;
        for (JsonObject o : list) for (String k : keys) t += num(o, k);
        return round(t);
    }

    static Reply scores(Req r) throws Refusal {
        JsonObject user = r.user();
        List<JsonObject> points = mine(r, "integral_orders"), vouchers = mine(r, "voucher_orders");
        boolean v = r.path.contains("getVouchers");
        return Reply.ok("操作成功", obj("current_integral", num(user, "integral"),
                "freeze", v ? num(user, "frozen_money") : sum(points, "freeze"),
                "unfreeze", v ? sum(vouchers, "unfreeze") : sum(points, "unfreeze"),
                "totalintegral", sum(points, "order_integral"),
                "totalVouchers", sum(vouchers, "freeze_vouchers", "freeze_lv")));
    }

    static List<JsonObject> picked(List<JsonObject> list, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(0, pick(o, keys));
        return out;
    }

    static Reply pointOrders(Req r) throws Refusal {
        String type = r.get("TYPE");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : mine(r, "integral_orders"))
            if (type.isEmpty() || type.equals("3") || type.equals(str(o, "intype"))) all.add(o);
        return Reply.ok("操作成功", rows(r, "rows", picked(all, ORDER)));
    }

    static Reply use(Req r) throws Refusal {
        JsonObject user = r.user(), o = mineOne(r, "integral_orders", "order_sn", r.need("CODE"), "积分订单不存在");
        double w = num(o, "withdraw");
        if (w <= 0) throw new Refusal("没有可使用的积分");
        if (r.need("TYPE").equals("0")) {
            if (!str(o, "status").equals("1")) throw new Refusal("该订单积分不能使用");
            move(r, user, "integral", w, "积分订单" + str(o, "order_sn") + "解封积分");
            o.addProperty("status", "2");
            return Reply.msg("使用积分成功");
        }
        if (!str(o, "status").equals("2")) throw new Refusal("该订单积分不能转入余额");
        if (num(user, "integral") < w) throw new Refusal("您的积分不足");
        move(r, user, "integral", -w, "积分转入余额");
        move(r, user, "user_money", w, "积分转入余额");
        o.addProperty("status", "3");
        return Reply.msg("转入余额成功");
    }

    static Reply pointDetails(Req r) throws Refusal {
        List<JsonObject> all = picked(mine(r, "integral_details"), DETAIL);
        JsonObject res = rows(r, "rows", all);
        res.addProperty("user_money", num(r.user(), "user_money"));
        return Reply.ok("操作成功", res);
    }

    static List<JsonObject> unlocks(Req r, String kind) throws Refusal {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : mine(r, "unlock_records")) if (str(o, "kind").equals(kind)) all.add(o);
        return picked(all, UNLOCK);
    }

    static List<JsonObject> invited(Req r, List<JsonObject> by) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : r.store.table("users"))
            for (JsonObject b : by) if (!str(u, "inviter").isEmpty() && str(u, "inviter").equals(str(b, "id"))) out.add(u);
        return out;
    }

    static Reply friends(Req r) throws Refusal {
        List<JsonObject> all = invited(r, List.of(r.user()));
        if (r.get("TYPE").equals("1")) all = invited(r, all);
        return Reply.ok("操作成功", rows(r, "rows", picked(all, "realname", "photo", "reg_time")));
    }

    static Reply prizes(Req r) throws Refusal {
        return Reply.ok("操作成功", rows(r, "data", picked(mine(r, "prizes"), "prid", "prizename", "addtime")));
    }

    static boolean within(Req r, double v, String min, String max) throws Refusal {
        return (r.get(min).isEmpty() || v >= number(r, min) - 1e-9) && (r.get(max).isEmpty() || v <= number(r, max) + 1e-9);
    }

    static Reply onSale(Req r) throws Refusal {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : r.store.table("deals"))
            if (str(o, "status").equals("0") && within(r, num(o, "progress"), "MINPROG", "MAXPROG")
                    && within(r, num(o, "saleprice"), "MINPRICE", "MAXPRICE")) all.add(o);
        return Reply.ok("操作成功", rows(r, "data", picked(all, "id", "progress", "ordercode", "order_amount", "discount", "saleprice")));
    }

    static JsonObject openDeal(Req r, String code) throws Refusal {
        for (JsonObject o : r.store.table("deals"))
            if (str(o, "ordercode").equals(code) && str(o, "status").equals("0")) return o;
        throw new Refusal("该订单已不在出售中");
    }

    static Reply buy(Req r) throws Refusal {
        JsonObject user = r.user(), deal = openDeal(r, r.need("ORDERCODE"));
        if (str(deal, "seller").equals(str(user, "id"))) throw new Refusal("不能购买自己出售的订单");
        double price = num(deal, "saleprice");
        if (num(user, "user_money") < price) throw new Refusal("余额不足");
        JsonObject seller = r.store.find("users", "id", str(deal, "seller"));
        move(r, user, "user_money", -price, "购买转卖订单" + str(deal, "ordercode"));
        if (seller != null) move(r, seller, "user_money", price, "出售转卖订单" + str(deal, "ordercode"));
        deal.addProperty("status", "1");
        deal.add("buid", user.get("id"));
        deal.addProperty("trade_time", Store.now());
        JsonObject vo = r.store.find("voucher_orders", "vocode", str(deal, "ordercode"));
        if (vo != null) {
            vo.add("uid", user.get("id"));
            vo.addProperty("sellStatus", "0");
        }
        return Reply.text("购买成功", "购买成功");
    }

    static Reply sell(Req r) throws Refusal {
        JsonObject user = r.user(), vo = mineOne(r, "voucher_orders", "vocode", r.need("ORDERCODE"), "券订单不存在");
        double price = number(r, "PRICE");
        if (price <= 0) throw new Refusal("请输入转卖价格");
        if (!str(vo, "sellStatus").equals("0")) throw new Refusal("该订单不能转卖");
        double amount = num(vo, "order_amount");
        r.store.table("deals").add(obj("id", r.store.nextId("deals"), "ordercode", str(vo, "vocode"), "seller", user.get("id"),
                "buid", "", "order_amount", amount, "progress", num(vo, "progress"),
                "discount", amount > 0 ? Math.round(price / amount * 100) / 10.0 : 0, "saleprice", round(price),
                "status", "0", "trade_time", Store.now()));
        vo.addProperty("sellStatus", "1");
        return Reply.msg("转卖成功");
    }

    static Reply cancel(Req r) throws Refusal {
        JsonObject vo = mineOne(r, "voucher_orders", "vocode", r.need("ORDERCODE"), "券订单不存在");
        openDeal(r, str(vo, "vocode")).addProperty("status", "2");
        vo.addProperty("sellStatus", "0");
        return Reply.msg("取消转卖成功");
    }

    static Reply trades(Req r) throws Refusal {
        String me = str(r.user(), "id"), who = r.get("TYPE").equals("1") ? "seller" : "buid";
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : r.store.table("deals")) if (str(o, who).equals(me)) all.add(o);
        return Reply.ok("操作成功", rows(r, "data", picked(all, "status", "progress", "discount", "buid", "ordercode",
                "order_amount", "trade_time", "saleprice")));
    }

    static Reply voucherOrders(Req r) throws Refusal {
        return Reply.ok("操作成功", r.page(picked(mine(r, "voucher_orders"), ORDER)));
    }

    static Reply voucherRecords(Req r) throws Refusal {
        String kind = r.get("TYPE").equals("1") ? "1" : "0";
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : mine(r, "voucher_records")) if (str(o, "kind").equals(kind)) all.add(o);
        return Reply.ok("操作成功", r.page(picked(all, DETAIL)));
    }

    static Reply invite(Req r) throws Refusal {
        JsonObject u = r.store.find("users", "id", r.need("UID"));
        if (u == null) throw new Refusal("邀请人不存在");
        String name = str(u, "realname").replace("&", "&amp;").replace("<", "&lt;");
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>邀请注册</title></head><body><h2>"
                + name + " 邀请您注册</h2><p>注册时填写邀请码：<b>" + str(u, "icode") + "</b></p></body></html>");
    }
}
