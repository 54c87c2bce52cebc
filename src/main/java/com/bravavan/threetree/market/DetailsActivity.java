/*
 * Shows one product's details from the server and lets the user favourite it, add it to the cart
 * or buy it straight away. The product, its property and an optional extra id come from the
 * launching intent and go into each request. onCreate loads the details and the favourite state,
 * and onResume refreshes the cart badge. The details response fills the labels, the image list and
 * an auto-scrolling banner, and is kept in data for the buy dialog. The banner scrolls on a
 * one-shot Timer that is rescheduled on each page change; its task posts the next index to a
 * main-thread Handler.
 */
package com.bravavan.threetree.market;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.ViewPagerAdapter;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.AddToCarResponse;
import com.bravavan.threetree.response.GetCarListResponse;
import com.bravavan.threetree.response.GetGoodsDetailsResponse;
import com.bravavan.threetree.response.GetOrderDetailsResponse;
import com.bravavan.threetree.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 商品详情
 * 
 */
public class DetailsActivity extends BaseActivity {
	/**
	 * Read once from the intent extras in findViewsInit and sent with the requests; hid is added
	 * to a request only when it is non-empty.
	 */
	private String prop, gid, hid;
	private ImageView ivPic;
	private TextView tvName, tvPrice, tvOldPrice, tvInfo, tvDes, tvCollection, tvCarNum;
	private LinearLayout llayoutImgs; // 图片
	/**
	 * Set from the details response's inventory; it stays 0 until that response arrives, so before
	 * then the buy dialog rejects any count above 0.
	 */
	private int maxNum = 0;// 库存

