/*
 * Hosts the points mall, where a grid fragment and a list fragment share one container and only
 * one is visible at a time. The intent's prop, sid, cid and key are copied into one Bundle that
 * both fragments receive. The check box swaps which fragment is shown and carries the sort key
 * across. The radio group sets the sort key on the visible fragment and has it reload. checkCarNum
 * refreshes the cart badge on every resume.
 */
package com.bravavan.threetree.score;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavan.threetree.BaseFragmentActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.market.CarActivity;
import com.bravavan.threetree.market.MarketFragment;
import com.bravavan.threetree.market.MarketGFragment;
import com.bravavan.threetree.market.MarketLFragment;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetCarListResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分商城页面
 */
public class ScoreMarketActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener {

	public static MarketFragment instance;
	private String sid, cid, key;
	private MarketLFragment marketLFragment;
	private MarketGFragment marketGFragment;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private TextView tvCarNum;
	/**
	 * Mall variant read from the int extra prop, defaulting to 0. It picks the title, is sent as
	 * PROP in the cart query, and is passed on to the fragments and the cart screen.
	 */
	private int prop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market);
		findViewsInit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onResume() {
		super.onResume();
		checkCarNum();
	}

	private void findViewsInit() {
		prop = getIntent().getIntExtra("prop", 0);
		sid = getIntent().getStringExtra("sid");
		cid = getIntent().getStringExtra("cid");
		key = getIntent().getStringExtra("key");

		String[] titles = new String[]{"壕客嘉商城", "一次性积分商城", "异界联盟商城"};
		// prop must be 0, 1 or 2, or this index throws ArrayIndexOutOfBoundsException.
		// ScoreFragment passes 1, which gives the one-time points mall title.
		setTitles(titles[prop]);
		setRightIcon(R.drawable.mall_car_2x);// 购物车
		tvCarNum = (TextView) findViewById(R.id.tv_view_title_menu_num);
		// 初始化商品网格列表和商品列表
		Bundle bundle = new Bundle();
		// The fragments receive prop as a String, although the intent carried it as an int.
		bundle.putString("prop", String.valueOf(prop));
		bundle.putString("sid", sid);
		bundle.putString("cid", cid);
		bundle.putString("key", key);

		marketGFragment = new MarketGFragment();
		marketGFragment.setArguments(bundle);
		marketLFragment = new MarketLFragment();
		marketLFragment.setArguments(bundle);
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		// Both fragments are added up front and switched with show and hide, so each keeps its
		// state while hidden instead of being rebuilt.
		ft.add(R.id.flayout_market_content, marketGFragment)
				.add(R.id.flayout_market_content, marketLFragment);
		ft.show(marketGFragment).hide(marketLFragment);
		ft.commit();

		CheckBox checkBox = (CheckBox) findViewById(R.id.cb_market_filter);
		checkBox.setOnCheckedChangeListener(this);// 网格切换

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_market);
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Returns the total quantity, not the number of rows. For example, goods_num values of 2 and 3
	 * give "5", and an empty list gives "0".
	 */
	private String getTotalNum(List<GetCarListResponse.Car> list) {
		int totalNum = 0;
		for (int i = 0; i < list.size(); i++) {
			GetCarListResponse.Car bean = list.get(i);
			totalNum += bean.goods_num;
		}
		return String.valueOf(totalNum);
	}

	protected void checkCarNum() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("CURRENTPAGE", "1");
		// Asks for page 1 with 1000 rows per page, so a single request covers a cart of up to that
		// many rows.
		map.put("PERNUM", "1000");
		map.put("PROP", String.valueOf(prop));
		AsynHttpRequest.httpPost(pd, ScoreMarketActivity.this,
				"https://api.shop.example/jsy/api/v2/user/queryCartList.htm", map, GetCarListResponse.class,
				new JsonHttpRepSuccessListener<GetCarListResponse>() {
					@Override
					public void onRequsetSuccess(GetCarListResponse obj, String descript) {
						try {
							if (obj != null) {
								// A null rows field throws here and lands in the catch, which
								// hides the badge the same way an empty cart does.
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

					// Failures leave the badge as it was and show no message.
					@Override
					public void onRequestFail(int status, String descript) {
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
					}
				});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 切换网格列表
		MobclickAgent.onEvent(this, "click_change_list");
		fm = getSupportFragmentManager();
		// A FragmentTransaction can be committed only once, so every switch begins a new one.
		ft = fm.beginTransaction();
		if (isChecked) {
			// The sort key moves to the fragment being shown, so the chosen order survives the
			// switch.
			marketGFragment.type = marketLFragment.type;
			ft.show(marketGFragment).hide(marketLFragment);
		} else {
			marketLFragment.type = marketGFragment.type;
			ft.show(marketLFragment).hide(marketGFragment);
		}
		ft.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 切换商品排列
		switch (checkedId) {
		case R.id.rb_market_default:
			MobclickAgent.onEvent(this, "click_list_default1");
			// Only the visible fragment takes the new key. The hidden one picks it up when the
			// check box shows it again.
			if (!marketGFragment.isHidden()) {
				marketGFragment.type = "";
			}
			if (!marketLFragment.isHidden()) {
				marketLFragment.type = "";
			}
			break;
		case R.id.rb_market_sale:
			MobclickAgent.onEvent(this, "click_list_sale");
			if (!marketGFragment.isHidden()) {
				marketGFragment.type = "2";
			}
			if (!marketLFragment.isHidden()) {
				marketLFragment.type = "2";
			}
			break;
		case R.id.rb_market_save:
			MobclickAgent.onEvent(this, "click_list_inventory");
			if (!marketGFragment.isHidden()) {
				marketGFragment.type = "0";
			}
			if (!marketLFragment.isHidden()) {
				marketLFragment.type = "0";
			}
			break;
		case R.id.rb_market_price:
			MobclickAgent.onEvent(this, "click_list_price");
			if (!marketGFragment.isHidden()) {
				marketGFragment.type = "1";
			}
			if (!marketLFragment.isHidden()) {
				marketLFragment.type = "1";
			}
			break;
		default:
			break;
		}

		// onHiddenChanged(false) is called directly on the visible fragment, so it runs the same
		// handling as on being shown, now with the new type.
		if (!marketGFragment.isHidden()) {
			marketGFragment.onHiddenChanged(false);
		}
		if (!marketLFragment.isHidden()) {
			marketLFragment.onHiddenChanged(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.flayout_view_title:// 购物车
			MobclickAgent.onEvent(this, "click_goods_to_car");
			// The cart screen receives prop as a String extra.
			startActivity(new Intent(ScoreMarketActivity.this, CarActivity.class).putExtra("prop", String.valueOf(prop)));
			break;
		default:
			break;
		}
	}
}
