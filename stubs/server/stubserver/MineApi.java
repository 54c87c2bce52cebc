// Part of the stub server (the small working replacement for the shop's server): the mine paths: balance movements, recharge and withdrawal history, withdrawal, stores, in-store bills.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class MineApi {
    static void register(Map<String, Route> routes) {
        routes.put("/v1/user/moneyMag.htm", r -> {
            JsonObject u = r.user();
            JsonArray rows = new JsonArray();
            for (JsonObject f : r.page(r.store.rows("money_flows", "uid", Store.str(u, "id"), "create_date"))) {
                rows.add(Store.pick(f, "content", "money", "type", "source", "create_date"));
            }
            JsonObject o = Store.pick(u, "user_money");
            o.add("dataList", rows);
            return Reply.ok("获取成功", o);
        });
        routes.put("/v1/user/moneyRecord.htm", r -> {
            String dir = r.get("TYPE").equals("1") ? "1" : "0";
            JsonArray data = new JsonArray();
            int total = 0;
            for (JsonObject c : r.store.rows("cash_records", "uid", Store.str(r.user(), "id"), "create_date")) {
                if (Store.str(c, "direction").equals(dir)) {
                    total++;
                    data.add(Store.pick(c, "money", "cash_type", "status", "bank_name", "cash_money", "reason",
                            "recharge_type", "account", "create_date"));
                }
            }
            JsonObject o = HomeApi.data("data", r.page(data.asList()));
            o.addProperty("total", total);
            return Reply.ok("获取成功", o);
        });
        routes.put("/v1/user/withDraw.htm", MineApi::withDraw);
        routes.put("/v1/user/storeMes.htm", r -> {
            r.user();
            JsonArray data = new JsonArray();
            List<JsonObject> stores = r.store.rows("shops", "serveid", "1", null);
            for (JsonObject s : r.page(stores)) {
                JsonObject row = new JsonObject();
                row.addProperty("storename", Store.str(s, "name"));
                row.addProperty("storearea", Store.str(s, "address"));
                data.add(row);
            }
            JsonObject o = HomeApi.data("data", data);
            o.addProperty("total", stores.size());
            return Reply.ok("获取成功", o);
        });
        routes.put("/v1/user/storeOrder.htm", r -> {
            List<JsonObject> all = r.store.rows("store_orders", "uid", Store.str(r.user(), "id"), "add_time");
            JsonObject o = HomeApi.data("rows", r.page(all));
            o.addProperty("total", all.size());
            return Reply.ok("获取成功", o);
        });
    }

    private static Reply withDraw(Req r) throws Refusal {
        JsonObject u = r.user();
        if (!Store.str(u, "iscertify").equals("2")) {
            throw new Refusal("请先完成实名认证");
        }
        double money;
        try {
            money = Math.round(Double.parseDouble(r.need("MONEY")) * 100) / 100.0;
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (!(money > 0)) {
            throw new Refusal("请输入正确的金额");
        }
        String name = r.need("ACNAME");
        String bank = r.need("BANKNAME");
        String account = r.need("ACCOUNT");
        if (Store.num(u, "user_money") < money) {
            throw new Refusal("余额不足");
        }
        Store.add(u, "user_money", -money);
        JsonObject c = new JsonObject();
        c.addProperty("id", r.store.nextId("cash_records"));
        c.addProperty("uid", u.get("id").getAsInt());
        c.addProperty("direction", "1");
        c.addProperty("money", money);
        c.addProperty("cash_money", money);
        c.addProperty("cash_type", r.get("TYPE"));
        c.addProperty("status", "0");
        c.addProperty("bank_name", bank);
        c.addProperty("account", account);
        c.addProperty("acname", name);
        c.addProperty("reason", "");
        c.addProperty("recharge_type", "");
        c.addProperty("create_date", Store.now());
        r.store.table("cash_records").add(c);
        r.store.flow(u, "提现到" + bank, money, "1", "提现");
        return Reply.msg("提现申请已提交，等待审核");
    }
}
