/*
 * Builds a home screen: a scrolling list of nearby merchants whose header holds an auto-advancing
 * banner, a paged grid of service categories and shortcut buttons. The root view is built once,
 * and at that point the fragment starts an update check and a category request. The merchant list
 * is fetched only after a location fix, which is requested on resume or when the fragment is shown
 * while the list is still empty. Replies arrive through success and failure listeners that fill
 * the shared list or show a toast. For the banner, a Timer task picks the next index and a Handler
 * moves the pager and its dot.
 */
package com.bravavan.threetree.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseFragment;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterMerchant;
import com.bravavan.threetree.adapter.GridViewAdapter;
import com.bravavan.threetree.adapter.ViewPagerAdapter;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetMerchantListResponse;
import com.bravavan.threetree.response.HomeType;
import com.bravavan.threetree.response.Model;
import com.bravavan.threetree.response.UpdateVersionResponse;
import com.bravavan.threetree.service.LocationService;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.DecoratorViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Header buttons are wired with setOnClickListener(this), so their taps arrive at onClick below,
 * while merchant rows arrive at onItemClick.
 */
@SuppressLint("InflateParams")
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Cached root view, so setup runs only on the first onCreateView of this fragment instance.
	 */
	private View view;
	private EditText etSearch;
	private ListView mgvHomeStore;
	private AdapterMerchant adapterMerchant;
	/**
	 * Backs adapterMerchant and is filled by the store request; while it is empty, resuming or
	 * showing the fragment asks for a location fix again.
	 */
	private List<GetMerchantListResponse.MerchantList> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later calls return the cached view with its header, adapters and pending requests as
		// they are, instead of building and requesting everything again.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_home, null);
			// Must run first: showBanner and the category callback use the pager, radio group,
			// grid pager and inflater that this sets up.
			findViewsInit(view);
			showBanner();
			doCheckUpdate(true);
			getHomeTypeList();
		}
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// An empty list means no stores have arrived yet; the fix received in mListener then
			// triggers getHomeStoreList.
			if (list.size() < 1) {
				getLocation();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once stores have loaded, resuming no longer starts the location service.
		if (list.size() < 1) {
			getLocation();
		}
	}

	private DecoratorViewPager viewPager;
	private RadioGroup pointRadioGroup;
	private int mPointIndex = 0;
	/**
	 * Milliseconds a banner page stays before the timer advances it; each page selection restarts
	 * this countdown.
	 */
	private final long SCORLL_DELAY = 3 * 1000;
	/**
	 * One banner image and one indicator dot are built for each drawable listed here.
	 */
	private int[] banners = { R.drawable.home_banner };
	private LayoutInflater inflater;
	private LinearLayout layout;

	private void findViewsInit(View view) {

		setStatusBarHeight(view);

		// The head view becomes a list header, so it scrolls together with the merchant rows.
		View headView = LayoutInflater.from(activity).inflate(
				R.layout.view_home_head, null);
		viewPager = (DecoratorViewPager) headView.findViewById(R.id.vp_home);
		final int width = Utils.getScreenWidth(activity);
		// keep the banner's 1125x705 aspect ratio
		viewPager.getLayoutParams().height = width * 705 / 1125;
		pointRadioGroup = (RadioGroup) headView.findViewById(R.id.rg_home_point);
		headView.findViewById(R.id.tv_home_pay).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_vip).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_market).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_red).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_my).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_kyjy).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_xxly).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_cfgl).setOnClickListener(this);
		mgvHomeStore = (ListView) view.findViewById(R.id.wlv_home_store);
		mPager = (DecoratorViewPager) headView.findViewById(R.id.viewpager2);
		mLlDot = (LinearLayout) headView.findViewById(R.id.ll_dot);
		list = new ArrayList<GetMerchantListResponse.MerchantList>();
		adapterMerchant = new AdapterMerchant(activity, list);
		// The header is added before setAdapter, as older platform versions require; isSelectable
		// false keeps taps on it away from onItemClick.
		mgvHomeStore.addHeaderView(headView, null, false);
		mgvHomeStore.setAdapter(adapterMerchant);
		mgvHomeStore.setOnItemClickListener(this);
		inflater = LayoutInflater.from(activity);
		layout = (LinearLayout) view.findViewById(R.id.llayout_view_title);
		mgvHomeStore.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// title bar is transparent only while the list sits at its very top
				if (firstVisibleItem == 0) {
					View firstVisibleItemView = mgvHomeStore
							.getChildAt(0);
					// Before the first layout pass getChildAt(0) is null, and that case gets the
					// opaque top color.
					if (firstVisibleItemView != null
							&& firstVisibleItemView.getTop() == 0) {
						layout.setBackgroundColor(activity
								.getResources()
								.getColor(android.R.color.transparent));
					} else {
						layout.setBackgroundColor(activity
								.getResources().getColor(R.color.top));
					}
				} else {
					layout.setBackgroundColor(activity.getResources()
							.getColor(R.color.top));
				}

			}
		});
		etSearch = (EditText) view.findViewById(R.id.et_home_search);

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is consumed (true); any other action returns false and
				// keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) etSearch.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(activity
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					// After trimming, a keyword made only of spaces counts as empty and just shows
					// a toast.
					String keyStr = etSearch.getText().toString().trim();
					if (Utils.isEmpty(keyStr)) {
						HomeFragment.this
								.showToast("请输入搜索关键字");
					} else {
						// A keyword search sends "-1" as type_id with the keyword as type_name,
						// while category taps send a category id and name.
						startActivity(new Intent(activity,
								MerchantListActivity.class)
								.putExtra("type_id", "-1").putExtra(
										"type_name", keyStr));
					}
					return true;
				}
				return false;
			}
		});
		view.findViewById(R.id.tv_home_qr).setOnClickListener(this);
	}

	/**
	 * Builds one full-width image per entry in banners, sized width * 340 / 750 (1080 gives 489)
	 * and stretched with FIT_XY, plus one non-clickable dot each, then starts the first countdown.
	 */
	private void showBanner() {
		try {
			// Clears earlier dots so a repeat call does not add a second set of indicators.
			pointRadioGroup.removeAllViews();
			int width = Utils.getScreenWidth(activity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width * 340 / 750);
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			List<View> viewliList = new ArrayList<View>();
			int padLeft = Utils.dip2px(activity, 5);
			for (int item : banners) {
				ImageView imageView = new ImageView(activity);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(item);
				viewliList.add(imageView);
				RadioButton radioBtn = new RadioButton(activity);
				radioBtn.setClickable(false);
				radioBtn.setBackgroundDrawable(null);
				radioBtn.setPadding(padLeft, 0, 0, 0);
				radioBtn.setButtonDrawable(R.drawable.point_selector);
				pointRadioGroup.addView(radioBtn, p);
			}
			ViewPagerAdapter adapter = new ViewPagerAdapter(viewliList);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Runs for both user swipes and the handler's setCurrentItem, so the dot and
					// index stay in step and a manual swipe gets a full delay before the next
					// auto-advance.
					mPointIndex = position;
					((RadioButton) pointRadioGroup.getChildAt(position))
							.setChecked(true);
					purgeTimer();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// With no images the dots are hidden and no timer is started.
			if (viewliList.size() == 0) {
				pointRadioGroup.setVisibility(View.GONE);
			} else {
				pointRadioGroup.setVisibility(View.VISIBLE);
				((RadioButton) pointRadioGroup.getChildAt(mPointIndex))
						.setChecked(true);
				purgeTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MTimerTask mTimerTask;
	private Timer mNewsTimer;

	/**
	 * A TimerTask can be scheduled only once, so a new one-shot task replaces the cancelled one
	 * each time, on a single lazily created Timer.
	 */
	private void purgeTimer() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new MTimerTask();
		if (mNewsTimer == null) {
			mNewsTimer = new Timer();
		}
		mNewsTimer.schedule(mTimerTask, SCORLL_DELAY);
	}

	/**
	 * Runs on the Timer's own thread, so it only computes the next index and hands it to the
	 * handler instead of touching views.
	 */
	private class MTimerTask extends TimerTask {

		@Override
		public void run() {
			mPointIndex += 1;
			// Wraps to the first page: with three banners, index 2 becomes 3, which is not below
			// the child count, so it resets to 0.
			if (mPointIndex >= pointRadioGroup.getChildCount()) {
				mPointIndex = 0;
			}
			Message msg = new Message();
			// The target page index travels in msg.what.
			msg.what = mPointIndex;
			handler.sendMessage(msg);
		}
	}

	private int pageCount;
	private DecoratorViewPager mPager;
	private List<View> mPagerList;
	private List<Model> mDatas;
	/**
	 * Number of category cells per grid page.
	 */
	private int pageSize = 10;
	private LinearLayout mLlDot;
	/**
	 * Currently shown grid page, updated by the listener in setOvalLayout and used to turn an
	 * in-page tap position into an index in mDatas.
	 */
	private int curIndex = 0;

	/**
	 * Turns the category reply into Model entries, builds one GridView page per pageSize entries,
	 * and adds the page dots; any exception is only printed.
	 */
	private void showHomeType(List<HomeType.Data> data) {
		try {
			int length = data.size();
			mDatas = new ArrayList<Model>();
			for (int i = 0; i < length; i++) {
				mDatas.add(new Model(data.get(i).servename,
						data.get(i).serveimg, data.get(i).svid));
			}
			// Pages are rounded up: 23 categories give ceil(2.3) = 3 pages, and an empty reply
			// gives 0 pages.
			pageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize);
			mPagerList = new ArrayList<View>();
			for (int i = 0; i < pageCount; i++) {
				GridView gridView = (GridView) inflater.inflate(
						R.layout.gridview, mPager, false);
				// Every page's adapter gets the whole list together with its page number i and
				// pageSize.
				gridView.setAdapter(new GridViewAdapter(activity, mDatas, i,
						pageSize));
				mPagerList.add(gridView);

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int positionInPage, long id) {
						// Example: the fourth cell (positionInPage 3) on page curIndex 2 maps to 3
						// + 2 * 10 = 23 in mDatas.
						final int position = positionInPage + curIndex * pageSize;
						startActivity(new Intent(activity,
								MerchantListActivity.class)
								.putExtra("type_id", mDatas.get(position)
										.getId())
								.putExtra("type_name", mDatas.get(position).getName()));
					}
				});

			}
			mPager.setAdapter(new ViewPagerAdapter(mPagerList));
			setOvalLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one dot per grid page, marks the first one, and swaps the highlight as pages change; it
	 * runs after mPager has its adapter.
	 */
	public void setOvalLayout() {
		for (int i = 0; i < pageCount; i++) {
			mLlDot.addView(inflater.inflate(R.layout.dot, null));
		}
		mLlDot.getChildAt(0).findViewById(R.id.v_dot)
				.setBackgroundResource(R.drawable.dot_selected);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The old dot is reset through curIndex before curIndex is overwritten with the
				// new page.
				mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot)
						.setBackgroundResource(R.drawable.dot_normal);
				mLlDot.getChildAt(position).findViewById(R.id.v_dot)
						.setBackgroundResource(R.drawable.dot_selected);
				curIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Applies the index sent by MTimerTask; setCurrentItem fires onPageSelected, which calls
	 * purgeTimer and so schedules the next step of the rotation.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int index = msg.what;
			RadioButton radioBtn = (RadioButton) pointRadioGroup
					.getChildAt(index);
			radioBtn.setChecked(true);
			viewPager.setCurrentItem(index, true);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// getItemAtPosition goes through the list's own adapter, which accounts for the header
		// row, so the position needs no manual offset.
		GetMerchantListResponse.MerchantList merchantList = (GetMerchantListResponse.MerchantList) parent
				.getItemAtPosition(position);
		// Merchants with serveid 1 open StoreDetailsActivity, all others MerchantDetailsActivity;
		// both get shopsname and spid.
		if (merchantList.serveid != 1) {
			startActivity(new Intent(activity, MerchantDetailsActivity.class)
					.putExtra("name", merchantList.shopsname).putExtra("id",
							merchantList.spid));
		} else {
			startActivity(new Intent(activity, StoreDetailsActivity.class)
					.putExtra("name", merchantList.shopsname).putExtra("id",
							merchantList.spid));
		}
	}

	/**
	 * Reads the installed versionName; a lookup failure is thrown to the caller.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = activity.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(activity
				.getPackageName(), 0);
		return String.valueOf(packInfo.versionName);
	}

	/**
	 * Sends the saved token and user id with TYPE 1 and offers a download when the server reports
	 * a higher version number.
	 */
	protected void doCheckUpdate(boolean isShow) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("TYPE", "1");
		AsynHttpRequest.httpPost(
				pd,
				activity,
				"https://api.shopapp.example/jsy/api/v2/user/downloadUrl.htm",
				map,
				UpdateVersionResponse.class,
				new JsonHttpRepSuccessListener<UpdateVersionResponse>() {

					@Override
					public void onRequsetSuccess(
							final UpdateVersionResponse obj, String descript) {
						if (obj != null) {
							// Runs the comparison and the dialog in a later message on the current
							// thread's looper.
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									try {
										// Strips "v" and "V" and compares as doubles: a server
										// "V1.5" becomes 1.5, which beats an installed "1.4", so
										// the dialog appears; a value that will not parse ends in
										// the catch with no dialog.
										if (Double.valueOf(obj.version.replace(
												"v", "").replace("V", ""))
												.doubleValue() > Double
												.valueOf(getVersionName())
												.doubleValue()) {
											showAskDialog("发现新版本，是否立即更新？",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

															// Confirming hands downloadurl to whichever app
															// handles ACTION_VIEW for that URI.
															Uri uri = Uri
																	.parse(obj.downloadurl);
															Intent intent = new Intent(
																	Intent.ACTION_VIEW,
																	uri);
															startActivity(intent);

														}
													});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						// The error body is read as JSON and its RESON text shown; a null body
						// shows nothing, and a parse error is only printed.
						if (rawData != null) {
							try {
								showToast((new JSONObject(new String(rawData))
										.getString("RESON")));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * Posts the coordinates and replaces the merchant list with the stores the server returns.
	 */
	protected void getHomeStoreList(double lat, double lon) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("LAT", String.valueOf(lat));
		map.put("LON", String.valueOf(lon));
		AsynHttpRequest
				.httpPost(
						pd,
						activity,
						"https://api.shopapp.example/jsy/api/v4/user/mainShops.htm",
						map,
						GetMerchantListResponse.class,
						new JsonHttpRepSuccessListener<GetMerchantListResponse>() {

							@Override
							public void onRequsetSuccess(
									GetMerchantListResponse obj, String descript) {
								try {
									if (list != null) {
										// The list is emptied and refilled in place because
										// adapterMerchant holds this same list object.
										list.clear();
									}
									list.addAll(obj.data);
									adapterMerchant.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onRequestFail(int status,
									String descript) {
								showToast(descript);
							}
						}, new JsonHttpRepFailListener() {

							@Override
							public void onError(boolean isNoNet,
									int httpStatusCode, byte[] rawData,
									Map<String, String> httpHeaders) {
								if (rawData != null) {
									try {
										showToast((new JSONObject(new String(
												rawData)).getString("RESON")));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
	}

	private LocationService locationService;
	/**
	 * Accepts any fix except null or a server error, stores it in Const.LAT and Const.LON,
	 * requests stores, then stops the service so each getLocation call leads to at most one store
	 * request.
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && location.getLocType() != BDLocation.TypeServerError) {
				Const.LAT = location.getLatitude();
				Const.LON = location.getLongitude();
				getHomeStoreList(Const.LAT, Const.LON);
				locationService.stop();
			}
		}
	};

	/**
	 * Unregisters and stops location updates while the fragment is stopped; getLocation registers
	 * again on the next resume if the list is still empty.
	 */
	@Override
	public void onStop() {
		if (locationService != null) {
			locationService.unregisterListener(mListener);
			locationService.stop();
		}
		super.onStop();
	}

	/**
	 * Cancels the timer thread and drops queued banner messages, so no page change is applied
	 * after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mNewsTimer != null) {
			mNewsTimer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Uses the location service held by the App object and registers mListener on each call;
	 * onStop removes it.
	 */
	private void getLocation() {
		locationService = ((App) activity.getApplication()).locationService;
		locationService.registerListener(mListener);
		locationService.setLocationOption(locationService
				.getDefaultLocationClientOption());
		locationService.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Analytics events are logged before navigating; indexes 0 to 2 open the member, mall-rule
		// and red-packet pages of HomeTextShowActivity.
		switch (v.getId()) {
		case R.id.tv_home_qr:
			startActivity(new Intent(activity, CaptureActivity.class));
			break;
		case R.id.tv_home_pay:
			MobclickAgent.onEvent(activity, "click_pay_off_line");
			startActivity(new Intent(activity, HomePayActivity.class));
			break;
		case R.id.tv_home_vip:
			MobclickAgent.onEvent(activity, "click_vip");
			startActivity(new Intent(activity, HomeTextShowActivity.class)
					.putExtra("index", 0));
			break;
		case R.id.tv_home_market:
			MobclickAgent.onEvent(activity, "click_mall_rule");
			startActivity(new Intent(activity, HomeTextShowActivity.class)
					.putExtra("index", 1));
			break;
		case R.id.tv_home_red:
			MobclickAgent.onEvent(activity, "click_red_bag");
			startActivity(new Intent(activity, HomeTextShowActivity.class)
					.putExtra("index", 2));
			break;
		}
	}

	/**
	 * Asks for the first page of up to 100 categories and passes the reply to showHomeType in a
	 * later looper message.
	 */
	protected void getHomeTypeList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CURRENTPAGE", "1");
		map.put("PERNUM", "100");
		AsynHttpRequest
				.httpPost(
						pd,
						activity,
						"https://api.shopapp.example/jsy/api/v4/user/serveList.htm",
						map, HomeType.class,
						new JsonHttpRepSuccessListener<HomeType>() {

							@Override
							public void onRequsetSuccess(final HomeType obj,
									String descript) {
								if (obj != null) {
									new Handler().post(new Runnable() {

										@Override
										public void run() {
											try {
												showHomeType(obj.data);
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									});
								}
							}

							@Override
							public void onRequestFail(int status,
									String descript) {
								showToast(descript);
							}
						}, new JsonHttpRepFailListener() {

							@Override
							public void onError(boolean isNoNet,
									int httpStatusCode, byte[] rawData,
									Map<String, String> httpHeaders) {
								if (rawData != null) {
									try {
										showToast((new JSONObject(new String(
												rawData)).getString("RESON")));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
	}
}
