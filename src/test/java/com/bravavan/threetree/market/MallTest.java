/*
 * Checks the category tab, mall goods lists, search and product details, reading list contents
 * through reflection on each item's public fields. The helper pull simulates a drag gesture on the
 * pull-to-refresh goods grid, and search sets text and fires the keyboard's search action. The
 * load-more test adds 21 goods rows to the store and removes them in a finally block, so the other
 * tests see the table as it was.
 */
package com.bravavan.threetree.market;

import static com.bravavan.threetree.AppDriver.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.MainActivity;
import com.bravavan.threetree.response.GetOrderDetailsResponse;
import com.bravavan.threetree.score.ScoreMarketActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Categories, a mall's goods, search, product details. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    /** A field of each row of an adapter (no header or footer). */
    public static List<Object> col(Adapter a, String field) {
        // Rows that are null are skipped. A missing or inaccessible field fails the test through
        // AssertionError, not a reflection exception.
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            try {
                // getField finds only public fields, so the named field has to be public on the
                // row's class or a class it inherits from.
                if (o != null) out.add(o.getClass().getField(field).get(o));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return out;
    }

    static List<Object> goods(ScoreMarketActivity a) {
        return col(((PullToRefreshGridView) a.findViewById(R.id.gv_market_goods)).getRefreshableView().getAdapter(), "goods_name");
    }

    /** Drags the goods grid past its end (dy < 0: load more) or its start (dy > 0: refresh) and lets go. */
    static void pull(ScoreMarketActivity a, int dy) {
        PullToRefreshGridView v = (PullToRefreshGridView) a.findViewById(R.id.gv_market_goods);
        // Before the drag, the grid is scrolled toward the edge being pulled, at most 100 times,
        // until it can move no further that way. For example, dy = −600 scrolls down until the
        // bottom is reached.
        for (int i = 0; i < 100 && v.getRefreshableView().canScrollList(-dy); i++) {
            v.getRefreshableView().scrollListBy(-dy);
        }
        long t = SystemClock.uptimeMillis();
        // A pull-up starts low, at y = 300, and ends at −300. A pull-down starts at 50 and ends at
        // 650.
        int y = dy < 0 ? 300 : 50;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int k = 1; k <= 20; k++) {
            // Twenty moves 10 ms apart, each adding one twentieth of dy with integer division. For
            // dy = −600, the first move is to 300 − 30 = 270.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 100, y + dy * k / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // One second of idle time lets the release animation and the resulting load run before
        // settle.
        idleFor(1000);
        settle();
    }

    static void search(android.app.Activity a, EditText et, String key) {
        shadowOf(a).setCurrentFocus(et);
        et.setText(key);
        // 3 is EditorInfo.IME_ACTION_SEARCH, the action the search keyboard key sends.
        et.onEditorAction(3);
    }

    @Test
    public void categoriesTabShowsSubCategoriesOpensTheirGoodsAndSearches() {
        MainActivity main = login();
        View v = tab(main, R.id.rb_main_market, AllTypeFragment.class).getView();
        RadioGroup tabs = (RadioGroup) v.findViewById(R.id.rg_all_type);
        GridView grid = (GridView) v.findViewById(R.id.gv_all_type);
        // The three top-level category tabs have loaded. Clicking the second tab swaps the grid to
        // that tab's sub-categories.
        waitUntil(() -> tabs.getChildCount() == 3);
        assertEquals(asList("零食", "饮料", "粮油"), col(grid.getAdapter(), "cat_name"));
        tabs.getChildAt(1).performClick();
        assertEquals(asList("清洁", "厨具"), col(grid.getAdapter(), "cat_name"));
        grid.performItemClick(null, 0, 0);
        ScoreMarketActivity sub = follow();
        // The first sub-category of the second tab is category 21. Its goods screen receives the
        // id as a string extra.
        assertEquals("21", sub.getIntent().getStringExtra("cid"));
        waitUntil(() -> asList("薰衣草洗衣液").equals(goods(sub)));

        EditText et = (EditText) v.findViewById(R.id.et_all_type_search);
        // A keyword of a single space is refused with the same toast as an empty one, and no
        // screen is opened for it.
        search(main, et, " ");
        assertEquals("请输入搜索关键字", toast());
        search(main, et, "坚果");
        ScoreMarketActivity found = follow();
        waitUntil(() -> asList("坚果礼盒").equals(goods(found)));
        click(main, R.id.iv_all_type_clear);
        assertEquals("", et.getText().toString());
    }

    @Test
    public void mallGoodsSortSwitchLoadMoreAndCartBadgeInEachMall() {
        MainActivity main = login();
        ScoreMarketActivity once = open(main, R.id.rb_main_leagues, R.id.iv_score_market);
        assertEquals("一次性积分商城", text(once, R.id.tv_view_title));
        waitUntil(() -> asList("真空保温杯", "原木抽纸").equals(goods(once)));
        // Price order reverses the two goods, and default order restores them. The filter box
        // switches to the list view, where price sorting gives the same reversed order.
        click(once, R.id.rb_market_price);
        waitUntil(() -> asList("原木抽纸", "真空保温杯").equals(goods(once)));
        click(once, R.id.rb_market_default);
        waitUntil(() -> asList("真空保温杯", "原木抽纸").equals(goods(once)));
        click(once, R.id.cb_market_filter);
        ListView list = (ListView) once.findViewById(R.id.lv_market_goods);
        waitUntil(() -> col(list.getAdapter(), "goods_name").size() == 2);
        click(once, R.id.rb_market_price);
        waitUntil(() -> asList("原木抽纸", "真空保温杯").equals(col(list.getAdapter(), "goods_name")));
        click(once, R.id.cb_market_filter);
        // After switching back to the grid, the price order still applies.
        waitUntil(() -> asList("原木抽纸", "真空保温杯").equals(goods(once)));
        click(once, R.id.flayout_view_title);
        // The cart icon of the one-time points mall opens the cart with prop "1".
        assertEquals("1", nextStarted().getStringExtra("prop"));

        ScoreMarketActivity key = start(ScoreMarketActivity.class, new Intent(main, ScoreMarketActivity.class)
                .putExtra("prop", 0).putExtra("key", "坚果"));
        waitUntil(() -> goods(key).size() == 1);
        // With a single keyword result, pulling up and then sorting by sales still leave exactly
        // that one item.
        pull(key, -600);
        click(key, R.id.rb_market_sale);
        settle();
        assertEquals(asList("坚果礼盒"), goods(key));

        ScoreMarketActivity store = start(ScoreMarketActivity.class, new Intent(main, ScoreMarketActivity.class)
                .putExtra("prop", 2).putExtra("sid", "1"));
        waitUntil(() -> asList("竹浆抽纸", "移动电源").equals(goods(store)));
        int n = 0;
        // The store mall's badge is the total goods_num of the PHONE user's cart rows whose prop
        // is 2.
        for (com.google.gson.JsonObject c : OrderTest.rows("carts", PHONE))
            n += c.get("prop").getAsInt() == 2 ? c.get("goods_num").getAsInt() : 0;
        String badge = "" + n;
        waitUntil(() -> badge.equals(text(store, R.id.tv_view_title_menu_num)));
    }

    @Test
    public void goodsGridLoadsMoreOnPullUpRefreshesOnPullDownAndOpensDetails() {
        MainActivity main = login();
        List<com.google.gson.JsonObject> table = server().store.table("goods");
        for (int i = 1; i <= 21; i++) {
            // Each clone copies the first goods row into category 99 of mall "1", with ids 901 to
            // 921 and names 批量1 to 批量21. That gives 21 rows, one more than the 20 shown at first.
            com.google.gson.JsonObject g = table.get(0).deepCopy();
            g.addProperty("id", 900 + i);
            g.addProperty("prop", "1");
            g.addProperty("goods_category", "99");
            g.addProperty("goods_name", "批量" + i);
            table.add(g);
        }
        try {
            ScoreMarketActivity m = start(ScoreMarketActivity.class, new Intent(main, ScoreMarketActivity.class)
                    .putExtra("prop", 1).putExtra("cid", "99"));
            waitUntil(() -> goods(m).size() == 20);
            pull(m, -600);
            waitUntil(() -> goods(m).size() == 21);
            // Renames a row on the server. Only a refresh shows the new name, and it also drops
            // the list back to the first page of 20.
            server().store.find("goods", "id", "901").addProperty("goods_name", "改名");
            pull(m, 600);
            waitUntil(() -> goods(m).size() == 20 && "改名".equals(goods(m).get(0)));
            pull(m, -600);
            waitUntil(() -> goods(m).size() == 21);
            click(m, R.id.rb_market_price);
            // Changing the sort reloads from the first page, so the count goes from 21 back to 20.
            waitUntil(() -> goods(m).size() == 20);
            ((PullToRefreshGridView) m.findViewById(R.id.gv_market_goods)).getRefreshableView().performItemClick(null, 0, 0);
            assertEquals("901", nextStarted().getStringExtra("gid"));
        } finally {
            // Removes every row with an id above 900 even when an assertion has failed, so the
            // added rows never reach another test.
            table.removeIf(g -> g.get("id").getAsInt() > 900);
        }
    }

    @Test
    public void searchByCategoryChipAndKeywordOpensGoodsOfTheSameMall() {
        login();
        // prop is passed here as the string "2". The category chips disappear while a result list
        // is shown and come back after clearing.
        SearchActivity s = start(SearchActivity.class, new Intent().putExtra("prop", "2"));
        GridView chips = (GridView) s.findViewById(R.id.gv_search_types);
        ListView list = (ListView) s.findViewById(R.id.lv_search_result);
        waitUntil(() -> chips.getAdapter().getCount() == 3);
        chips.performItemClick(null, 0, 0);
        waitUntil(() -> asList("东北大米", "花生油").equals(col(list.getAdapter(), "goods_name")));
        assertEquals(View.GONE, chips.getVisibility());
        EditText et = (EditText) s.findViewById(R.id.et_search);
        // An empty keyword gives the prompt toast and leaves the chip results in place.
        search(s, et, "");
        assertEquals("请输入搜索关键字", toast());
        search(s, et, "抽纸");
        waitUntil(() -> asList("竹浆抽纸").equals(col(list.getAdapter(), "goods_name")));
        list.performItemClick(null, 0, 0);
        Intent details = nextStarted();
        assertEquals("2", details.getStringExtra("prop"));
        // The result keeps the mall's prop "2" and passes goods id 10 to the details screen.
        assertEquals("10", details.getStringExtra("gid"));
        click(s, R.id.iv_search_clear);
        assertEquals(View.VISIBLE, chips.getVisibility());
    }

    @Test
    public void detailsShowTheProductToggleFavouriteAddToCartAndBuyNow() {
        // Uses a separate account, because the checks expect no collections for this phone before
        // the first click and an empty cart before the add.
        MainActivity main = OrderTest.loginAs("13600000010");
        Intent open = new Intent(main, DetailsActivity.class).putExtra("prop", "0").putExtra("gid", "1");
        DetailsActivity d = start(DetailsActivity.class, open);
        waitUntil(() -> "坚果礼盒".equals(text(d, R.id.tv_goods_details_name)));
        assertEquals("￥99.00元", text(d, R.id.tv_goods_details_price));
        assertEquals("原价：￥128.00元", text(d, R.id.tv_goods_details_old_price));
        assertEquals("库存：50　销量：120", text(d, R.id.tv_goods_details_info));
        // Two banner pages in the pager, and one image in the details strip below.
        assertEquals(2, ((ViewPager) d.findViewById(R.id.vp_goods_details)).getAdapter().getCount());
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.llayout_goods_details_imgs)).getChildCount());
        click(d, R.id.tv_goods_details_collection);
        waitUntil(() -> "已收藏".equals(text(d, R.id.tv_goods_details_collection)));
        assertEquals(1, OrderTest.rows("collections", "13600000010").size());
        click(d, R.id.tv_goods_details_collection);
        waitUntil(() -> "收藏".equals(text(d, R.id.tv_goods_details_collection)));
        assertEquals(0, OrderTest.rows("collections", "13600000010").size());
        click(d, R.id.flayout_goods_details_car);
        assertEquals("购物车暂无商品", toast());
        click(d, R.id.btn_goods_details_car);
        waitToast("加入购物车成功");
        assertEquals("1", text(d, R.id.tv_goods_details_car_num));

        DetailsActivity again = start(DetailsActivity.class, open);
        waitUntil(() -> again.findViewById(R.id.tv_goods_details_car_num).getVisibility() == View.VISIBLE);
        assertEquals("1", text(again, R.id.tv_goods_details_car_num));
        click(again, R.id.btn_goods_details_buy);
        // Buy Now asks for a quantity. An empty answer is refused, 51 is refused because it is
        // above the stock of 50, and 3 opens order confirmation with a single line of quantity 3.
        ok("");
        assertEquals("请输入您需要购买的数量", toast());
        click(again, R.id.btn_goods_details_buy);
        ok("51");
        assertEquals("没有更多库存，请减少购买数量", toast());
        click(again, R.id.btn_goods_details_buy);
        ok("3");
        Intent confirm = nextStarted();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        List<?> lines = (List<?>) confirm.getSerializableExtra("goodsList");
        assertEquals(3, ((GetOrderDetailsResponse.Goods) lines.get(0)).goods_number);

        // A separate details screen is created and destroyed. After 3.5 seconds of wall-clock
        // time, its banner must still be on page 0.
        ActivityController<DetailsActivity> left = Robolectric.buildActivity(DetailsActivity.class, open).setup();
        ViewPager banner = (ViewPager) left.get().findViewById(R.id.vp_goods_details);
        waitUntil(() -> banner.getAdapter() != null);
        left.pause().stop().destroy();
        long end = System.currentTimeMillis() + 3500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, banner.getCurrentItem());
    }

    @Test
    public void mallRecreatedShowsOneGoodsList() {
        MainActivity main = login();
        ActivityController<ScoreMarketActivity> c = Robolectric.buildActivity(ScoreMarketActivity.class,
                new Intent(main, ScoreMarketActivity.class).putExtra("prop", 1)).setup();
        // After recreation, the fragment manager must hold exactly one non-null fragment that is
        // not hidden.
        c.recreate();
        int shown = 0;
        for (android.support.v4.app.Fragment f : c.get().getSupportFragmentManager().getFragments())
            shown += f != null && !f.isHidden() ? 1 : 0;
        assertEquals(1, shown);
    }
}
