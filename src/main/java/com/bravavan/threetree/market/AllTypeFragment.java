/*
 * Category browsing page with a keyword search box. On the first onCreateView the layout is
 * inflated once and cached, then getAllType fetches top-level categories with PROP "0". It builds
 * one radio button per category, and each button's view id equals the category's index in list.
 * Checking a button copies that category's children into smallList, which backs the grid. Tapping
 * a grid cell, or submitting a search from the keyboard, opens ScoreMarketActivity with prop 0 and
 * either "cid" set to the child category or "key" set to the keyword.
 */
package com.bravavan.threetree.market;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavan.threetree.BaseFragment;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterAllType;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.AllTypeListResponse;
import com.bravavan.threetree.score.ScoreMarketActivity;
import com.bravavan.threetree.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @descrpition 所有分类界面
 */
@SuppressLint("InflateParams")
public class AllTypeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Root view kept across onCreateView calls. When the fragment's view is requested again, the
     * same view is returned with its listeners, radio buttons and grid data intact, and no new
     * request is made.
     */
    private View view;
    private RadioGroup radioGroup;
    private GridView gridView;
    private EditText etSearch;
    private ImageView ivClear;
    /**
     * Top-level categories in server order; an index into this list is also the id of the matching
     * radio button.
     */
    private List<AllTypeListResponse.BigType> list;
    /**
     * Backing list of the grid adapter, refilled in place whenever the checked category changes.
     */
    private List<AllTypeListResponse.SmallType> smallList;
    private AdapterAllType adapterAllType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, binds views and starts the category request.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_all_type, null);
            findViewsInit(view);
            getAllType();
        }
        return view;
    }

    private void findViewsInit(View view) {
        setTitles(view, "壕客嘉商城");
        // INVISIBLE rather than GONE, so the hidden back arrow still takes up its space in the
        // title layout.
        view.findViewById(R.id.iv_view_title_back).setVisibility(View.INVISIBLE);

        radioGroup = (RadioGroup)view.findViewById(R.id.rg_all_type);
        radioGroup.setOnCheckedChangeListener(this);

        gridView = (GridView)view.findViewById(R.id.gv_all_type);
        list = new ArrayList<AllTypeListResponse.BigType>();
        smallList = new ArrayList<AllTypeListResponse.SmallType>();
        adapterAllType = new AdapterAllType(activity, smallList);
        gridView.setAdapter(adapterAllType);
        gridView.setOnItemClickListener(this);

        etSearch = (EditText)view.findViewById(R.id.et_all_type_search);
        ivClear = (ImageView)view.findViewById(R.id.iv_all_type_clear);
        ivClear.setOnClickListener(this);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The analytics event fires for every editor action, before the action id is
                // checked.
                MobclickAgent.onEvent(activity, "click_search_goods");
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Trimming first means input made only of spaces reaches Utils.isEmpty as an
                    // empty string and triggers the prompt instead of a search.
                    String keyStr = etSearch.getText().toString().trim();
                    if (Utils.isEmpty(keyStr)) {
                        showToast("请输入搜索关键字");
                    } else {
                        startActivity(new Intent(activity, ScoreMarketActivity.class).putExtra("prop", 0).putExtra("key", keyStr));
                    }
                    // Returning true consumes the search action; any other action returns false so
                    // the default handling still runs.
                    return true;
                }
                return false;
            }
        });
    }

    // 获得分类列表
    protected void getAllType() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("PROP", "0");
        AsynHttpRequest.httpPost(pd, activity, "https://api.shop.example/jsy/api/v3/user/getCategary.htm", map, AllTypeListResponse.class,
                new JsonHttpRepSuccessListener<AllTypeListResponse>() {

                    @Override
                    public void onRequsetSuccess(AllTypeListResponse obj, String descript) {
                        try {
                            // The category list is replaced wholesale by obj.data on every
                            // success.
                            list.clear();
                            list.addAll(obj.data);
                            RadioButton radioButton;
                            int size = list.size();
                            for (int i = 0; i < size; i++) {
                                radioButton = (RadioButton)activity.getLayoutInflater().inflate(R.layout.view_rb, null);
                                // The 100dp minimum width is converted to pixels for the screen
                                // density.
                                radioButton.setMinWidth(Utils.dip2px(activity, 100));
                                radioButton.setText(list.get(i).cat_name);
                                // The id equals the index, and onCheckedChanged relies on this.
                                // For example, checking the third button gives checkedId 2 and
                                // loads list.get(2).children into the grid.
                                radioButton.setId(i);
                                // Adding the first button already checked makes the RadioGroup
                                // report id 0 to onCheckedChanged. This fills the grid with the
                                // first category's children without any tap.
                                radioButton.setChecked(i == 0);
                                radioGroup.addView(radioButton);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int status, String descript) {
                        // The server's failure description is shown as-is.
                        showToast(descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        if (rawData != null) {
                            try {
                                // Same error handling as the address page: a null body is ignored,
                                // otherwise the "RESON" field of the JSON body is shown.
                                showToast(new JSONObject(new String(rawData)).getString("RESON"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_all_type_clear:
                etSearch.setText("");
                // v is the clear icon itself, so it hides itself after emptying the search text.
                v.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        MobclickAgent.onEvent(activity, "click_first_main");
        // Refilled in place so the adapter built in findViewsInit keeps working on the same list.
        smallList.clear();
        smallList.addAll(list.get(checkedId).children);
        adapterAllType.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(activity, "click_second_main");
        // The cast assumes the grid adapter's items at each position are the SmallType entries
        // from smallList.
        AllTypeListResponse.SmallType smallType = (AllTypeListResponse.SmallType) parent.getItemAtPosition(position);
        startActivity(new Intent(activity, ScoreMarketActivity.class).putExtra("prop", 0).putExtra("cid", smallType.child_category));
    }
}