	private ViewPager viewPager;// 轮播
	private RadioGroup pointRadioGroup;
	/**
	 * Only one task is pending at a time, because purgeTimer cancels the previous task before it
	 * schedules a new one.
	 */
	private MTimerTask mTimerTask;
	private Timer mNewsTimer;
	/**
	 * Written by the page listener on the main thread and by MTimerTask on the Timer thread; it
	 * indexes both the ViewPager pages and the dot buttons, which are built one-to-one.
	 */
	private int mPointIndex = 0;// 轮播图当前现实的位置
	private final long SCORLL_DELAY = 3000; // 轮播间隔时间
	/**
	 * Set only when the details request succeeds; the buy dialog copies its fields into the order
	 * item.
	 */
	private GetGoodsDetailsResponse data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_goods_details);
		findViewsInit();
		getGoodsDetails();
		checkCollection();
		// No other result is set in this class, so a caller that started this screen for a result
		// gets RESULT_OK however the screen is left.
		setResult(RESULT_OK);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the badge shows changes made in the cart or order
		// screens.
		checkCarNum();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Timer thread and drops queued scroll messages, so no scroll step reaches the
		// views after destroy.
		if (mNewsTimer != null) {
			mNewsTimer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
	}

	private void findViewsInit() {
		prop = getIntent().getStringExtra("prop");
		gid = getIntent().getStringExtra("gid");
		hid = getIntent().getStringExtra("hid");
		ivPic = (ImageView) findViewById(R.id.iv_goods_details_pic);
		tvName = (TextView) findViewById(R.id.tv_goods_details_name);
		tvPrice = (TextView) findViewById(R.id.tv_goods_details_price);
		tvOldPrice = (TextView) findViewById(R.id.tv_goods_details_old_price);
		tvInfo = (TextView) findViewById(R.id.tv_goods_details_info);
		tvDes = (TextView) findViewById(R.id.tv_goods_details_des);
		llayoutImgs = (LinearLayout) findViewById(R.id.llayout_goods_details_imgs);
		tvCollection = (TextView) findViewById(R.id.tv_goods_details_collection);
		tvCarNum = (TextView) findViewById(R.id.tv_goods_details_car_num);
		tvCollection.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.vp_goods_details);
		int width = Utils.getScreenWidth(this);
		// Keeps the banner area at a 1125:705 ratio of the screen width; for example, width 1080
		// gives 1080*705/1125 = 676 after integer division.
		viewPager.getLayoutParams().height = width * 705 / 1125;
		pointRadioGroup = (RadioGroup) findViewById(R.id.rg_goods_details_point);

		findViewById(R.id.flayout_goods_details_car).setOnClickListener(this);
		findViewById(R.id.btn_goods_details_car).setOnClickListener(this);
		findViewById(R.id.btn_goods_details_buy).setOnClickListener(this);
	}

	/**
	 * 轮播图
	 * 
	 * @param imgs
	 */
	@SuppressWarnings("deprecation")
	private void showBanner(String imgs) {
		try {
			pointRadioGroup.removeAllViews();

			int width = Utils.getScreenWidth(this);
			// Each banner image is width by width*380/640; for example, width 1080 gives 641.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width * 380 / 640);
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			List<View> viewliList = new ArrayList<View>();
			int padLeft = Utils.dip2px(this, 5);
			// goods_desc holds comma-separated image paths; each path is appended to the fixed
			// host to build an image URL, with one page and one dot per path.
			String[] imgArray = imgs.split(",");
			int size = imgArray.length;
			for (int i = 0; i < size; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Utils.loge("http://api.shop.example" + imgArray[i]);
				Utils.showImage(this, "http://api.shop.example" + imgArray[i], R.drawable.nopic_3x, imageView);
				viewliList.add(imageView);
				
				// 圆点
				RadioButton radioBtn = new RadioButton(this);
				radioBtn.setClickable(false);
				// Clearing the background and padding the left side leaves only the selector
				// drawable, with 5dp of spacing between dots.
				radioBtn.setBackgroundDrawable(null);
				radioBtn.setPadding(padLeft, 0, 0, 0);
				radioBtn.setButtonDrawable(R.drawable.point_selector);
				pointRadioGroup.addView(radioBtn, p);
			}
			// 适配器
			ViewPagerAdapter adapter = new ViewPagerAdapter(viewliList);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// A swipe by the user also lands here and restarts the 3000 ms countdown, so
					// auto-scroll never fires right after a manual page change.
					mPointIndex = position;
					// 获取相应位置的点  
					RadioButton radioBtn = (RadioButton) pointRadioGroup.getChildAt(position);
					radioBtn.setChecked(true);
					purgeTimer();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// split on a non-empty string always returns at least one element, so this branch is
			// not reached from getGoodsDetails, which only calls showBanner when goods_desc is
			// non-empty.
			if (viewliList.size() == 0) {// 没有轮播图
				pointRadioGroup.setVisibility(View.GONE);
			} else {
				pointRadioGroup.setVisibility(View.VISIBLE);
				((RadioButton) pointRadioGroup.getChildAt(mPointIndex)).setChecked(true);
				purgeTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the countdown: it cancels any pending task and schedules a fresh one-shot task
	 * SCORLL_DELAY ms ahead, creating the shared Timer on first use.
	 */
	private void purgeTimer() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new MTimerTask();
		if (mNewsTimer == null) {
			mNewsTimer = new Timer();
		}
		// Because the schedule is one-shot, the banner keeps moving only while each step changes
		// the page: handleMessage calls setCurrentItem, which reaches onPageSelected, which calls
		// purgeTimer again.
		mNewsTimer.schedule(mTimerTask, SCORLL_DELAY);
	}

	/**
	 * Runs on the Timer thread, so it only advances the index and hands the view update to the
	 * Handler.
	 */
	private class MTimerTask extends TimerTask {
		@Override
		public void run() {
			// Wraps after the last dot; for example, with 3 images the index goes 0, 1, 2, 0.
			mPointIndex++;
			if (mPointIndex >= pointRadioGroup.getChildCount()) {
				mPointIndex = 0;
			}
			// The page index travels in what, so handleMessage needs no shared state beyond the
			// views.
			Message msg = new Message();
			msg.what = mPointIndex;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int index = msg.what;
			RadioButton radioBtn = (RadioButton) pointRadioGroup.getChildAt(index);
			radioBtn.setChecked(true);
			// Smooth-scrolls to the page posted by MTimerTask; this triggers onPageSelected, which
			// schedules the next step.
			viewPager.setCurrentItem(index, true);
		}
	};

	/**
	 * 查询商品详情
	 */
	protected void getGoodsDetails() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("GID", gid);
		if (!Utils.isEmpty(hid)) {
			map.put("HID", hid);
		}
		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/showGoodsDetail.htm", map, GetGoodsDetailsResponse.class,
				new JsonHttpRepSuccessListener<GetGoodsDetailsResponse>() {
					@Override
					public void onRequsetSuccess(GetGoodsDetailsResponse obj, String descript) {
						try {
							// data is stored first, so the buy dialog has the product even if a
							// later step here throws and is swallowed.
							data = obj;
							// With banner images, the single picture view is hidden; without them,
							// it is shown instead.
							if (!Utils.isEmpty(obj.goods_desc)) {
								showBanner(obj.goods_desc);
								ivPic.setVisibility(View.GONE);
							} else {
								ivPic.setVisibility(View.VISIBLE);
							}
							tvName.setText(obj.goods_name);
							setTitles(obj.goods_name);
							// market_price is shown as the current price and shop_price as the
							// original price, both formatted by Utils.formatDouble2.
							tvPrice.setText("￥" + Utils.formatDouble2(obj.market_price) + "元");
							tvOldPrice.setText("原价：￥" + Utils.formatDouble2(obj.shop_price) + "元");
							maxNum = obj.inventory;
							tvInfo.setText("库存：" + obj.inventory + "　销量：" + obj.salenum);
							tvDes.setText(obj.goods_brief);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							// goods_thumb is a comma-separated path list; each path becomes a
							// full-width image whose height follows its aspect ratio, appended in
							// list order.
							String[] array = obj.goods_thumb.split(",");
							for (int i = 0, size = array.length; i < size; i++) {
								ImageView imageView = new ImageView(DetailsActivity.this);
								imageView.setLayoutParams(layoutParams);
								imageView.setAdjustViewBounds(true);
								Utils.showImage(DetailsActivity.this, "http://api.shop.example" + array[i], R.drawable.nopic_3x, imageView);
								llayoutImgs.addView(imageView);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isConnect, int resCode, byte[] responseBody, Map<String, String> responseHeaders) {
						// For HTTP errors, the toast text is read from the RESON field of a JSON
						// error body; a missing body or unparsable JSON shows nothing.
						if (responseBody != null) {
							try {
								showToast(new JSONObject(new String(responseBody)).getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * 是否收藏
	 */
	protected void checkCollection() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("GID", gid);
		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/whetherCollect.htm", map, String.class,
				new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequsetSuccess(String obj, String descript) {
						try {
							// The favourite state comes from descript rather than the body: "0"
							// means favourited. The label text set here is the state that onClick
							// reads back.
							if ("0".equals(descript)) {
								tvCollection.setText("已收藏");
								tvCollection.setTextColor(Color.parseColor("#0079eb"));
								tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_sel_3x, 0, 0);
							} else {
								tvCollection.setText("收藏");
								tvCollection.setTextColor(Color.parseColor("#333333"));
								tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_3x, 0, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isConnect, int resCode, byte[] responseBody, Map<String, String> responseHeaders) {

					}
				});
	}
	
	/**
	 * 获取购物车中商品总量
	 * 
	 * @param list
	 * @return
	 */
	private String getTotalNum(List<GetCarListResponse.Car> list) {
		// Sums goods_num over all rows, not the row count; for example, rows with 2 and 3 items
		// give "5", and an empty list gives "0".
		int totalNum = 0;
		for (int i = 0; i < list.size(); i++) {
			GetCarListResponse.Car bean = list.get(i);
			totalNum += bean.goods_num;
		}
		return String.valueOf(totalNum);
	}

	/**
	 * 查询购物车
	 */
	protected void checkCarNum() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		// Asks for page 1 with up to 1000 rows, so the badge total covers every cart row up to
		// that limit.
		map.put("CURRENTPAGE", "1");
		map.put("PERNUM", "1000");
		if (!Utils.isEmpty(hid)) {
			map.put("HID", hid);
		}
		// The request is narrowed by prop, and by hid when it is set, so the badge counts only the
		// cart for that scope.
		map.put("PROP", prop);
		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/queryCartList.htm", map, GetCarListResponse.class,
				new JsonHttpRepSuccessListener<GetCarListResponse>() {
					@Override
					public void onRequsetSuccess(GetCarListResponse obj, String descript) {
						try {
							// A null response, an empty list or an exception each hide the badge;
							// onClick then reads the GONE state as an empty cart.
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

					@Override
					public void onRequestFail(int status, String descript) {
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isConnect, int resCode, byte[] responseBody, Map<String, String> responseHeaders) {

					}
				});
	}
	
	/**
	 * 加入购物车
	 */
	protected void addToCar() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("GID", gid);
		map.put("NUM", "1");
		map.put("PROP", prop);
		if (!Utils.isEmpty(hid)) {
			map.put("HID", hid);
		}
		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/addShopCart.htm", map, AddToCarResponse.class,
				new JsonHttpRepSuccessListener<AddToCarResponse>() {
					@Override
					public void onRequsetSuccess(AddToCarResponse obj, String descript) {
						try {
							showToast(descript);
							tvCarNum.setVisibility(View.VISIBLE);
							// The badge takes the server's total from the add response instead of
							// counting locally; each add sends NUM 1.
							tvCarNum.setText(obj.totalnum);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isConnect, int resCode, byte[] responseBody, Map<String, String> responseHeaders) {
						if (responseBody != null) {
							try {
								showToast(new JSONObject(new String(responseBody)).getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * 添加收藏or取消收藏
	 */
	protected void addToCollection(String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("GID", gid);
		// type is "0" to favourite and "1" to unfavourite, chosen in onClick from the current
		// label; the shown state then follows the returned descript.
		map.put("TYPE", type);
		if (!Utils.isEmpty(hid)) {
			map.put("HID", hid);
		}
		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/addCollection.htm", map, String.class,
				new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequsetSuccess(String obj, String descript) {
						try {
							showToast(obj);
							// 0：收藏，1：取消收藏
							if ("0".equals(descript)) {
								tvCollection.setText("已收藏");
								tvCollection.setTextColor(Color.parseColor("#0079eb"));
								tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_sel_3x, 0, 0);
							} else {
								tvCollection.setText("收藏");
								tvCollection.setTextColor(Color.parseColor("#333333"));
								tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_3x, 0, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isConnect, int resCode, byte[] responseBody, Map<String, String> responseHeaders) {
						if (responseBody != null) {
							try {
								showToast(new JSONObject(new String(responseBody)).getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * 输入数量弹窗
	 */
	public void showEditDialog() {
		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("请输入您需要购买的数量").setView(editText).setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String numStr = editText.getText().toString().trim();
				if (Utils.isEmpty(numStr)) {
					showToast("请输入您需要购买的数量");
					return;
				}
				// The length check runs first, so Integer.valueOf never sees more than 9 digits
				// and cannot overflow int (999,999,999 is below the int maximum); for example,
				// with maxNum 5, "6" is rejected.
				if (numStr.length() > 9 || Integer.valueOf(numStr) > maxNum) {
					showToast("没有更多库存，请减少购买数量");
					return;
				}
				// Builds a single order item from the loaded details and the typed count, matching
				// the goods list shape the order confirmation screen reads.
				GetOrderDetailsResponse.Goods goods = new GetOrderDetailsResponse.Goods();
				goods.goods_sn = data.id;
				goods.goods_img = data.goods_img;
				goods.goods_name = data.goods_name;
				goods.goods_number = Integer.valueOf(numStr);
				goods.goods_standard = data.goods_standard;
				goods.goods_weight = data.goods_weight;
				goods.goodsproperty = data.goods_category;
				goods.market_price = data.market_price;
				goods.salenum = data.salenum;
				
				List<GetOrderDetailsResponse.Goods> goodsList = new ArrayList<GetOrderDetailsResponse.Goods>();
				goodsList.add(goods);
				Bundle bundle = new Bundle();
				// The list is passed under "goodsList" together with prop and hid, so the confirm
				// screen works in the same scope as this one.
				bundle.putSerializable("goodsList", (Serializable) goodsList);
				bundle.putString("prop", prop);
				bundle.putString("hid", hid);
				startActivity(new Intent(DetailsActivity.this, ConfirmOrderActivity.class).putExtras(bundle));
			}
		}).show();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_goods_details_collection:
				MobclickAgent.onEvent(this, "click_goods_collect");
				// The favourite toggle is decided from the label text that checkCollection and
				// addToCollection set, so those texts must stay identical.
				String str = tvCollection.getText().toString();
				if ("已收藏".equals(str)) {
					addToCollection("1");//取消收藏
				} else {
					addToCollection("0");//收藏
				}
				break;
			case R.id.flayout_goods_details_car:
				MobclickAgent.onEvent(this, "click_goods_to_car");
				// The cart is opened only when the badge is visible, which checkCarNum allows only
				// when the cart has at least one row.
				if (tvCarNum.getVisibility() == View.GONE) {
					showToast("购物车暂无商品");
					return;
				}
				startActivity(new Intent(this, CarActivity.class).putExtra("prop", prop).putExtra("hid", hid));
				break;
			case R.id.btn_goods_details_car:
				MobclickAgent.onEvent(this, "click_goods_add_car");
				addToCar();
				break;
			case R.id.btn_goods_details_buy:
				MobclickAgent.onEvent(this, "click_goods_buy_now");
				showEditDialog();
				break;
		}
	}
}
