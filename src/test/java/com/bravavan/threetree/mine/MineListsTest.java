/*
 * Robolectric tests for the lists under the mine and league tabs: profile and update check,
 * recharge and withdrawal history, favourites per mall, trade, spend and in-store orders, coupons
 * with their QR code, feedback, stores and voucher records. Most tests log in as the demo user and
 * check that seeded values appear in a column of rows. Rows are read by building each row view
 * through the list's adapter and reading one TextView from it, and tabColumn first switches the
 * radio tab. The favourites paging test instead seeds 41 rows for a fresh OrderTest user and
 * breaks its token for one request.
 */
package com.bravavan.threetree.mine;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.MainActivity;
import com.bravavan.threetree.market.OrderTest;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MineListsTest {

    /**
     * Builds a new row view from the adapter, so rows off screen can be read as well.
     */
    static View row(Activity a, int list, int pos) {
        return rows(a, list).getView(pos, null, (ListView) a.findViewById(list));
    }

    /** The text of one view in every row of the list. */
    static List<String> column(Activity a, int list, int view) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(a, list).getCount(); i++) {
            out.add(text(row(a, list, i), view));
        }
        return out;
    }

    static List<String> tabColumn(Activity a, int radio, int list, int view) {
        // The column is read straight after the tab click, with no wait for the new list to load.
        click(a, radio);
        return column(a, list, view);
    }

    @Test
    public void mineTabShowsTheProfileAndChecksForUpdates() {
        MineFragment mine = tab(login(), R.id.rb_main_mine, MineFragment.class);
        View v = mine.getView();
        TextView name = (TextView) v.findViewById(R.id.tv_user_center_name);
        waitUntil(() -> name.getText().length() > 0);
        JsonObject u = server().store.find("users", "id", "1");
        assertEquals("演示用户", name.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable beside the name.
        assertNotNull(name.getCompoundDrawables()[2]);
        assertEquals("消费等级：创业商", text(v, R.id.tv_user_center_level));
        // Each balance is formatted to one decimal place, in the order money, points, vouchers,
        // love coupons.
        assertEquals(String.format("余额：%.1f　可用积分：%.1f　券：%.1f　爱心券：%.1f", u.get("user_money").getAsDouble(),
                u.get("integral").getAsDouble(), u.get("frozen_money").getAsDouble(), u.get("love_coupons").getAsDouble()),
                text(v, R.id.tv_user_center_money));
        ImageView head = (ImageView) v.findViewById(R.id.iv_user_center_head);
        // The profile image loads asynchronously, so the test waits for a bitmap of the expected
        // width.
        waitUntil(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 8);
        v.findViewById(R.id.tv_user_center_update).performClick();
        waitToast("当前为最新版本");
    }

    @Test
    public void historyListsRechargesAndWithdrawals() {
        click(open(login(), R.id.rb_main_mine, R.id.tv_user_center_manage), R.id.iv_view_title_menu);
        HistoryListActivity a = follow();
        int list = R.id.xlv_history_list;
        assertTrue(column(a, list, R.id.tv_adapter_history_value).contains("demo@alipay"));
        assertEquals("支付宝", text(row(a, list, 0), R.id.tv_adapter_history_value2));
        // The outcome tab lists withdrawals, whose rows label the second field as the bank.
        assertTrue(tabColumn(a, R.id.rb_history_list_outcome, list, R.id.tv_adapter_history_value).contains("6222000000000000001"));
        assertEquals("提现银行：", text(row(a, list, 0), R.id.tv_adapter_history_key2));
    }

    @Test
    public void favouritesPerMall() {
        CollectionActivity a = open(login(), R.id.rb_main_mine, R.id.tv_user_center_collection);
        int name = R.id.tv_adapter_goods_list_name, list = R.id.xlv_collection_list;
        assertTrue(column(a, list, name).contains("天然矿泉水　12*箱"));
        assertTrue(tabColumn(a, R.id.rb_collection_score, list, name).contains("真空保温杯　0.4*个"));
        assertTrue(tabColumn(a, R.id.rb_collection_leagues, list, name).contains("东北大米　5*袋"));
    }

    @Test
    public void favouritesLoadMoreAfterAFailedPageSkipsNoPage() {
        String me = "13600000061";
        MainActivity main = OrderTest.loginAs(me);
        // 41 favourites make two full pages of 20 and a third page of one row.
        for (int i = 0; i < 41; i++) OrderTest.add("collections", me, "gid", 1 + i % 5, "prop", "0");
        CollectionActivity a = open(main, R.id.rb_main_mine, R.id.tv_user_center_collection);
        BaseAdapter ad = rows(a, R.id.xlv_collection_list);
        waitUntil(() -> ad.getCount() == 20);
        JsonObject u = OrderTest.user(me);
        String token = u.get("token").getAsString();
        // With the token changed, the load-more request fails with the session-expired message.
        u.addProperty("token", "expired");
        click(a, R.id.xlistview_footer_content);
        waitToast("登录已失效，请重新登录");
        u.addProperty("token", token);
        click(a, R.id.xlistview_footer_content);
        // Reaching 40 shows the retry fetched page 2; had the failed request moved on to the next
        // page, the count would have reached 21 from page 3's single row.
        waitUntil(() -> ad.getCount() == 40);
    }

    @Test
    public void tradeOrdersSoldAndBought() {
        DealOrderListActivity a = open(login(), R.id.rb_main_mine, R.id.tv_user_center_deal);
        int code = R.id.tv_adapter_deal_order_ddbh, list = R.id.xlv_deal_order_list;
        assertTrue(column(a, list, code).contains("订单编号：VO1690000000021"));
        assertTrue(tabColumn(a, R.id.rb_deal_order_list_buy, list, code).contains("订单编号：VO1690000000033"));
    }

    @Test
    public void spendOrdersAndInStoreOrders() {
        OrderSpendListActivity a = open(login(), R.id.rb_main_mine, R.id.tv_user_center_spend);
        assertTrue(column(a, R.id.xlv_order_details_list, R.id.tv_adapter_deal_order_ddbh).contains("订单编号：S1700300000001"));
        // Started directly, without the mine tab, and each row holds its own list of goods.
        OrderBuyListActivity b = start(OrderBuyListActivity.class);
        View r = row(b, R.id.xlv_order_details_list, 0);
        assertEquals("订单编号：B1700400000001", text(r, R.id.tv_adapter_order_offline_code));
        ListView goods = (ListView) r.findViewById(R.id.mlv_adapter_order_offline_goods);
        View g = goods.getAdapter().getView(0, null, goods);
        assertEquals("纯牛奶", text(g, R.id.tv_adapter_goods_name));
        assertEquals("x2", text(g, R.id.tv_adapter_goods_num));
    }

    @Test
    public void myCouponShowsItsQrCode() {
        MyCouponListActivity a = open(login(), R.id.rb_main_mine, R.id.tv_user_center_coupon);
        int list = R.id.xlv_order_details_list;
        // The coupon is found by its code instead of by position, and its use button opens a
        // dialog with the code and a QR bitmap.
        int i = column(a, list, R.id.tv_adapter_coupon_code).indexOf("优惠券码：C1700550000002");
        row(a, list, i).findViewById(R.id.btn_adapter_coupon_user).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("优惠券码：C1700550000002", ((TextView) d.findViewById(R.id.tv_view_qr)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_view_qr)).getDrawable()).getBitmap());
    }

    @Test
    public void feedbackRefusesEmptyTextAndStoresTheSentText() {
        FeedBackActivity a = open(login(), R.id.rb_main_mine, R.id.tv_user_center_feedback);
        // Text of spaces only is refused like an empty field.
        type(a, R.id.et_feedback_content, "  ");
        click(a, R.id.btn_feedback_submit);
        assertEquals("请输入意见建议", toast());
        // The nanoTime suffix makes the text unique, so looking up feedback by sug finds this row,
        // stored under the demo user's uid "1".
        String text = "希望增加夜间模式" + System.nanoTime();
        type(a, R.id.et_feedback_content, text);
        click(a, R.id.btn_feedback_submit);
        waitUntil(a::isFinishing);
        assertEquals("提交成功，感谢您的反馈", toast());
        assertEquals("1", server().store.find("feedback", "sug", text).get("uid").getAsString());
    }

    @Test
    public void storesListsTheStores() {
        StoresActivity a = open(login(), R.id.rb_main_mine, R.id.tv_user_center_store);
        assertEquals("三棵树联盟旗舰店", text(row(a, R.id.xlv_order_details_list, 0), R.id.tv_adapter_store_name));
    }

    @Test
    public void voucherUseRecordsOrdinaryAndLove() {
        QuanDetailsListActivity a = open(login(), R.id.rb_main_leagues, R.id.tv_leagues_quan);
        int list = R.id.xlv_quan_use_list, info = R.id.tv_adapter_order_details_info;
        assertTrue(column(a, list, info).contains("券订单VO1700320000003解封：7.00"));
        // Love-voucher records show payments as negative amounts.
        assertTrue(tabColumn(a, R.id.rb_quan_use_love, list, info).contains("订单支付1700330000004：-30.00"));
    }
}
