/*
 * Checks the leagues tab and the screens it opens, against totals computed directly from the fake
 * server's store tables. The first test recomputes each voucher and points total, the cart badge
 * and every link target from store rows, then compares them with the tab. The second test adds its
 * own voucher order and puts it up for resale and back, checking both the button text and the
 * voucher_orders and deals rows. The third test reads the first voucher unlock record.
 */
package com.bravavan.threetree.leagues;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.MainActivity;
import com.bravavan.threetree.market.CarActivity;
import com.bravavan.threetree.market.SearchActivity;
import com.bravavan.threetree.mine.MarketOrderActivity;
import com.bravavan.threetree.mine.QuanDetailsListActivity;
import com.bravavan.threetree.score.FriendListActivity;
import com.bravavan.threetree.score.InvateActivity;
import com.bravavan.threetree.score.OrderDetailsListActivity;
import com.bravavan.threetree.score.OrderListActivity;
import com.bravavan.threetree.score.ScoreMarketActivity;
import com.bravavan.threetree.score.UnlockDetailsListActivity;
import com.bravavan.threetree.response.GetOrderListResponse.Order;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LeaguesFragmentTest {

    /**
     * Adds up the given fields over every row of the table whose uid is "1". Each listed key must
     * be present on those rows.
     */
    private static double sum(String table, String... keys) {
        double t = 0;
        for (JsonObject o : server().store.table(table))
            if (o.get("uid").getAsString().equals("1")) for (String k : keys) t += o.get(k).getAsDouble();
        return t;
    }

    /**
     * True when any Order in the adapter has the given vocode. Each item is cast to Order.
     */
    private static boolean has(BaseAdapter ad, String vocode) {
        for (int i = 0; i < ad.getCount(); i++) if (vocode.equals(((Order) ad.getItem(i)).vocode)) return true;
        return false;
    }

    @Test
    public void leaguesTabShowsTotalsBadgeAndSearchAndEveryLinkOpensItsScreen() {
        MainActivity main = login();
        View leagues = tab(main, R.id.rb_main_leagues, LeaguesFragment.class).getView();
        JsonObject me = server().store.find("users", "id", "1");
        // Two decimals, with the label and the number on separate lines. Every total below uses
        // the same format.
        String use = String.format("可用积分\n%.2f", me.get("integral").getAsDouble());
        int cart = 0;
        // The badge is the total goods_num of user 1's cart rows in mall "2". It stays hidden when
        // that total is 0.
        for (JsonObject c : server().store.table("carts"))
            if (c.get("uid").getAsInt() == 1 && c.get("prop").getAsString().equals("2")) cart += c.get("goods_num").getAsInt();
        String badge = String.valueOf(cart);
        // All three conditions are waited for together, because the points, voucher totals and
        // badge can arrive separately. A "." in the total means the number has been filled in.
        waitUntil(() -> text(leagues, R.id.tv_score_use).equals(use) && text(leagues, R.id.tv_leagues_all).contains(".")
                && text(leagues, R.id.tv_view_title_menu_num).equals(badge));
        // Total vouchers earned are freeze_vouchers plus freeze_lv, summed over the user's voucher
        // orders.
        assertEquals(String.format("总赚取券\n%.2f", sum("voucher_orders", "freeze_vouchers", "freeze_lv")), text(leagues, R.id.tv_leagues_all));
        assertEquals(String.format("未解冻券\n%.2f", sum("voucher_orders", "unfreeze")), text(leagues, R.id.tv_leagues_frize));
        assertEquals(String.format("可用券\n%.2f", me.get("frozen_money").getAsDouble()), text(leagues, R.id.tv_leagues_use));
        assertEquals(String.format("总赚取积分\n%.2f", sum("integral_orders", "order_integral")), text(leagues, R.id.tv_score_all));
        assertEquals(String.format("未解冻积分\n%.2f", sum("integral_orders", "unfreeze")), text(leagues, R.id.tv_score_frize));
        assertEquals(cart > 0 ? View.VISIBLE : View.GONE, leagues.findViewById(R.id.tv_view_title_menu_num).getVisibility());

        View search = leagues.findViewById(R.id.iv_view_title_back);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Each pair is a clickable view id and the activity it must open. MarketOrderActivity
        // appears twice, and the prop extra checked in the loop is what tells those two entries
        // apart.
        Object[][] links = {{R.id.iv_view_title_back, SearchActivity.class}, {R.id.flayout_view_title, CarActivity.class},
                {R.id.tv_leagues_order, MarketOrderActivity.class}, {R.id.tv_leagues_progress, FanQuanProgressActivity.class},
                {R.id.tv_leagues_details, FanQuanDetailsActivity.class}, {R.id.tv_leagues_quan, QuanDetailsListActivity.class},
                {R.id.iv_score_market, ScoreMarketActivity.class}, {R.id.tv_score_order, OrderListActivity.class},
                {R.id.tv_score_once_order, MarketOrderActivity.class}, {R.id.tv_score_details, OrderDetailsListActivity.class},
                {R.id.tv_score_friend, FriendListActivity.class}, {R.id.tv_score_invate, InvateActivity.class},
                {R.id.tv_score_unlock, UnlockDetailsListActivity.class}};
        for (Object[] l : links) {
            leagues.findViewById((Integer) l[0]).performClick();
            Activity next = follow();
            assertEquals(l[1], next.getClass());
            Intent i = next.getIntent();
            // The search and cart screens get prop as the string "2". The order screens and the
            // score market get it as an int.
            if (next instanceof SearchActivity || next instanceof CarActivity) assertEquals("2", i.getStringExtra("prop"));
            if (l[0].equals(R.id.tv_leagues_order)) assertEquals(2, i.getIntExtra("prop", 0));
            if (l[0].equals(R.id.tv_score_once_order) || next instanceof ScoreMarketActivity) assertEquals(1, i.getIntExtra("prop", 0));
        }
    }

    @Test
    public void voucherOrderIsPutUpForResaleAtAPriceThenTheResaleIsCancelled() {
        // nanoTime makes the vocode unique, so this row can be found among the ones already in the
        // table.
        String vo = "VO" + System.nanoTime();
        // The new order has progress 0.25 and sellStatus "0". That state shows as 解封进度：25.0% with
        // a resale button.
        server().store.table("voucher_orders").add(JsonParser.parseString("{\"id\":" + server().store.nextId("voucher_orders") + ",\"uid\":1,\"order_sn\":\"S" + vo
                + "\",\"vocode\":\"" + vo + "\",\"order_amount\":80,\"order_vouchers\":80,\"freeze_vouchers\":12,\"freeze_lv\":4,"
                + "\"unfreeze\":12,\"withdraw\":4,\"progress\":0.25,\"sellStatus\":\"0\"}").getAsJsonObject());
        FanQuanProgressActivity a = open(login(), R.id.rb_main_leagues, R.id.tv_leagues_progress);
        BaseAdapter ad = rows(a, R.id.xlv_fan_quan_progress);
        waitUntil(() -> has(ad, vo));
        View v = null;
        for (int i = 0; i < ad.getCount(); i++) {
            Order o = (Order) ad.getItem(i);
            // Each row is inflated directly from the adapter, not taken from the list view. The
            // resale button is visible only for sellStatus "0" (转卖) or "1" (取消转卖), and otherwise
            // it is gone.
            View r = ad.getView(i, null, null);
            Button b = (Button) r.findViewById(R.id.btn_adapter_order_use);
            assertEquals(o.vocode, o.sellStatus.equals("0") || o.sellStatus.equals("1") ? View.VISIBLE : View.GONE, b.getVisibility());
            if (b.getVisibility() == View.VISIBLE) assertEquals(o.sellStatus.equals("0") ? "转卖" : "取消转卖", b.getText().toString());
            if (o.vocode.equals(vo)) v = r;
        }
        assertEquals("解封进度：25.0%", text(v, R.id.tv_adapter_order_progress));
        Button b = (Button) v.findViewById(R.id.btn_adapter_order_use);

        // Confirming without a price is refused with 请输入转卖价格. The second click gives a dialog
        // whose custom view is the price field, which accepts numbers.
        b.performClick();
        ok(null);
        waitToast("请输入转卖价格");
        b.performClick();
        EditText price = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(InputType.TYPE_CLASS_NUMBER, price.getInputType() & InputType.TYPE_MASK_CLASS);
        price.setText("66.5");
        ok(null);
        waitToast("转卖成功");
        assertEquals("取消转卖", b.getText().toString());
        // A successful resale sets the order's sellStatus to "1" and creates a deal for this
        // vocode with status "0" at price 66.5.
        JsonObject order = server().store.find("voucher_orders", "vocode", vo), deal = server().store.find("deals", "ordercode", vo);
        assertEquals("1", order.get("sellStatus").getAsString());
        assertEquals("0", deal.get("status").getAsString());
        assertEquals(66.5, deal.get("saleprice").getAsDouble(), 0);

        b.performClick();
        ok(null);
        waitToast("取消转卖成功");
        assertEquals("转卖", b.getText().toString());
        // Cancelling returns sellStatus to "0" and moves the deal to status "2".
        assertEquals("0", order.get("sellStatus").getAsString());
        assertEquals("2", deal.get("status").getAsString());
    }

    @Test
    public void voucherUnlockRecordsAreListed() {
        FanQuanDetailsActivity a = open(login(), R.id.rb_main_leagues, R.id.tv_leagues_details);
        BaseAdapter ad = rows(a, R.id.xlv_order_details_list);
        // The view is built from adapter position 0, not from a laid-out child.
        View v = ad.getView(0, null, null);
        assertEquals("订单编号：1700320000003", text(v, R.id.tv_adapter_unlock_details_code));
        assertEquals("解封：7.0", text(v, R.id.tv_adapter_unlock_details_amount));
        assertEquals("解封类型：统一解封", text(v, R.id.tv_adapter_unlock_details_type));
    }
}
