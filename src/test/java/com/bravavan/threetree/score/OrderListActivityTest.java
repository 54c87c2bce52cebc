/*
 * Tests user 1's points orders, adding rows straight to the fake server's integral_orders table.
 * An order's status and withdraw amount set the row's button: "0" locked and hidden, "1" use, "2"
 * move to balance when withdraw is above zero and disabled when it is zero, and "3" hidden with
 * the cash icon shown. Using an order adds its withdraw amount to the user's points, and moving it
 * takes the same amount out of points and into the balance. The last test compares the movements
 * list with user 1's rows in integral_details and checks the unlock list.
 */
package com.bravavan.threetree.score;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetOrderListResponse.Order;
import com.bravavan.threetree.response.GetScoreDetailsListResponse.ScoreDetails;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    /** A points order of the demo user, new to the server. */
    private static String order(String status, String intype, double withdraw) {
        String sn = "T" + System.nanoTime();
        server().store.table("integral_orders").add(JsonParser.parseString("{\"id\":" + server().store.nextId("integral_orders") + ",\"uid\":1,\"order_sn\":\"" + sn + "\",\"iocode\":\"IO"
                + sn + "\",\"intype\":\"" + intype + "\",\"order_integral\":60,\"order_amount\":60,\"freeze\":60,\"unfreeze\":" + (60 - withdraw)
                + ",\"withdraw\":" + withdraw + ",\"progress\":0.5,\"status\":\"" + status + "\"}").getAsJsonObject());
        return sn;
    }

    /**
     * Index of the row with order number sn, or -1 when it is not listed.
     */
    private static int at(BaseAdapter ad, String sn) {
        for (int i = 0; i < ad.getCount(); i++) if (((Order) ad.getItem(i)).order_sn.equals(sn)) return i;
        return -1;
    }

    private static Button button(BaseAdapter ad, String sn, String status) {
        // Waits until the order is listed and already in the wanted status, then builds a fresh
        // row so the button matches that status.
        waitUntil(() -> at(ad, sn) >= 0 && ((Order) ad.getItem(at(ad, sn))).status.equals(status));
        return (Button) ad.getView(at(ad, sn), null, null).findViewById(R.id.btn_adapter_order_use);
    }

    private static double money(String field) {
        return server().store.find("users", "id", "1").get(field).getAsDouble();
    }

    @Test
    public void pointsAreUsedThenMovedToTheBalance() {
        String sn = order("1", "0", 30);
        OrderListActivity a = open(login(), R.id.rb_main_leagues, R.id.tv_score_order);
        BaseAdapter ad = rows(a, R.id.xlv_order_list);
        Button b = button(ad, sn, "1");
        assertEquals("使用", b.getText().toString());
        double points = money("integral"), balance = money("user_money");
        b.performClick();
        ok(null);
        waitToast("使用积分成功");
        // After use, the same order must reach status "2" with the move button.
        b = button(ad, sn, "2");
        assertEquals("转入余额", b.getText().toString());
        assertEquals(points + 30, money("integral"), 1e-9);
        b.performClick();
        ok(null);
        waitToast("转入余额成功");
        // Status "3": the button is hidden and the cash icon shown.
        button(ad, sn, "3");
        View row = ad.getView(at(ad, sn), null, null);
        assertEquals(View.GONE, row.findViewById(R.id.btn_adapter_order_use).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_adapter_order_get_cash).getVisibility());
        // Points are back at their start and the 30 are in the balance instead.
        assertEquals(points, money("integral"), 1e-9);
        assertEquals(balance + 30, money("user_money"), 1e-9);
    }

    @Test
    public void eachStateShowsItsButtonAndTheTabsFilterByType() {
        // Five type "1" orders, one per state; use and move carry a withdraw of 12 so their
        // buttons are enabled, while used has 0.
        String locked = order("0", "1", 0), use = order("1", "1", 12), move = order("2", "1", 12), used = order("2", "1", 0), out = order("3", "1", 0);
        OrderListActivity a = open(login(), R.id.rb_main_leagues, R.id.tv_score_order);
        BaseAdapter ad = rows(a, R.id.xlv_order_list);
        // Each entry is an order, its button text and its state: gone is hidden, on is visible and
        // enabled, off is visible but disabled.
        String[][] want = {{locked, "未解封", "gone"}, {use, "使用", "on"}, {move, "转入余额", "on"}, {used, "已使用", "off"}, {out, "已提现", "gone"}};
        waitUntil(() -> at(ad, locked) >= 0);
        for (String[] w : want) {
            View row = ad.getView(at(ad, w[0]), null, null);
            Button b = (Button) row.findViewById(R.id.btn_adapter_order_use);
            assertEquals(w[1], b.getText().toString());
            assertEquals(w[2].equals("gone") ? View.GONE : View.VISIBLE, b.getVisibility());
            assertEquals(w[2].equals("on"), b.isEnabled());
            assertEquals(w[0].equals(out) ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_adapter_order_get_cash).getVisibility());
            assertEquals("类型：重复积分", text(row, R.id.tv_adapter_order_type));
        }
        // The cash tab must list only type "0" orders, so the type "1" locked order disappears.
        click(a, R.id.rb_order_list_cash);
        waitUntil(() -> ad.getCount() > 0);
        for (int i = 0; i < ad.getCount(); i++) assertEquals("0", ((Order) ad.getItem(i)).intype);
        assertEquals(-1, at(ad, locked));
    }

    @Test
    public void pointMovementsAndUnlockRecordsAreListed() {
        OrderDetailsListActivity d = open(login(), R.id.rb_main_leagues, R.id.tv_score_details);
        BaseAdapter ad = rows(d, R.id.xlv_order_details_list);
        // The expected row count is user 1's rows in integral_details, counted from the store.
        int n = 0;
        for (JsonObject o : server().store.table("integral_details")) if (o.get("uid").getAsInt() == 1) n++;
        assertEquals(n, ad.getCount());
        ScoreDetails last = (ScoreDetails) ad.getItem(ad.getCount() - 1);
        assertEquals("积分订单1690000000011解封积分：100.00", text(ad.getView(ad.getCount() - 1, null, null), R.id.tv_adapter_order_details_info));
        // The time text is the record's create_date formatted in the default time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(last.create_date)),
                text(ad.getView(ad.getCount() - 1, null, null), R.id.tv_adapter_order_details_time));

        UnlockDetailsListActivity u = open(login(), R.id.rb_main_leagues, R.id.tv_score_unlock);
        BaseAdapter ud = rows(u, R.id.xlv_order_details_list);
        // User 1 is expected to have exactly two unlock records, whose type texts differ.
        waitUntil(() -> ud.getCount() == 2);
        View row = ud.getView(0, null, null);
        assertEquals("订单编号：1690000000011", text(row, R.id.tv_adapter_unlock_details_code));
        assertEquals("解封：20.0", text(row, R.id.tv_adapter_unlock_details_amount));
        assertEquals("解封类型：推荐奖励", text(row, R.id.tv_adapter_unlock_details_type));
        assertEquals("解封类型：统一解封", text(ud.getView(1, null, null), R.id.tv_adapter_unlock_details_type));
    }
}
