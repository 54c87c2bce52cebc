/*
 * Search screen that first shows a grid of goods categories and swaps it for a goods list once
 * results arrive. onCreate builds the views and fetches the categories. Tapping a category calls
 * getGoodsList, and the keyboard's search action calls getSearchList; both refill the one shared
 * list behind the result ListView and hide the grid when rows come back. Emptying the text box
 * reverses this by clearing the results and showing the grid again. The prop value read from the
 * launching intent is sent with every goods request and passed on to the detail screen.
 */
package com.bravavan.threetree.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterListGoods;
import com.bravavan.threetree.adapter.AdapterTypeList;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetHomeGoodsListResponse;
import com.bravavan.threetree.response.GetTypeListResponse;
import com.bravavan.threetree.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity {
	private ImageView ivClear;
	private EditText etSearch;
	private ListView listView;
	private GridView gridView;
	/**
	 * Backing list for adapterListGoods; every loader clears and refills this same instance, so
	 * the adapter shows new rows after notifyDataSetChanged.
	 */
	private List<GetHomeGoodsListResponse.HomeGoods> list;
	/**
	 * Backing list for adapterTypeList, refilled in place by getTypeList in the same way.
	 */
	private List<GetTypeListResponse.Category> listCategories;
	private AdapterListGoods adapterListGoods;
	private AdapterTypeList adapterTypeList;
	/**
	 * Comes from the launching intent's "prop" extra and is null if the caller did not set it; it
	 * is sent as PROP and forwarded to DetailsActivity.
	 */
	private String prop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_search);
		findViewsInit();

		// Categories load right away, so the grid is what the user sees before typing.
		getTypeList();
	}

	private void findViewsInit() {
		setTitles("搜索");
		prop = getIntent().getStringExtra("prop");

		etSearch = (EditText) findViewById(R.id.et_search);
		ivClear = (ImageView) findViewById(R.id.iv_search_clear);
		ivClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text also fires afterTextChanged below, which clears the results
				// and restores the grid.
				etSearch.setText("");
				v.setVisibility(View.GONE);
			}
		});

		listView = (ListView) findViewById(R.id.lv_search_result);
		list = new ArrayList<GetHomeGoodsListResponse.HomeGoods>();
		adapterListGoods = new AdapterListGoods(this, list);
		listView.setAdapter(adapterListGoods);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MobclickAgent.onEvent(getApplicationContext(),
						"click_goods_detail");
				// getItemAtPosition returns the adapter's item, which here is the entry of list at
				// that position.
				GetHomeGoodsListResponse.HomeGoods homeGoods = (GetHomeGoodsListResponse.HomeGoods) parent
						.getItemAtPosition(position);

				// 跳转到商品详情
				startActivity(new Intent(SearchActivity.this,
						DetailsActivity.class).putExtra("prop", prop).putExtra(
						"gid", homeGoods.id));
			}
		});

		gridView = (GridView) findViewById(R.id.gv_search_types);
		listCategories = new ArrayList<GetTypeListResponse.Category>();
		adapterTypeList = new AdapterTypeList(this, listCategories);
		gridView.setAdapter(adapterTypeList);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GetTypeListResponse.Category data = (GetTypeListResponse.Category) parent
						.getItemAtPosition(position);

				// goods_category is sent as CID, and the results replace whatever the list showed
				// before.
				getGoodsList(data.goods_category);
			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled. Returning true consumes it, and
				// other actions return false so they get default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 先隐藏键盘
					((InputMethodManager) etSearch.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					// The search reads the current box text itself rather than a value passed in
					// from here.
					getSearchList();
					return true;
				}
				return false;
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit; trimming means text made only of spaces counts as empty.
				String keyStr = s.toString().trim();

				// Empty text clears the results and flips back to the category grid. Any other
				// text only shows the clear button; searching waits for the search action.
				if (Utils.isEmpty(keyStr)) {
					if (list != null)
						list.clear();

					adapterListGoods.notifyDataSetChanged();

					gridView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					ivClear.setVisibility(View.GONE);
				} else {
					ivClear.setVisibility(View.VISIBLE);
				}
			}

		});
	}

	/**
	 * 查询类型
	 */
	protected void getTypeList() {
		// Sends only TOKEN and UID; a successful response replaces the category grid contents.
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());

		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/showAllCat.htm",
				map, GetTypeListResponse.class,
				new JsonHttpRepSuccessListener<GetTypeListResponse>() {

					@Override
					public void onRequsetSuccess(GetTypeListResponse obj,
							String descript) {
						try {
							if (listCategories != null)
								listCategories.clear();

							// If the response carries no category list, addAll throws, the catch
							// prints it, and the grid stays empty after the clear.
							listCategories.addAll(obj.category);
							adapterTypeList.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						// Server-reported failure: its description is shown as a toast.
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						// 返回错误Msg
						if (rawData != null) {
							try {
								// Transport-level error: the body, if any, is parsed as JSON and
								// its RESON field is shown. A non-JSON body or a missing field is
								// caught and only printed, so no toast appears.
								JSONObject rep = new JSONObject(new String(
										rawData));

								showToast(rep.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 搜索商品
	 */
	protected void getSearchList() {
		// Text is trimmed before the empty check, so a query of only spaces is rejected with the
		// toast below and no request is made.
		String keyStr = etSearch.getText().toString().trim();

		if (Utils.isEmpty(keyStr)) {
			showToast("请输入搜索关键字");
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("KEY", keyStr);
		// PROP is put even when prop is null, since HashMap accepts null values.
		map.put("PROP", prop);

		AsynHttpRequest.httpPost(pd, this,
				"https://api.shop.example/jsy/api/v2/user/searchGoods.htm", map,
				GetHomeGoodsListResponse.class,
				new JsonHttpRepSuccessListener<GetHomeGoodsListResponse>() {

					@Override
					public void onRequsetSuccess(
							GetHomeGoodsListResponse obj, String descript) {
						try {
							if (list != null)
								list.clear();

							list.addAll(obj.rows);
							// Views switch only when rows came back. On an empty result the grid
							// stays visible while the hidden list is still cleared and notified.
							if (list.size() > 0) {
								gridView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}

							adapterListGoods.notifyDataSetChanged();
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
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						// 返回错误Msg
						if (rawData != null) {
							try {
								JSONObject rep = new JSONObject(new String(
										rawData));

								showToast(rep.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 查询分类下的商品
	 * 
	 * @param cid 分类ID
	 */
	public void getGoodsList(String cid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		// Always page 1 with 20 per page; this screen never asks for later pages.
		map.put("CURRENTPAGE", String.valueOf(1));
		map.put("PERNUM", "20");
		map.put("PROP", prop);
		map.put("CID", cid);
		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/showGoodsList.htm", map,
				GetHomeGoodsListResponse.class, new JsonHttpRepSuccessListener<GetHomeGoodsListResponse>() {

					@Override
					public void onRequsetSuccess(GetHomeGoodsListResponse obj, String descript) {
						try {
							if (list != null)
								list.clear();

							list.addAll(obj.rows);
							// On an empty result this method shows a not-found toast, where
							// getSearchList stays silent.
							if (list.size() > 0) {
								gridView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);

								adapterListGoods.notifyDataSetChanged();
							} else {
								showToast("对不起，没有找到您想要的数据");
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
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						if (rawData != null) {
							try {
								JSONObject rep = new JSONObject(new String(rawData));

								showToast(rep.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				});
	}
}
