/*
 * Robolectric tests that drive the cart, address list and form, order confirmation and payment
 * screens, then check both what the screens show and the rows left in the stub server's store. The
 * static helpers seed that store for one phone number and read it back: loginAs clones user 1,
 * cart, add and order insert rows tagged with that user's id, and rows, user, num and status read
 * the results. Each test uses its own phone number, and rows keeps only that user's rows, so the
 * counts a test checks cover only what it added. The other test classes reuse these helpers
 * through static imports.
 */
package com.bravavan.threetree.market;

import static com.bravavan.threetree.AppDriver.*;
import static com.bravavan.threetree.market.MallTest.col;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Cart, addresses, order confirmation, payment. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /** Logs in through the login screen as a new user with the demo user's balances. */
    public static MainActivity loginAs(String phone) {
        Store s = server().store;
        // The clone is made only when no user has this phone yet, so a second call with the same
        // phone reuses the existing row with whatever balances and rows it already has.
        if (s.find("users", "phone", phone) == null) {
            // Every field except id and phone comes from user 1, which is why a new user starts
            // with the demo user's balances; deepCopy keeps the seeded row itself unchanged.
            JsonObject u = s.find("users", "id", "1").deepCopy();
            u.addProperty("id", s.nextId("users"));
            u.addProperty("phone", phone);
            s.table("users").add(u);
        }
        return login(phone, PWD);
    }

    /**
     * Returns the live store object, or null for an unknown phone, so writes to it change the stub
     * server's data directly.
     */
    public static JsonObject user(String phone) {
        return server().store.find("users", "phone", phone);
    }

    /**
     * Compares uid and the user's id as strings, so a number and a string holding the same digits
     * still match; rows keep store order, and any row without a uid throws.
     */
    public static List<JsonObject> rows(String table, String phone) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : server().store.table(table))
            if (o.get("uid").getAsString().equals(user(phone).get("id").getAsString())) out.add(o);
        return out;
    }

    public static double num(String phone, String field) {
        return user(phone).get(field).getAsDouble();
    }

    public static String status(String sn) {
        return server().store.find("orders", "order_sn", sn).get("order_status").getAsString();
    }

    /**
     * kv alternates field name and value; an odd length throws ArrayIndexOutOfBoundsException on
     * the missing value.
     */
    public static void add(String table, String phone, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("id", server().store.nextId(table));
        o.add("uid", user(phone).get("id"));
        // Gson.toJsonTree keeps Java ints as JSON numbers and Strings as JSON strings, so seeded
        // rows carry the same types the store's own rows would.
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new com.google.gson.Gson().toJsonTree(kv[i + 1]));
        server().store.table(table).add(o);
    }

    public static void back(Activity from, Activity to) {
        // Robolectric's receiveResult finds the request code under which `to` started from's
        // intent, so `from` must have been opened by `to` for a result.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static void cart(String phone, int gid, int num) {
        // Adds a cart line for goods gid in mall prop "0" with an empty hid.
        add("carts", phone, "gid", gid, "prop", "0", "hid", "", "goods_num", num);
    }

    static void totals(CarActivity car, int n, String sum) {
        waitUntil(() -> text(car, R.id.tv_car_tip).equals("共" + n + "件商品，总价(不含运费)：" + sum + "元"));
    }

    /**
     * Builds a fresh row view through the adapter rather than using an on-screen child, then
     * clicks the control with that id inside it.
     */
    static void tap(ListView lv, int row, int id) {
        lv.getAdapter().getView(row, null, lv).findViewById(id).performClick();
    }

    @Test
    public void cartChangesQuantitiesDeletesLinesKeepsTotalsAndGoesToConfirmation() {
        String me = "13600000020";
        MainActivity main = loginAs(me);
        // Quantities 2 + 1 + 5 give the 8 items below; the totals that follow imply unit prices of
        // 99 for gid 1, 45 for gid 3 and 29 for gid 5, since 2*99 + 45 + 5*29 = 388.
        cart(me, 1, 2);
        cart(me, 3, 1);
        cart(me, 5, 5);
        CarActivity car = start(CarActivity.class, new Intent(main, CarActivity.class).putExtra("prop", "0"));
        ListView lv = (ListView) car.findViewById(R.id.xlv_car_list);
        totals(car, 8, "388.00");
        assertEquals(asList("坚果礼盒", "薰衣草洗衣液", "快充数据线"), col(lv.getAdapter(), "goods_name"));
        // In this list position 2 is the second cart line (gid 3), as the store check on index 1
        // shows, so one more 45 takes 388 to 433.
        tap(lv, 2, R.id.iv_adapter_car_add);
        totals(car, 9, "433.00");
        assertEquals(2, rows("carts", me).get(1).get("goods_num").getAsInt());
        // One view is kept for position 1 (gid 1) so it can be clicked twice: 2 to 1 gives 433 -
        // 99 = 334, and the second click at quantity 1 is refused.
        View first = lv.getAdapter().getView(1, null, lv);
        first.findViewById(R.id.iv_adapter_car_del).performClick();
        totals(car, 8, "334.00");
        first.findViewById(R.id.iv_adapter_car_del).performClick();
        assertEquals("不能再减少了", toast());
        // Adding to gid 5 is refused for stock, and its stored quantity stays 5.
        tap(lv, 3, R.id.iv_adapter_car_add);
        waitToast("库存不足");
        assertEquals(5, rows("carts", me).get(2).get("goods_num").getAsInt());
        tap(lv, 3, R.id.btn_adapter_car_delete);
        ok(null);
        // Dropping gid 5's 5 × 29 = 145 leaves 99 + 2 × 45 = 189 over 3 items, with 2 cart rows
        // left to pass on.
        totals(car, 3, "189.00");
        assertEquals("删除成功", toast());
        assertEquals(2, rows("carts", me).size());
        click(car, R.id.btn_car_submit);
        assertEquals(2, ((List<?>) nextStarted().getSerializableExtra("goodsList")).size());
    }

    @Test
    public void cartComingBackAfterLoadMoreDoesNotRepeatRows() {
        String me = "13600000021";
        MainActivity main = loginAs(me);
        // 21 lines (gids 1 to 5 in turn) make a full first page of 20 plus one row that only the
        // load-more footer brings in.
        for (int i = 0; i < 21; i++) cart(me, 1 + i % 5, 1);
        ActivityController<CarActivity> c = Robolectric.buildActivity(CarActivity.class,
                new Intent(main, CarActivity.class).putExtra("prop", "0")).setup();
        ListView lv = (ListView) c.get().findViewById(R.id.xlv_car_list);
        waitUntil(() -> col(lv.getAdapter(), "cid").size() == 20);
        lv.findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil(() -> col(lv.getAdapter(), "cid").size() == 21);
        // After pause and resume the list shows 20 rows again, not 41, so reloading replaces the
        // loaded pages instead of appending to them.
        c.pause().resume();
        settle();
        assertEquals(20, col(lv.getAdapter(), "cid").size());
    }

    /** Picks a row at each level of the area screens the form opens, and hands the results back. */
    static void pickArea(EditAddrActivity ea, int... rows) {
        // levels ends up deepest first with the form last, so results go back one level at a time,
        // each screen to the one that opened it, finishing at the form.
        click(ea, R.id.tv_edit_addr_area);
        List<Activity> levels = new ArrayList<>();
        for (int row : rows) {
            Activity a = follow();
            ListView lv = (ListView) a.findViewById(R.id.lv_select_area);
            // Each level's list loads asynchronously, so the row index must exist before it can be
            // clicked.
            waitUntil(() -> lv.getAdapter().getCount() > row);
            lv.performItemClick(null, row, row);
            levels.add(0, a);
        }
        levels.add(ea);
        for (int i = 0; i + 1 < levels.size(); i++) back(levels.get(i), levels.get(i + 1));
    }

    @Test
    public void addressesAreAddedChosenMadeDefaultEditedAndDeleted() {
        String me = "13600000030";
        MainActivity main = loginAs(me);
        // Seeded as the default address (ismr "1"); the new address added below starts as "0".
        add("addresses", me, "consignee", "张三", "mobile", "13800000000", "provinces", "广东省广州市天河区",
                "street", "天河路385号", "ismr", "1");
        AddrActivity aa = start(AddrActivity.class, new Intent(main, AddrActivity.class));
        ListView lv = (ListView) aa.findViewById(R.id.lv_addr);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        click(aa, R.id.btn_addr_add_new);
        EditAddrActivity ea = follow();
        click(ea, R.id.tv_edit_addr_name);
        ok("王五");
        click(ea, R.id.tv_edit_addr_phone);
        ok("13611112222");
        // Rows 0, 1 and 0 across three levels give the province, city and district joined in the
        // asserted text.
        pickArea(ea, 0, 1, 0);
        assertEquals("广东省深圳市南山区", text(ea, R.id.tv_edit_addr_area));
        type(ea, R.id.et_edit_addr_details, "科技园1号");
        click(ea, R.id.flayout_view_title);
        waitUntil(ea::isFinishing);
        assertEquals("添加成功", toast());
        back(ea, aa);
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals(asList("1", "0"), col(lv.getAdapter(), "ismr"));

        // Ticking the default box on the new address moves the default flag to it, giving ismr "0"
        // and "1".
        tap(lv, 1, R.id.cb_adapter_addr_default);
        waitUntil(() -> asList("0", "1").equals(col(lv.getAdapter(), "ismr")));
        tap(lv, 1, R.id.tv_adapter_addr_edit);
        EditAddrActivity edit = follow();
        assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.cb_edit_addr_default)).isChecked());
        type(edit, R.id.et_edit_addr_details, "科技园2号");
        click(edit, R.id.flayout_view_title);
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", toast());
        // Store index 1 is the second address this user owns, the one just edited; it must still
        // be the default after saving.
        JsonObject saved = rows("addresses", me).get(1);
        assertEquals("科技园2号", saved.get("street").getAsString());
        assertEquals("1", saved.get("ismr").getAsString());
        back(edit, aa);
        waitUntil(() -> col(lv.getAdapter(), "street").contains("科技园2号"));

        // Deleting position 0 removes the seeded address, leaving only 王五.
        tap(lv, 0, R.id.tv_adapter_addr_del);
        ok(null);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals(1, rows("addresses", me).size());
        // Clicking a row finishes the screen and returns that address as a GetAddrResponse under
        // "addr".
        lv.getAdapter().getView(0, null, lv).performClick();
        assertTrue(aa.isFinishing());
        assertEquals("王五", ((com.bravavan.threetree.response.GetAddrResponse) shadowOf(aa).getResultIntent()
                .getSerializableExtra("addr")).consignee);
    }

    static void saveSays(EditAddrActivity ea, String msg) {
        // Clicking the title bar is how the form saves; each required field is checked in order
        // and only the first missing one is shown.
        click(ea, R.id.flayout_view_title);
        assertEquals(msg, toast());
    }

    @Test
    public void addressFormChecksItsFieldsInOrderAndJoinsOnlyTheLevelsPicked() {
        loginAs("13600000031");
        EditAddrActivity ea = start(EditAddrActivity.class, new Intent().putExtra("flag", "add"));
        saveSays(ea, "请输入收货人的姓名");
        type(ea, R.id.tv_edit_addr_name, "王五");
        saveSays(ea, "请输入收货人的联系电话");
        type(ea, R.id.tv_edit_addr_phone, "13611112222");
        saveSays(ea, "请选择所在地区");
        // Only two levels are picked here, and the area text joins just those two.
        pickArea(ea, 2, 0);
        assertEquals("北京市东城区", text(ea, R.id.tv_edit_addr_area));
        saveSays(ea, "请输入详细地址");
        // Every save attempt above failed validation, so no address row was stored.
        assertEquals(0, rows("addresses", "13600000031").size());
    }

    @Test
    public void confirmationShowsItemsDefaultAddressPostageAndSubmitsAnOrder() {
        String me = "13600000040";
        MainActivity main = loginAs(me);
        // 2 × 99 + 45 = 243, plus 10 for delivery gives the 253 total asserted on the confirmation
        // screen.
        cart(me, 1, 2);
        cart(me, 3, 1);
        CarActivity car = start(CarActivity.class, new Intent(main, CarActivity.class).putExtra("prop", "0"));
        totals(car, 3, "243.00");
        click(car, R.id.btn_car_submit);
        ConfirmOrderActivity co = follow();
        waitUntil(() -> text(co, R.id.tv_confirm_order_send_money).equals("快递：￥10.00元"));
        assertEquals("共3件", text(co, R.id.tv_confirm_order_all_num));
        assertEquals("小计：￥243.00元", text(co, R.id.tv_confirm_order_small_amount));
        assertEquals("合计：￥253.00元", text(co, R.id.tv_confirm_order_all_money));
        click(co, R.id.btn_confirm_order_submit);
        assertEquals("请选择收货地址", toast());

        // The address is added to the store after the screen loaded, so it shows only after a trip
        // through the address list and back.
        add("addresses", me, "consignee", "李四", "mobile", "13800000001", "provinces", "浙江省杭州市西湖区",
                "street", "文三路90号", "ismr", "1");
        click(co, R.id.llayout_confirm_order_addr);
        AddrActivity aa = follow();
        // Pressing back without picking still makes the confirmation screen show the default
        // address.
        aa.onBackPressed();
        back(aa, co);
        waitUntil(() -> text(co, R.id.tv_confirm_order_name_phone).equals("收货人：李四　13800000001"));
        assertEquals("收货地址：浙江省杭州市西湖区文三路90号", text(co, R.id.tv_confirm_order_addr));
        type(co, R.id.et_confirm_order_fapiao, "某公司");
        type(co, R.id.et_confirm_order_info, "请尽快发货");
        click(co, R.id.btn_confirm_order_submit);
        PayActivity pay = follow();
        assertEquals("提交订单成功", toast());
        JsonObject o = rows("orders", me).get(0);
        assertEquals(o.get("order_sn").getAsString(), pay.getIntent().getStringExtra("orderId"));
        assertEquals("0", o.get("order_status").getAsString());
        assertEquals(253, o.get("order_amount").getAsDouble(), 0);
        assertEquals("某公司", o.get("inv_payee").getAsString());
        assertEquals("请尽快发货", o.get("pay_note").getAsString());
        assertEquals(0, rows("carts", me).size());
        // Submitting a second time reuses the order already created: the new payment screen gets
        // the same order_sn and no second order row appears.
        pay.finish();
        click(co, R.id.btn_confirm_order_submit);
        assertEquals(o.get("order_sn").getAsString(), follow().getIntent().getStringExtra("orderId"));
        assertEquals(1, rows("orders", me).size());
    }

    public static String order(String phone, int seedId, String status) {
        Store s = server().store;
        // Starts from a copy of seeded order seedId, so amounts and goods come from that order;
        // the seed must exist or deepCopy throws a NullPointerException.
        JsonObject o = s.find("orders", "id", String.valueOf(seedId)).deepCopy();
        int id = s.nextId("orders");
        o.addProperty("id", id);
        // The order number is "T" plus the new id, which keeps it different from every other order
        // created here.
        o.addProperty("order_sn", "T" + id);
        o.add("uid", user(phone).get("id"));
        o.addProperty("order_status", status);
        s.table("orders").add(o);
        return "T" + id;
    }

    static PayActivity pay(String sn, String prop) {
        PayActivity p = start(PayActivity.class, new Intent().putExtra("orderId", sn).putExtra("prop", prop));
        // The total line appears only after the order is loaded, so callers can assert on the
        // screen straight away.
        waitUntil(() -> text(p, R.id.tv_pay_total_amount).startsWith("合计"));
        return p;
    }

    static void use(PayActivity p, int cb, int et, String amount) {
        // A null amount leaves the field as it is and only toggles the checkbox, for the cases
        // that test an empty or invalid field.
        if (amount != null) type(p, et, amount);
        click(p, cb);
    }

    @Test
    public void payingTakesPointsVouchersAndTheRestFromTheBalance() {
        String me = "13600000050";
        loginAs(me);
        double money = num(me, "user_money"), points = num(me, "integral"), quan = num(me, "frozen_money");
        String sn = order(me, 2, "0");
        PayActivity p = pay(sn, "0");
        assertEquals("合计：￥169.00元", text(p, R.id.tv_pay_total_amount));
        assertEquals(View.VISIBLE, p.findViewById(R.id.llayout_pay_score).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.llayout_pay_alipay).getVisibility());
        use(p, R.id.cb_pay_score, 0, null);
        assertEquals("请输入抵扣积分", toast());
        // One point more than the user holds is refused.
        use(p, R.id.cb_pay_score, R.id.et_pay_score, String.valueOf((int) points + 1));
        assertEquals("您的积分不足", toast());
        use(p, R.id.cb_pay_score, R.id.et_pay_score, "50");
        // Changing the field to "." unticks the points box, and ticking it again asks for an
        // amount because "." is not a number.
        type(p, R.id.et_pay_score, ".");
        assertFalse(((CheckBox) p.findViewById(R.id.cb_pay_score)).isChecked());
        use(p, R.id.cb_pay_score, 0, null);
        assertEquals("请输入抵扣积分", toast());
        use(p, R.id.cb_pay_score, R.id.et_pay_score, "50");
        use(p, R.id.cb_pay_quan, R.id.et_pay_quan, "30");
        // 169 - 50 points - 30 in vouchers leaves 89, which the balance must cover.
        assertEquals("余额可抵扣：￥89.0元", text(p, R.id.tv_pay_left));
        click(p, R.id.btn_pay_submit);
        ok(null);
        waitUntil(p::isFinishing);
        assertEquals("支付成功", toast());
        assertEquals(money - 89, num(me, "user_money"), 0.001);
        assertEquals(points - 50, num(me, "integral"), 0.001);
        assertEquals(quan - 30, num(me, "frozen_money"), 0.001);
        assertEquals("1", status(sn));
    }

    @Test
    public void aVoucherTakenBackNoLongerCoversTheOrder() {
        String me = "13600000052";
        loginAs(me);
        // user returns the stored row, so this sets the live balance to 100.
        user(me).addProperty("user_money", 100);
        PayActivity p = pay(order(me, 2, "0"), "0");
        // 169 - 80 = 89 fits within the 100 balance, so the Alipay part stays hidden; unticking
        // the voucher leaves 169, more than 100, and it appears.
        use(p, R.id.cb_pay_quan, R.id.et_pay_quan, "80");
        assertEquals(View.GONE, p.findViewById(R.id.llayout_pay_alipay).getVisibility());
        click(p, R.id.cb_pay_quan);
        assertEquals(View.VISIBLE, p.findViewById(R.id.llayout_pay_alipay).getVisibility());
    }

    @Test
    public void onceMallPaysWithLoveVouchersAndAllianceAlipayPartEndsUnpaid() {
        String me = "13600000051";
        loginAs(me);
        // Seed order 4 is paid in mall prop "1" and seed order 3 in prop "2".
        String once = order(me, 4, "0"), league = order(me, 3, "0");
        PayActivity p = pay(once, "1");
        assertEquals(View.GONE, p.findViewById(R.id.llayout_pay_score).getVisibility());
        click(p, R.id.btn_pay_submit);
        assertEquals("请选择抵扣方式", toast());
        // 101 is refused and paying 30 leaves 70 love coupons, so the cloned user starts with 100.
        use(p, R.id.cb_pay_love, R.id.et_pay_love, "101");
        assertEquals("您的爱心券不足", toast());
        use(p, R.id.cb_pay_love, R.id.et_pay_love, "30");
        click(p, R.id.btn_pay_submit);
        ok(null);
        waitUntil(p::isFinishing);
        assertEquals(70, num(me, "love_coupons"), 0);
        assertEquals("1", status(once));

        PayActivity l = pay(league, "2");
        use(l, R.id.cb_pay_quan, R.id.et_pay_quan, "20");
        assertEquals(View.VISIBLE, l.findViewById(R.id.llayout_pay_alipay).getVisibility());
        click(l, R.id.cb_pay_alipay);
        // 46 left after a 20 voucher means order minus balance is 66, so the 80 voucher below
        // covers it and the amount shown is 0.0.
        assertEquals("您还需支付46.0元", text(l, R.id.tv_pay_alipay));
        click(l, R.id.btn_pay_submit);
        ok(null);
        // The failed Alipay payment leaves the order at "0" and the voucher balance at its
        // starting 200.
        waitToast("支付失败");
        click(l, R.id.cb_pay_quan);
        use(l, R.id.cb_pay_quan, R.id.et_pay_quan, "80");
        assertEquals("您还需支付0.0元", text(l, R.id.tv_pay_alipay));
        assertFalse(l.isFinishing());
        assertEquals("0", status(league));
        assertEquals(200, num(me, "frozen_money"), 0);
    }
}
