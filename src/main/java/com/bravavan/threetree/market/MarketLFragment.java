/*
 * Shows goods in an XListView and loads pages from one of three endpoints, chosen from the
 * fragment arguments: store goods when sid is set, search results when key is set, and otherwise
 * the general list filtered by prop and an optional cid or type. Requests start only from
 * onHiddenChanged, onRefresh and onLoadMore; onRefresh resets the begin page counter and
 * onLoadMore advances it. Each success callback clears the backing list on page 1, appends on
 * later pages, passes whether rows arrived and how many to onLoad, then notifies the adapter.
 * Tapping a row opens DetailsActivity with prop and the row id.
 */
package com.bravavan.threetree.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bravavan.threetree.BaseFragment;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterListGoods;
import com.bravavan.threetree.adapter.AdapterListStoreGoods;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetHomeGoodsListResponse;
import com.bravavan.threetree.response.GetStoreGoodsListResponse;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MarketLFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener 
{
	/**
	 * Inflated root kept so views are built only once.
	 */
	private View view;
	private XListView listView;
	/**
	 * Holds general-list and search rows, both read by adapterListGoods; listSG below is used only
	 * in store mode.
	 */
	private List<GetHomeGoodsListResponse.HomeGoods> list;
	private AdapterListGoods adapterListGoods;
	private List<GetStoreGoodsListResponse.StoreGoods> listSG;
	private AdapterListStoreGoods adapterListStoreGoods; 
	/**
	 * 1-based page sent as CURRENTPAGE; onLoadMore at page 4 requests page 5, and if that request
	 * fails the handlers set it back to 4.
	 */
	int begin = 1;
	/**
	 * Filled from the arguments in findViewsInit, except type, which is not read there; sid wins
	 * over key when choosing the endpoint.
	 */
	public String cid;
	public String type; 
	public String prop;
	public String sid;
	public String key;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// No request is sent here; the first load comes from onHiddenChanged(false) or a refresh.
		if (view == null)
		{
			view = inflater.inflate(R.layout.activity_market_l, null);
			findViewsInit(view);
		}
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) 
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			// Becoming visible always reloads from page 1, which makes the callbacks replace the
			// old rows.
			begin = 1;
			if (!Utils.isEmpty(sid))
			{
				getStoreGoodsList();
			}
			else if (!Utils.isEmpty(key))
			{
				getSearchList();
			}
			else
			{
				getGoodsList();
			}
		}
	}

	private void findViewsInit(View view) 
	{
		// getArguments() must be non-null here, or these calls throw.
		prop = getArguments().getString("prop");
		sid = getArguments().getString("sid");
		cid = getArguments().getString("cid");	
		key = getArguments().getString("key");
		listView = (XListView) view.findViewById(R.id.lv_market_goods);
		list = new ArrayList<GetHomeGoodsListResponse.HomeGoods>();
		adapterListGoods  = new AdapterListGoods(activity, list);
		listSG = new ArrayList<GetStoreGoodsListResponse.StoreGoods>();
		adapterListStoreGoods = new AdapterListStoreGoods(activity, listSG);
		// Adapter choice depends only on sid and must agree with the cast in onItemClick.
		if (Utils.isEmpty(sid))
		{
			listView.setAdapter(adapterListGoods);
		}
		else
		{
			listView.setAdapter(adapterListStoreGoods);			
		}
		listView.setXListViewListener(this);
		// Pull-to-refresh starts enabled and load-more starts disabled; the listener set above
		// receives onRefresh and onLoadMore.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * 商品列表接口
	 */
	public void getGoodsList()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN",nationalSave.getToken());
		map.put("UID",nationalSave.getUserId());
		map.put("CURRENTPAGE", String.valueOf(begin));
		// Page size is fixed at 20 rows per request.
		map.put("PERNUM", "20");
		// PROP is always added, while CID and TYPE are added only when non-empty.
		map.put("PROP", prop);
		if (!Utils.isEmpty(cid))
		{
			map.put("CID", cid);
		}
		if (!Utils.isEmpty(type))
		{
			map.put("TYPE", type);
		}
		
		AsynHttpRequest.httpPost(pd, activity, "https://api.market.example/jsy/api/v2/user/showGoodsList.htm", map,
				GetHomeGoodsListResponse.class, new JsonHttpRepSuccessListener<GetHomeGoodsListResponse>() 
		{

			@Override
			public void onRequsetSuccess(GetHomeGoodsListResponse obj,String descript) 
			{
				try 
				{
					// Page 1 replaces the old rows; later pages append.
					if (begin == 1)
					{
						list.clear();
					}
					// A null rows field is reported to onLoad as false with zero rows and skips
					// addAll; otherwise onLoad gets true and the row count, e.g. 20 for a full
					// page, before the rows are appended.
					if (obj.rows == null)
					{
						onLoad(false, 0 ,listView);
					}
					else
					{
						onLoad(true, obj.rows.size(),listView);
						list.addAll(obj.rows);
					}
					
					adapterListGoods.notifyDataSetChanged();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(int status, String descript) 
			{
				// Undoes the onLoadMore increment so the same page is retried; begin never drops
				// below 1.
				if (begin > 1) begin--;
				onLoad(false, 0 ,listView);
				showToast(descript);
			}

		}, new JsonHttpRepFailListener() 
		{
			@Override
            public void onError(boolean isNoNet, int httpStatusCode,
                    byte[] rawData, Map<String, String> httpHeaders) 
			{
				if (begin > 1) begin--;
				onLoad(false, 0 ,listView);
				// The error body is read as JSON and its RESON field is shown; if parsing fails or
				// the field is missing, only a stack trace is logged.
				if (null != rawData)
				{
					try 
					{
						JSONObject response = new JSONObject(new String(rawData));
						showToast(response.getString("RESON"));
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}	
				}
            }
		});
	}
	
	
	/**
	 * 小店首页接口
	 */
	protected void getStoreGoodsList() 
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN",nationalSave.getToken());
		map.put("UID",nationalSave.getUserId());
		// Store mode sends SID and paging, without PROP, CID or TYPE.
		map.put("SID",  sid);
		map.put("CURRENTPAGE", String.valueOf(begin));
		map.put("PERNUM", "20");
		AsynHttpRequest.httpPost(pd, activity, "https://api.market.example/jsy/api/v3/user/queryStoresGoodsList.htm",
				map, GetStoreGoodsListResponse.class,
				new JsonHttpRepSuccessListener<GetStoreGoodsListResponse>() 
		{
					@Override
					public void onRequsetSuccess(
							GetStoreGoodsListResponse obj, String descript)
					{
						try
						{
							if (begin == 1)
							{
								listSG.clear();
							}
							// Store responses carry their rows in data; a null value is reported
							// to onLoad as false with zero rows.
							if (obj.data == null)
							{
								onLoad(false, 0 ,listView);
							}
							else
							{
								onLoad(true, obj.data.size(),listView);
								listSG.addAll(obj.data);
							}
							adapterListStoreGoods.notifyDataSetChanged();
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) 
					{
						if (begin > 1) begin--;
						onLoad(false, 0 ,listView);
						showToast(descript);
					}

					
				}, new JsonHttpRepFailListener() 
		{

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) 
					{
						if (begin > 1) begin--;
						onLoad(false, 0 ,listView);
						if (null != rawData) 
						{
							try 
							{
								JSONObject response = new JSONObject(new String(
										rawData));
								showToast(response.getString("RESON"));
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					}
				});

	}
	/**
	 * 搜索接口
	 */
	protected void getSearchList() 
	{
		// Forces page 1, so every search call, including one from onLoadMore, replaces the list
		// with the first result set.
		begin = 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN",nationalSave.getToken());
		map.put("UID",nationalSave.getUserId());
		map.put("KEY",  key);
		map.put("PROP", prop);
		AsynHttpRequest.httpPost(pd, activity, "https://api.market.example/jsy/api/v2/user/searchGoods.htm",
				map, GetHomeGoodsListResponse.class,
				new JsonHttpRepSuccessListener<GetHomeGoodsListResponse>() 
		{
					@Override
					public void onRequsetSuccess(GetHomeGoodsListResponse obj,
							String descript) 
					{
						try 
						{
							if (begin == 1)
							{
								list.clear();							
							}
							if (obj.rows == null)
							{
								onLoad(false, 0 ,listView);
							}
							else
							{
								onLoad(true, obj.rows.size(),listView);
								list.addAll(obj.rows);
							}
							adapterListGoods.notifyDataSetChanged();
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) 
					{
						// There is no page rollback here, because getSearchList has already set
						// begin to 1.
						onLoad(false, 0 ,listView);
						showToast(descript);
					}

					
				}, new JsonHttpRepFailListener() 
		{
					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders)
					{
						onLoad(false, 0 ,listView);
						if (null != rawData) 
						{
							try 
							{
								JSONObject response = new JSONObject(
										new String(rawData));
								showToast(response.getString("RESON"));
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) 
	{
		// The cast must match the adapter chosen by sid in findViewsInit; both branches pass prop
		// and the row id as gid.
		if (!Utils.isEmpty(sid))
		{
			MobclickAgent.onEvent(activity, "click_home_shop_goods");
			GetStoreGoodsListResponse.StoreGoods goods = (GetStoreGoodsListResponse.StoreGoods) adapter.getItemAtPosition(position);
			startActivity(new Intent(activity, DetailsActivity.class).putExtra("prop", prop).putExtra("gid", goods.id));
		}
		else
		{
			MobclickAgent.onEvent(activity, "click_goods_detail");
			GetHomeGoodsListResponse.HomeGoods goods = (GetHomeGoodsListResponse.HomeGoods) adapter.getItemAtPosition(position);
			startActivity(new Intent(activity, DetailsActivity.class).putExtra("prop", prop).putExtra("gid", goods.id));		
		}
	}
	@Override
	public void onRefresh() 
	{
		// Sets the shared static Const.isFresh flag, then restarts from page 1.
		Const.isFresh=true;
		begin = 1;
		if (!Utils.isEmpty(sid))
		{
			getStoreGoodsList();
		}
		else if (!Utils.isEmpty(key))
		{
			getSearchList();
		}
		else
		{
			getGoodsList();
		}
	}

	@Override
	public void onLoadMore()
	{
		Const.isFresh=true;
		// Requests the next page; in search mode getSearchList resets begin to 1 again.
		begin++;
		if (!Utils.isEmpty(sid))
		{
			getStoreGoodsList();
		}
		else if (!Utils.isEmpty(key))
		{
			getSearchList();
		}
		else
		{
			getGoodsList();
		}
	}
}
