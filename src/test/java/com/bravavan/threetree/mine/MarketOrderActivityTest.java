/*
 * Robolectric tests for the order list, filtered by state on radio tabs and cleared by
 * swipe-to-delete, and for the order detail screen, whose buttons depend on the order's state.
 * Orders are seeded with OrderTest.order for a fresh user, the screens are driven, and the stub
 * store's order_status and rows are checked afterwards.
 */
package com.bravavan.threetree.mine;

import static com.bravavan.threetree.AppDriver.*;
import static com.bravavan.threetree.market.MallTest.col;
import static com.bravavan.threetree.market.OrderTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.MainActivity;
import com.bravavan.threetree.market.ConfirmOrderActivity;
import com.bravavan.threetree.market.GoodsCheckActivity;
import com.bravavan.threetree.market.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mall orders by state, an order's detail and its actions. */
@RunWith(RobolectricTestRunner.class)
public class MarketOrderActivityTest {

    static ListView list(MarketOrderActivity a) {
        return (ListView) a.findViewById(R.id.xlv_market_order_list);
    }

    static void swipeAndDelete(ListView lv, int row) {
        // The list must be measured and laid out before it has child views that touch events can
        // hit.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // Child row + 1 is used because the first child is not an order row.
        View r = lv.getChildAt(row + 1);
        float y = r.getTop() + 20;
        long t = SystemClock.uptimeMillis();
        // Four events 20 ms apart at x = 400, 300, 200 and 100 (DOWN, two MOVEs, UP) make a
        // 300-pixel swipe left across the row.
        for (int i = 0; i < 4; i++) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 3 ? MotionEvent.ACTION_UP : i > 0 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN, 400 - 100 * i, y, 0));
        // A positive scroll on the row's root shows the swipe opened it, revealing the delete
        // button clicked next.
        assertTrue(r.findViewById(R.id.root).getScrollX() > 0);
        r.findViewById(R.id.delete_tx).performClick();
    }

    @Test
    public void ordersByStateOpenOneConfirmReceiptListItsGoodsAndSwipeToDelete() {
        String me = "13600000060";
        MainActivity main = loginAs(me);
        // Status "2" is shipped and "4" cancelled; the later-created order is listed first.
        String shipped = order(me, 1, "2"), cancelled = order(me, 2, "4");
        MarketOrderActivity mo = open(main, R.id.rb_main_mine, R.id.tv_user_center_market_order);
        assertEquals("壕客嘉订单", text(mo, R.id.tv_view_title));
        ListView lv = list(mo);
        waitUntil(() -> asList(cancelled, shipped).equals(col(lv.getAdapter(), "order_sn")));
        click(mo, R.id.rb_market_order_list_reply);
        waitUntil(() -> asList(shipped).equals(col(lv.getAdapter(), "order_sn")));
        // Item position 1 is the first order in the list, the shipped one.
        lv.performItemClick(null, 1, 1);
        ConfirmOrderActivity co = follow();
        waitUntil(() -> "确认收货".equals(text(co, R.id.btn_confirm_order_submit)));
        assertEquals("顺丰速运　SF1234567890", text(co, R.id.tv_confirm_order_send_info));
        assertEquals("工作日送货", text(co, R.id.et_confirm_order_info));
        click(co, R.id.llayout_confirm_order_check);
        GoodsCheckActivity check = follow();
        assertEquals("共3件", text(check, R.id.tv_view_title_menu));
        assertEquals(asList("天然矿泉水", "快充数据线"),
                col(((ListView) check.findViewById(R.id.lv_select_area)).getAdapter(), "goods_name"));
        // The button reads 确认收货 for a shipped order; confirming sets status "3", so the order
        // leaves this tab's list.
        click(co, R.id.btn_confirm_order_submit);
        ok(null);
        waitUntil(co::isFinishing);
        assertEquals("已确认收货", toast());
        assertEquals("3", status(shipped));
        back(co, mo);
        waitUntil(() -> col(lv.getAdapter(), "order_sn").isEmpty());

        click(mo, R.id.rb_market_order_list_all);
        waitUntil(() -> col(lv.getAdapter(), "order_sn").size() == 2);
        // Row 0 under the all tab is the cancelled order, which is deleted from the store.
        swipeAndDelete(lv, 0);
        waitUntil(() -> asList(shipped).equals(col(lv.getAdapter(), "order_sn")));
        assertEquals("删除成功", toast());
        assertNull(server().store.find("orders", "order_sn", cancelled));
    }

    @Test
    public void anOrderShowsTheButtonsOfItsStateAndAPaidOneCannotBeDeleted() {
        String me = "13600000061";
        MainActivity main = loginAs(me);
        // Index st is both the status code stored and the index into the label arrays, so
        // states[2] pairs with status "2".
        String[] states = {"待支付", "已支付", "已发货", "已收货", "已取消"};
        String[] texts = {"确认订单", "已支付", "确认收货", "已收货", "已取消"};
        String[] sns = new String[5];
        for (int st = 0; st < 5; st++) {
            sns[st] = order(me, 3, String.valueOf(st));
            ConfirmOrderActivity co = start(ConfirmOrderActivity.class,
                    new Intent().putExtra("orderId", sns[st]).putExtra("prop", "2"));
            String state = "订单状态：" + states[st];
            waitUntil(() -> state.equals(text(co, R.id.tv_confirm_order_status)));
            assertEquals(texts[st], text(co, R.id.btn_confirm_order_submit));
            // Only unpaid (0) and shipped (2) orders have an enabled main button, and only an
            // unpaid order shows cancel.
            assertEquals(st == 0 || st == 2, co.findViewById(R.id.btn_confirm_order_submit).isEnabled());
            assertEquals(st == 0 ? View.VISIBLE : View.GONE, co.findViewById(R.id.btn_confirm_order_cancel).getVisibility());
            if (st > 0) continue;
            click(co, R.id.btn_confirm_order_submit);
            Intent pay = nextStarted();
            assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals(sns[0], pay.getStringExtra("orderId"));
            // Cancelling sets the unpaid order to "4", so the paid tab checked below lists only
            // sns[1].
            click(co, R.id.btn_confirm_order_cancel);
            ok(null);
            waitToast("订单已取消");
            assertEquals("4", status(sns[0]));
        }

        MarketOrderActivity mo = open(main, R.id.rb_main_leagues, R.id.tv_leagues_order);
        assertEquals("异界联盟订单", text(mo, R.id.tv_view_title));
        click(mo, R.id.rb_market_order_list_payed);
        ListView lv = list(mo);
        waitUntil(() -> asList(sns[1]).equals(col(lv.getAdapter(), "order_sn")));
        swipeAndDelete(lv, 0);
        // A paid order refuses deletion and stays in the list.
        waitToast("订单进行中，不能删除");
        assertEquals(asList(sns[1]), col(lv.getAdapter(), "order_sn"));
    }
}
