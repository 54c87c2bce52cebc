/*
 * Exercises the trade area where voucher orders are resold, adding rows straight to the fake
 * server's voucher_orders and deals tables so each test has a listing it can find by price. The
 * list adapter is read directly, and filters are judged by the rows they leave. A purchase moves
 * the sale price from user 1's balance to user 2's, hands the voucher order to user 1 and removes
 * the row. A price above the balance is refused with nothing changed. The first test also opens
 * the prize list and checks its second row.
 */
package com.bravavan.threetree.score;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.BaseAdapter;

import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.MainActivity;
import com.bravavan.threetree.mine.DealOrderListActivity;
import com.bravavan.threetree.response.DealListResponse.Deal;
import com.bravavan.threetree.response.GetDealOrderListResponse.DealOrder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DealListActivityTest {

    private static DealListActivity tradeArea() {
        DealListActivity a = open(login(), R.id.rb_main_score, R.id.iv_activity_deal);
        rows(a, R.id.xlv_deal_list);
        return a;
    }

    /** A voucher order of user 2 on sale at the price, new to the server; returns its code. */
    private static String onSale(double price) {
        // nanoTime makes the voucher code unique, so a test finds only its own listing; the order
        // number is the same code prefixed with S.
        String vo = "VO" + System.nanoTime();
        server().store.table("voucher_orders").add(JsonParser.parseString("{\"id\":" + server().store.nextId("voucher_orders") + ",\"uid\":2,\"order_sn\":\"S" + vo + "\",\"vocode\":\""
                + vo + "\",\"order_amount\":50,\"order_vouchers\":50,\"freeze_vouchers\":8,\"freeze_lv\":2,\"unfreeze\":8,\"withdraw\":2,"
                + "\"progress\":0.15,\"sellStatus\":\"1\"}").getAsJsonObject());
        // Status "0" and an empty buyer leave the deal unsold, seller 2 owns the voucher order,
        // and progress 0.15 lies in the 0.1 to 0.2 band that the progress test selects.
        server().store.table("deals").add(JsonParser.parseString("{\"id\":" + server().store.nextId("deals") + ",\"ordercode\":\"" + vo + "\",\"seller\":2,\"buid\":\"\","
                + "\"order_amount\":50,\"progress\":0.15,\"discount\":7.6,\"saleprice\":" + price + ",\"status\":\"0\",\"trade_time\":1}").getAsJsonObject());
        return vo;
    }

    private static void priceRange(DealListActivity a, String low, String high) {
        // Both bounds are typed before the filter tap, which checks low, then high, then their
        // order.
        type(a, R.id.et_deal_low, low);
        type(a, R.id.et_deal_high, high);
        click(a, R.id.tv_deal_filter);
    }

    private static double money(String uid) {
        return server().store.find("users", "id", uid).get("user_money").getAsDouble();
    }

    @Test
    public void activityTabOpensTheTradeAreaAndMyPrizes() {
        MainActivity main = login();
        View tab = tab(main, R.id.rb_main_score, ActivityFragment.class).getView();
        tab.findViewById(R.id.iv_activity_deal).performClick();
        assertTrue(follow() instanceof DealListActivity);
        tab.findViewById(R.id.iv_activity_reward).performClick();
        MyRewardActivity prizes = follow();
        BaseAdapter ad = rows(prizes, R.id.xlv_order_details_list);
        waitUntil(() -> ad.getCount() == 2);
        View row = ad.getView(1, null, null);
        assertEquals("真空保温杯一个", text(row, R.id.tv_adapter_my_reward_name));
        assertEquals("奖品编号：P001", text(row, R.id.tv_adapter_my_reward_code));
        assertTrue(text(row, R.id.tv_adapter_my_reward_time).startsWith("获奖时间：2023-11-"));
    }

    @Test
    public void buyerPaysFromBalanceAndTheSellerSeesTheOrderSold() {
        String vo = onSale(37.77);
        // Both balances are taken before buying so the exact transfer of the sale price can be
        // checked.
        double buyer = money("1"), seller = money("2");
        DealListActivity a = tradeArea();
        BaseAdapter ad = rows(a, R.id.xlv_deal_list);
        // A range narrow enough that the listing added above is expected to be the only row.
        priceRange(a, "37.7", "37.8");
        waitUntil(() -> ad.getCount() == 1);
        assertEquals(vo, ((Deal) ad.getItem(0)).ordercode);
        View row = ad.getView(0, null, null);
        // The price cell shows the order amount of 50, while the sale price appears in the amount
        // cell.
        assertEquals("50.0元", text(row, R.id.tv_adapter_deal_price));
        assertEquals("7.6折", text(row, R.id.tv_adapter_deal_discount));
        assertEquals("15.0%", text(row, R.id.tv_adapter_deal_progress));
        assertEquals("37.77元", text(row, R.id.tv_adapter_deal_amount));
        row.findViewById(R.id.btn_adapter_deal_buy).performClick();
        waitToast("购买成功");
        assertEquals(0, ad.getCount());
        // The 1e-9 tolerance covers floating-point error in the balance arithmetic.
        assertEquals(buyer - 37.77, money("1"), 1e-9);
        assertEquals(seller + 37.77, money("2"), 1e-9);
        // The voucher order now belongs to the buyer, user 1.
        assertEquals("1", server().store.find("voucher_orders", "vocode", vo).get("uid").getAsString());

        // Logs in as the seller, by phone, to see its own deal orders.
        DealOrderListActivity sales = open(login("13900000000", PWD), R.id.rb_main_mine, R.id.tv_user_center_deal);
        BaseAdapter sd = rows(sales, R.id.xlv_deal_order_list);
        // A one-element array lets the lambda record the row index; each pass scans every row and
        // keeps the last match.
        int[] at = {-1};
        waitUntil(() -> {
            for (int i = 0; i < sd.getCount(); i++) if (((DealOrder) sd.getItem(i)).ordercode.equals(vo)) at[0] = i;
            return at[0] >= 0;
        });
        assertEquals("交易状态：已售出", text(sd.getView(at[0], null, null), R.id.tv_adapter_deal_order_jyzt));
    }

    @Test
    public void progressAndPriceFiltersCheckTheirInput() {
        onSale(12.5);
        DealListActivity a = tradeArea();
        BaseAdapter ad = rows(a, R.id.xlv_deal_list);
        click(a, R.id.tv_deal_progress);
        // Item 1 of the progress chooser is the band checked below, 0.1 to 0.2 inclusive, for
        // every row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> ad.getCount() > 0);
        for (int i = 0; i < ad.getCount(); i++) {
            double p = ((Deal) ad.getItem(i)).progress;
            assertTrue(p >= 0.1 && p <= 0.2);
        }
        int n = ad.getCount();
        // Each entry is a low bound, a high bound and the expected toast: an empty or bare "."
        // bound is refused, as is a high below the low, and none of them changes the row count.
        String[][] bad = {{"", "20", "请输入最低价格"}, {"10", "", "请输入最高价格"}, {".", "20", "请输入最低价格"}, {"10", ".", "请输入最高价格"}, {"20", "10", "最高价格不能低于最低价格"}};
        for (String[] b : bad) {
            priceRange(a, b[0], b[1]);
            assertEquals(b[2], toast());
            assertEquals(n, ad.getCount());
        }
        // Picking the same band again reloads the list, so the count is back to n before the price
        // filter.
        click(a, R.id.tv_deal_progress);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> ad.getCount() == n);
        priceRange(a, "12", "13");
        // Fewer than n rows proves that the price filter narrowed the list, and each remaining
        // price must lie between 12 and 13.
        waitUntil(() -> ad.getCount() > 0 && ad.getCount() < n);
        for (int i = 0; i < ad.getCount(); i++) assertEquals(12.5, ((Deal) ad.getItem(i)).saleprice, 0.5);
    }

    @Test
    public void tooLittleBalanceIsRefusedAndShown() {
        // A price that the buyer's balance is expected not to cover.
        String vo = onSale(99999);
        double buyer = money("1");
        DealListActivity a = tradeArea();
        BaseAdapter ad = rows(a, R.id.xlv_deal_list);
        priceRange(a, "99999", "99999");
        waitUntil(() -> ad.getCount() == 1);
        ad.getView(0, null, null).findViewById(R.id.btn_adapter_deal_buy).performClick();
        waitToast("余额不足");
        assertEquals(1, ad.getCount());
        assertEquals(buyer, money("1"), 0);
        JsonObject deal = server().store.find("deals", "ordercode", vo);
        // The deal keeps status "0", still unsold.
        assertEquals("0", deal.get("status").getAsString());
    }
}
