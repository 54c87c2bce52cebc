/*
 * Shows the mall's top page. It stacks MarketGFragment and MarketLFragment in one container and
 * shows one of them at a time. The filter checkbox switches between the two children and carries
 * the current sort type across. The radio group sets the sort type on the visible child and
 * reloads it from the first page. The cart badge is refreshed from the cart list query whenever
 * the fragment resumes or becomes visible again.
 */
package com.bravavan.threetree.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavan.threetree.BaseFragment;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetCarListResponse;
import com.bravavan.threetree.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: MarketFragment
 * @description: 商城一级分页面
 */
@SuppressLint("InflateParams")
public class MarketFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * The cart badge shows the summed goods_num, and is hidden and reset to "0" when the cart is
     * empty, the response is null, or handling throws.
     */
    private TextView tvCarNum;

    private FragmentManager fm;

    /**
     * A new transaction is begun for each change because a committed transaction cannot be reused.
     */
    private FragmentTransaction ft;

    /**
     * Both children share flayout_market_content; whichever is not hidden receives sort changes
     * and reloads.
     */
    private MarketGFragment marketGFragment;

    private MarketLFragment marketLFragment;

    public static MarketFragment instance;

    private ImageView ivSearch;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so findViewsInit, and with it adding the two children, runs
        // only once per fragment instance even if onCreateView is called again.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_market, null);
            findViewsInit(view);
        }
        return view;
    }

    // 初始化数据
    private void findViewsInit(View view) {
        setTitles(view, "壕客嘉商城");
        // The title's back-button view is reused as the search icon; onClick routes it by
        // iv_view_title_back.
        ivSearch = (ImageView) view.findViewById(R.id.iv_view_title_back);
        ivSearch.setImageResource(R.drawable.mall_search_2x);
        ivSearch.setOnClickListener(this);
        setRightIcon(view, R.drawable.mall_car_2x);
        tvCarNum = (TextView) view.findViewById(R.id.tv_view_title_menu_num);

        // One Bundle object with prop "0" is given to both children as their arguments.
        Bundle bundle = new Bundle();
        bundle.putString("prop", "0");
        marketGFragment = new MarketGFragment();
        marketGFragment.setArguments(bundle);
        marketLFragment = new MarketLFragment();
        marketLFragment.setArguments(bundle);

        // Both children are added through the activity's fragment manager, and MarketGFragment
        // starts visible.
        fm = activity.getSupportFragmentManager();
        ft = fm.beginTransaction();
        ft.add(R.id.flayout_market_content, marketGFragment).add(R.id.flayout_market_content, marketLFragment);
        ft.show(marketGFragment).hide(marketLFragment);
        ft.commit();

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_market_filter);
        checkBox.setOnCheckedChangeListener(this);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_market);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onResume does not cover a fragment being unhidden, so the badge is also refreshed here.
        if (!hidden) {
            checkCarNum();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkCarNum();
    }

    /**
     * Counts units rather than rows: rows with goods_num 2 and 3 give "5".
     */
    private String getTotalNum(List<GetCarListResponse.Car> list) {
        int totalNum = 0;
        for (int i = 0; i < list.size(); i++) {
            GetCarListResponse.Car bean = list.get(i);
            totalNum += bean.goods_num;
        }
        return String.valueOf(totalNum);
    }

    // 查询购物车列表
    protected void checkCarNum() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        // Page 1 with 1000 per page fetches the whole cart in one request, up to that limit, so
        // the badge sum covers only those rows.
        map.put("CURRENTPAGE", "1");
        map.put("PERNUM", "1000");
        map.put("PROP", "0");
        AsynHttpRequest.httpPost(pd, activity, "https://api.shop.example/jsy/api/v2/user/queryCartList.htm", map,
                GetCarListResponse.class, new JsonHttpRepSuccessListener<GetCarListResponse>() {
                    @Override
                    public void onRequsetSuccess(GetCarListResponse obj,
                                                 String descript) {
                        try {
                            // A null body or an empty rows list both hide the badge and reset it
                            // to "0".
                            if (obj != null) {
                                int size = obj.rows.size();
                                if (size > 0) {
                                    tvCarNum.setVisibility(View.VISIBLE);
                                    tvCarNum.setText(getTotalNum(obj.rows));
                                } else {
                                    tvCarNum.setVisibility(View.GONE);
                                    tvCarNum.setText("0");
                                }
                            } else {
                                tvCarNum.setVisibility(View.GONE);
                                tvCarNum.setText("0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvCarNum.setVisibility(View.GONE);
                            tvCarNum.setText("0");
                        }
                    }

                    // Failures and errors are ignored, so the badge keeps whatever it showed
                    // before.
                    @Override
                    public void onRequestFail(int status, String descript) {
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                    }
                });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Before switching, the sort type of the child being hidden is copied to the one being
        // shown, so the chosen order carries over. No reload is triggered here.
        MobclickAgent.onEvent(activity, "click_change_list");
        fm = activity.getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (isChecked) {
            marketGFragment.type = marketLFragment.type;
            ft.show(marketGFragment).hide(marketLFragment);
        } else {
            marketLFragment.type = marketGFragment.type;
            ft.show(marketLFragment).hide(marketGFragment);
        }
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_view_title_back:// 点击搜索框
                MobclickAgent.onEvent(activity, "click_search_goods");
                startActivity(new Intent(activity, SearchActivity.class).putExtra("prop", "0"));
                break;
            // The right title icon opens the cart with prop "0".
            case R.id.flayout_view_title:
                MobclickAgent.onEvent(activity, "click_goods_to_car");
                startActivity(new Intent(activity, CarActivity.class).putExtra("prop", "0"));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Sort types by button: default "", sale "2", inventory "0", price "1", set only on the
        // visible child. An id not listed leaves type unchanged, but the reload below still runs.
        switch (checkedId) {
            case R.id.rb_market_default:
                MobclickAgent.onEvent(activity, "click_list_default1");
                if (!marketGFragment.isHidden()) {
                    marketGFragment.type = "";
                }
                if (!marketLFragment.isHidden()) {
                    marketLFragment.type = "";
                }
                break;
            case R.id.rb_market_sale:
                MobclickAgent.onEvent(activity, "click_list_sale");
                if (!marketGFragment.isHidden()) {
                    marketGFragment.type = "2";
                }
                if (!marketLFragment.isHidden()) {
                    marketLFragment.type = "2";
                }
                break;
            case R.id.rb_market_save:
                MobclickAgent.onEvent(activity, "click_list_inventory");
                if (!marketGFragment.isHidden()) {
                    marketGFragment.type = "0";
                }
                if (!marketLFragment.isHidden()) {
                    marketLFragment.type = "0";
                }
                break;
            case R.id.rb_market_price:
                MobclickAgent.onEvent(activity, "click_list_price");
                if (!marketGFragment.isHidden()) {
                    marketGFragment.type = "1";
                }
                if (!marketLFragment.isHidden()) {
                    marketLFragment.type = "1";
                }
                break;
        }

        // The visible child reloads from page 1 in priority order. A non-empty sid loads store goods.
        // Otherwise a non-empty key reruns the search. Otherwise the general list is loaded.
        if (!marketGFragment.isHidden()) {
            marketGFragment.begin = 1;
            if (!Utils.isEmpty(marketGFragment.sid)) {
                marketGFragment.getStoreGoodsList();
            } else if (!Utils.isEmpty(marketGFragment.key)) {
                marketGFragment.getSearchList();
            } else {
                marketGFragment.getGoodsList();
            }
        }
        if (!marketLFragment.isHidden()) {
            marketLFragment.begin = 1;
            if (!Utils.isEmpty(marketLFragment.sid)) {
                marketLFragment.getStoreGoodsList();
            } else if (!Utils.isEmpty(marketLFragment.key)) {
                marketLFragment.getSearchList();
            } else {
                marketLFragment.getGoodsList();
            }
        }
    }

}
