/*
 * Shows the signed-in user's saved items in a pull-to-refresh list, split into three kinds chosen
 * by a radio group. Each load posts the token, user id, page number, a page size of 20 and the
 * kind code prop to the collection endpoint. On success the rows are appended to the shared list
 * that the adapter displays, and the list is cleared first when the page is the first. Refreshing,
 * switching kind and an OK result from the details screen all reset begin to 1 before loading,
 * while load-more advances it. Tapping a row opens the details screen with the current kind and
 * the item id.
 */
package com.bravavan.threetree.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterCollection;
import com.bravavan.threetree.market.DetailsActivity;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetCollectionListResponse;
import com.bravavan.threetree.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseActivity implements XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    /**
     * One-based page number sent as CURRENTPAGE; a value of 1 also tells the success handler to
     * replace the rows rather than append to them.
     */
    private int begin = 1;
    /**
     * Backing list shared with the adapter, so it is changed in place and each change is followed
     * by notifyDataSetChanged.
     */
    private List<GetCollectionListResponse.Collection> list;
    private AdapterCollection adapterCollection;

    /**
     * Kind code sent as PROP and passed to the details screen: 0, 1 or 2 depending on the checked
     * radio button, starting at 0.
     */
    private String prop = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_collection_list);

        findViewsInit();
        getCollectionList();
    }

    private void findViewsInit() {
        setTitles("我的收藏");

        xListView = (XListView) findViewById(R.id.xlv_collection_list);
        list = new ArrayList<GetCollectionListResponse.Collection>();
        adapterCollection = new AdapterCollection(this, list);
        xListView.setAdapter(adapterCollection);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_collection);
        radioGroup.setOnCheckedChangeListener(this);
    }

    protected void getCollectionList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("CURRENTPAGE", String.valueOf(begin));
        map.put("PERNUM", "20");

        map.put("PROP", prop);
        AsynHttpRequest.httpPost(pd, CollectionActivity.this, "https://api.app.example/jsy/api/v2/user/queryCollection.htm", map, GetCollectionListResponse.class, new JsonHttpRepSuccessListener<GetCollectionListResponse>() {

            @Override
            public void onRequsetSuccess(GetCollectionListResponse obj,
                                         String descript) {
                try {

                    // For page 1 the old rows are dropped only once the response arrives, so a
                    // pull-to-refresh keeps showing them until the new data is in.
                    if (begin == 1) {
                        list.clear();
                    }

                    // A null rows array is reported to onLoad as no data with a count of 0;
                    // otherwise the received count is passed along, for example 20 for a full
                    // page.
                    if (obj.rows == null) {
                        onLoad(false, 0, xListView);
                    } else {
                        onLoad(true, obj.rows.size(), xListView);
                        list.addAll(obj.rows);
                    }

                    adapterCollection.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int status, String descript) {
                // Undo the page advance made by onLoadMore: after a failed request for page 3,
                // begin returns to 2, so the next load-more asks for page 3 again. Page 1 is never
                // decremented.
                if (begin > 1) begin--;
                onLoad(false, 0, xListView);
                showToast(descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                if (begin > 1) begin--;
                onLoad(false, 0, xListView);
                // Without a body nothing is shown; with one, the RESON field of the JSON is shown,
                // and a body that is not JSON or lacks that field is only logged.
                if (rawData != null) {
                    try {
                        showToast(new JSONObject(new String(rawData)).getString("RESON"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        Const.isFresh = true;
        begin = 1;
        getCollectionList();
    }

    @Override
    public void onLoadMore() {
        Const.isFresh = true;
        begin++;
        getCollectionList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one used in onItemClick. Only an OK result reloads, which
        // clears the list at once and restarts from page 1.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            list.clear();
            adapterCollection.notifyDataSetChanged();
            begin = 1;
            getCollectionList();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The list is cleared at once so rows of the old kind never show under the new tab while
        // the request is pending. An unmatched id keeps the previous prop but still reloads.
        list.clear();
        adapterCollection.notifyDataSetChanged();
        switch (checkedId) {
            case R.id.rb_collection_market:
                prop = "0";
                break;
            case R.id.rb_collection_score:
                prop = "1";
                break;
            case R.id.rb_collection_leagues:
                prop = "2";
                break;
        }
        begin = 1;
        getCollectionList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(this, "click_goods_detail");
        // The item is looked up through the parent, which maps the position through its adapter,
        // rather than by indexing list directly.
        GetCollectionListResponse.Collection collection = (GetCollectionListResponse.Collection) parent.getItemAtPosition(position);

        startActivityForResult(new Intent(this, DetailsActivity.class).putExtra("prop", prop).putExtra("gid", collection.id), 0);
    }

}
