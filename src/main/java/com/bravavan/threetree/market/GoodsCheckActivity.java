/*
 * Shows the goods of an order as a list, read from the "goodsList" intent extra, and puts the
 * total item count in the title bar.
 */
package com.bravavan.threetree.market;

import android.os.Bundle;
import android.widget.ListView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterCheckGoods;
import com.bravavan.threetree.response.GetOrderDetailsResponse;

import java.util.List;

/**
 * @ClassName: GoodsCheckActivity
 * @description: 商品清单Activity
 */

public class GoodsCheckActivity extends BaseActivity {

    private ListView listView;

    private AdapterCheckGoods adapterCheckGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the App singleton.
        App.getInstance().addActivity(this);
        // Reuses the select-area layout only for its list view, lv_select_area.
        setContentView(R.layout.activity_select_area);
        findViewsInit();
    }

    // 初始化数据
    @SuppressWarnings("unchecked")
    private void findViewsInit() {
        setTitles("商品清单");
        List<GetOrderDetailsResponse.Goods> goodsList = (List<GetOrderDetailsResponse.Goods>) getIntent().getSerializableExtra("goodsList");
        // Sums goods_number across the list, so entries with 2 and 3 give "共5件". An empty list
        // shows "共0件".
        int allNum = 0;
        for (int i = 0; i < goodsList.size(); i++) {
            allNum += goodsList.get(i).goods_number;
        }
        setRightMenu("共" + allNum + "件");
        listView = (ListView) findViewById(R.id.lv_select_area);
        adapterCheckGoods = new AdapterCheckGoods(this, goodsList);
        listView.setAdapter(adapterCheckGoods);
    }
}
