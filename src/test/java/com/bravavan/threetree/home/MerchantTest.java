/*
 * Checks the merchant and store screens reached from the home tab's nearby list, working against
 * the fake server's store through the AppDriver helpers. openFromHome logs in and opens a named
 * entry, then the tests read the screen's text and list rows and drive the dial, pay and
 * coupon-purchase flows. Each payment test saves the balance before acting and afterwards compares
 * it and the newest row of the order table with the expected amounts and status codes.
 */
package com.bravavan.threetree.home;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.MainActivity;
import com.bravavan.threetree.market.DetailsActivity;
import com.bravavan.threetree.mine.MyCouponListActivity;
import com.bravavan.threetree.response.GetMerchantListResponse;
import com.bravavan.threetree.response.GetMyCouponListResponse;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
    private MainActivity main;
    /**
     * The user row with id 1. balance() reads it again on every call, so a test can compare values
     * taken before and after a payment.
     */
    private final JsonObject user = server().store.find("users", "id", "1");

    /** Logs in and opens the merchant named from the home tab's nearby list. */
    private <T extends Activity> T openFromHome(String name) {
        main = login();
        // The loop starts at 1, not 0, and the wait asks for more than one item, so position 0 of
        // this list is never matched against a merchant.
        ListView list = (ListView) main.findViewById(R.id.wlv_home_store);
        waitUntil(() -> list.getCount() > 1);
        for (int i = 1; i < list.getCount(); i++) {
            if (name.equals(((GetMerchantListResponse.MerchantList) list.getItemAtPosition(i)).shopsname)) {
                // The list item is cast to MerchantList, and its shopsname decides the match.
                list.performItemClick(null, i, i);
            }
        }
        // The activity is fetched before the drain loop below, so the screen is caught before its
        // start-up intents are thrown away.
        T a = follow();
        // Empties the queue of started intents, so that a later nextStarted in the test returns
        // only an intent caused by the test's own clicks.
        while (nextStarted() != null) {
            // the permission request of the screen
        }
        return a;
    }

    /**
     * Reads the message of the newest alert dialog, so the dialog under test must be the last one
     * shown, and then answers it with ok.
     */
    private static void confirm(String message) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok(null);
    }

    /**
     * Polls in 20 ms idle steps until the list has laid out more than i children. The index is a
     * child index, which means a visible position, not an adapter position.
     */
    private static View row(AbsListView list, int i) {
        waitUntil(() -> {
            idleFor(20);
            return list.getChildCount() > i;
        });
        return list.getChildAt(i);
    }

    /**
     * The newest row of a store table, which is where a flow under test writes its order. A table
     * with no rows throws IndexOutOfBoundsException.
     */
    private static JsonObject last(String table) {
        List<JsonObject> rows = server().store.table(table);
        return rows.get(rows.size() - 1);
    }

    private double balance() {
        return user.get("user_money").getAsDouble();
    }

    @Test
    public void merchantDetailsShowItsCouponsAndCallIt() {
        MerchantDetailsActivity d = openFromHome("老北京涮肉");
        waitUntil(() -> text(d, R.id.tv_merchant_details_name).equals("老北京涮肉"));
        assertEquals("北京市东城区王府井大街100号", text(d, R.id.tv_merchant_details_addr));
        assertEquals("百年铜锅涮肉", text(d, R.id.tv_merchant_details_info));
        assertEquals("铜锅涮肉、手切羊肉、麻酱烧饼", text(d, R.id.tv_merchant_details_service));
        ListView coupons = (ListView) d.findViewById(R.id.mlv_merchant_details_coupon_list);
        // Waiting for the first coupon row to be laid out also means the coupon data has arrived,
        // which makes the visibility and count checks after it stable.
        View r = row(coupons, 0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.llayout_details_coupun).getVisibility());
        assertEquals(2, coupons.getCount());
        assertEquals("100元代金券", ((TextView) r.findViewById(R.id.tv_adapter_coupon_name)).getText().toString());
        assertEquals("售价：￥88.0", ((TextView) r.findViewById(R.id.tv_adapter_coupon_price)).getText().toString());
        // The sold count comes from the store's coupon 1 at assertion time, so the check does not
        // depend on earlier purchases.
        assertEquals("已售：" + server().store.find("coupons", "id", "1").get("salenum").getAsString() + "/100",
                ((TextView) r.findViewById(R.id.tv_adapter_coupon_num)).getText().toString());
        // Without the CALL_PHONE permission, confirming the call dialog starts an ACTION_DIAL
        // intent. After the permission is granted below, the same click and confirm start
        // ACTION_CALL.
        click(d, R.id.iv_merchant_details_call);
        confirm("商家名称：老北京涮肉\n电话：13700000003");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13700000003", call.getDataString());
        shadowOf(d.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        click(d, R.id.iv_merchant_details_call);
        confirm("商家名称：老北京涮肉\n电话：13700000003");
        assertEquals(Intent.ACTION_CALL, nextStarted().getAction());
    }

    @Test
    public void storeDetailsShowItsGoodsWithPicturesAndOpenOne() {
        StoreDetailsActivity s = openFromHome("三棵树联盟旗舰店");
        waitUntil(() -> text(s, R.id.tv_store_details_name).equals("三棵树联盟旗舰店"));
        assertEquals("店铺类型：日用百货", text(s, R.id.tv_store_details_type));
        assertEquals("地址：北京市朝阳区建国路88号", text(s, R.id.tv_store_details_addr));
        assertEquals("电话：13700000001", text(s, R.id.tv_store_details_tel));
        // Only the format is checked, with digits and exactly two decimals, because the distance
        // depends on location.
        assertTrue(text(s, R.id.tv_store_details_distance).matches("距离：\\d+\\.\\d\\d公里"));
        AbsListView goods = (AbsListView) s.findViewById(R.id.mgv_store_details_goods);
        // Index 1 is the second cell of the goods grid, which is the item the test opens below.
        View cell = row(goods, 1);
        assertEquals(2, goods.getCount());
        assertEquals("移动电源　0.3*个", ((TextView) cell.findViewById(R.id.tv_adapter_store_goods_name)).getText().toString());
        assertEquals("￥99.00元", ((TextView) cell.findViewById(R.id.tv_adapter_store_goods_price)).getText().toString());
        ImageView pic = (ImageView) cell.findViewById(R.id.iv_adapter_store_goods_head);
        // Waits until the picture has loaded by checking for a bitmap 8 pixels wide. Before that,
        // the cast or getBitmap could fail, and waitUntil keeps polling.
        waitUntil(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 8);
        goods.performItemClick(cell, 1, 1);
        Intent open = nextStarted();
        assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("prop"));
        assertEquals("11", open.getStringExtra("gid"));
        assertEquals("1", open.getStringExtra("hid"));
    }

    @Test
    public void payAMerchantFromTheBalance() {
        MerchantDetailsActivity d = openFromHome("老北京涮肉");
        waitUntil(() -> text(d, R.id.tv_merchant_details_name).length() > 0);
        click(d, R.id.btn_merchant_details_buy);
        BuyActivity buy = follow();
        waitUntil(() -> text(buy, R.id.tv_buy_left).length() > 0);
        double before = balance();
        // The balance is shown with one decimal. For example, 500.0 is formatted as 剩余余额：￥500.0元.
        assertEquals(String.format("剩余余额：￥%.1f元", before), text(buy, R.id.tv_buy_left));
        type(buy, R.id.et_buy_amount, "12.34");
        click(buy, R.id.rb_buy_left);
        click(buy, R.id.btn_buy_submit);
        waitUntil(buy::isFinishing);
        assertEquals("支付成功", toast());
        // The amount 12.34 is taken from the balance. The new serve_orders row records merchant 3,
        // that amount and status 1.
        assertEquals(before - 12.34, balance(), 0.001);
        JsonObject o = last("serve_orders");
        assertEquals("3", o.get("spid").getAsString());
        assertEquals(12.34, o.get("order_amount").getAsDouble(), 0.001);
        assertEquals("1", o.get("order_status").getAsString());
    }

    @Test
    public void buyChecksItsInputAndShowsRefusalsAndTheUnpaidAlipay() {
        MerchantDetailsActivity d = openFromHome("川味小馆");
        waitUntil(() -> text(d, R.id.tv_merchant_details_name).length() > 0);
        click(d, R.id.btn_merchant_details_buy);
        BuyActivity buy = follow();
        waitUntil(() -> text(buy, R.id.tv_buy_left).length() > 0);
        double before = balance();
        // Validation order as driven here: an empty amount gives 请输入金额, then a missing payment
        // method gives 请选择支付方式, then paying 99999 from the balance gives 余额不足.
        click(buy, R.id.btn_buy_submit);
        assertEquals("请输入金额", toast());
        type(buy, R.id.et_buy_amount, "99999");
        click(buy, R.id.btn_buy_submit);
        assertEquals("请选择支付方式", toast());
        click(buy, R.id.rb_buy_left);
        click(buy, R.id.btn_buy_submit);
        waitToast("余额不足");
        // The refused balance payment still leaves an order row, with status 0.
        assertEquals("0", last("serve_orders").get("order_status").getAsString());
        click(buy, R.id.rb_buy_alipay);
        type(buy, R.id.et_buy_amount, "20");
        click(buy, R.id.btn_buy_submit);
        // The Alipay payment fails, but the screen stays open. The new order records 20 with
        // status 0, and the balance is unchanged by either attempt.
        waitToast("支付失败");
        assertFalse(buy.isFinishing());
        assertEquals(20, last("serve_orders").get("order_amount").getAsDouble(), 0.001);
        assertEquals("0", last("serve_orders").get("order_status").getAsString());
        assertEquals(before, balance(), 0.001);
    }

    /**
     * Taps the buy button in coupon row i, accepts the confirmation dialog, and returns the
     * payment screen that follows.
     */
    private PayCouponActivity buyCoupon(MerchantDetailsActivity d, int i) {
        row((ListView) d.findViewById(R.id.mlv_merchant_details_coupon_list), i).findViewById(R.id.btn_adapter_coupon_buy).performClick();
        confirm("确定要购买此优惠券吗？");
        return follow();
    }

    @Test
    public void buyACouponWithTheBalanceAndFindItInMyCoupons() {
        MerchantDetailsActivity d = openFromHome("老北京涮肉");
        PayCouponActivity pay = buyCoupon(d, 0);
        waitUntil(() -> text(pay, R.id.tv_pay_coupon_my_money).length() > 0);
        double before = balance();
        assertEquals("优惠券总价：￥88.0", text(pay, R.id.tv_pay_coupon_amount));
        // With only the 88.0 coupon due, the balance can cover it all, so the Alipay section stays
        // hidden.
        assertEquals("余额可抵扣：￥88.0元", text(pay, R.id.tv_pay_coupon_left));
        assertEquals(View.GONE, pay.findViewById(R.id.llayout_pay_coupon_alipay).getVisibility());
        type(pay, R.id.et_pay_coupon_left, "88");
        click(pay, R.id.cb_pay_coupon_left);
        click(pay, R.id.btn_pay_coupon_submit);
        confirm("是否确认抵扣");
        waitUntil(pay::isFinishing);
        assertEquals("支付成功", toast());
        assertEquals(before - 88, balance(), 0.001);
        JsonObject mine = last("user_coupons");
        // The newest user_coupons row points at coupon 1. Its code is matched below against the
        // entry in My Coupons.
        assertEquals(1, mine.get("couid").getAsInt());

        click(main, R.id.tv_user_center_coupon);
        MyCouponListActivity my = follow();
        ListView list = (ListView) my.findViewById(R.id.xlv_order_details_list);
        // The wait asks for more than two items, and the entry is read at position 1, not 0.
        waitUntil(() -> list.getCount() > 2);
        GetMyCouponListResponse.Data c = (GetMyCouponListResponse.Data) list.getItemAtPosition(1);
        assertEquals(mine.get("coucode").getAsString(), c.coucode);
        assertEquals("100元代金券", c.couname);
        assertEquals("老北京涮肉", c.shopsname);
        assertEquals("0", c.status);
    }

    @Test
    public void couponPaymentSplitsBetweenBalanceAndAlipay() {
        MerchantDetailsActivity d = openFromHome("老北京涮肉");
        // Coupon row 1 is sold out, so confirming it only shows a toast and no payment screen
        // opens.
        row((ListView) d.findViewById(R.id.mlv_merchant_details_coupon_list), 1).findViewById(R.id.btn_adapter_coupon_buy).performClick();
        confirm("确定要购买此优惠券吗？");
        waitToast("优惠券已售完");
        PayCouponActivity pay = buyCoupon(d, 0);
        waitUntil(() -> text(pay, R.id.tv_pay_coupon_my_money).length() > 0);
        double before = balance();
        click(pay, R.id.btn_pay_coupon_submit);
        assertEquals("请选择抵扣方式", toast());
        click(pay, R.id.cb_pay_coupon_left);
        // Ticking the balance box checks the typed amount each time. An empty value or "." gives
        // 请输入抵扣余额, and an amount above the balance, such as 100000, gives 您的余额不足. In both cases
        // the box stays unchecked.
        assertEquals("请输入抵扣余额", toast());
        type(pay, R.id.et_pay_coupon_left, "100000");
        click(pay, R.id.cb_pay_coupon_left);
        assertEquals("您的余额不足", toast());
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_pay_coupon_left)).isChecked());
        type(pay, R.id.et_pay_coupon_left, ".");
        click(pay, R.id.cb_pay_coupon_left);
        assertEquals("请输入抵扣余额", toast());
        type(pay, R.id.et_pay_coupon_left, "0.5");
        click(pay, R.id.cb_pay_coupon_left);
        // Editing the amount to "." after the box was ticked with 0.5 unchecks it again.
        type(pay, R.id.et_pay_coupon_left, ".");
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_pay_coupon_left)).isChecked());

        type(pay, R.id.et_pay_coupon_left, "50");
        click(pay, R.id.cb_pay_coupon_left);
        // A partial balance of 50 out of 88 shows the Alipay section. Submitting with the balance
        // alone is then refused with 支付金额不正确, and the balance is not charged.
        assertEquals("余额抵扣：50", text(pay, R.id.tv_pay_coupon_left_match));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llayout_pay_coupon_alipay).getVisibility());
        click(pay, R.id.btn_pay_coupon_submit);
        confirm("是否确认抵扣");
        waitToast("支付金额不正确");
        assertEquals(before, balance(), 0.001);

        click(pay, R.id.cb_pay_coupon_alipay);
        // Remaining due: 88 − 50 = 38.0.
        assertEquals("您还需支付38.0元", text(pay, R.id.tv_pay_coupon_alipay));
        click(pay, R.id.btn_pay_coupon_submit);
        confirm("是否确认抵扣");
        waitToast("支付失败");
        // The failed Alipay attempt still records the order split as 38 by Alipay and 50 by
        // balance, with status 0 and no balance taken.
        JsonObject o = last("coupon_orders");
        assertEquals(38, o.get("alipay").getAsDouble(), 0.001);
        assertEquals(50, o.get("user_money").getAsDouble(), 0.001);
        assertEquals("0", o.get("status").getAsString());
        assertEquals(before, balance(), 0.001);

        type(pay, R.id.et_pay_coupon_left, "90");
        // Typing 90, which is more than the 88 price, shows 0.0 still due rather than a negative
        // amount. The successful payment then takes 88, not 90, from the balance.
        assertEquals("您还需支付0.0元", text(pay, R.id.tv_pay_coupon_alipay));
        click(pay, R.id.btn_pay_coupon_submit);
        confirm("是否确认抵扣");
        waitToast("支付成功");
        assertEquals(before - 88, balance(), 0.001);
    }
}
