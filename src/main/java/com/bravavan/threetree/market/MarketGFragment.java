/*
 * Shows goods in a pull-to-refresh grid and loads them page by page from one of three endpoints,
 * chosen from the fragment arguments: a store's goods when sid is set, a keyword search when key
 * is set, and otherwise a general list filtered by prop and an optional cid or type. First view
 * creation, becoming visible again, pull-down and pull-up all make this same
 * sid-then-key-then-general choice, after adjusting the shared begin page counter. The response
 * callbacks clear the backing list on page 1, append on later pages, then notify the matching
 * adapter. Tapping an item opens DetailsActivity with prop and the item id.
 */
package com.bravavan.threetree.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bravavan.threetree.BaseFragment;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterHomeGoods;
import com.bravavan.threetree.adapter.AdapterStoreGoods;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetHomeGoodsListResponse;
import com.bravavan.threetree.response.GetStoreGoodsListResponse;
import com.bravavan.threetree.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MarketGFragment extends BaseFragment implements AdapterView.OnItemClickListener 
{
	/**
	 * Inflated root kept across onCreateView calls, so views are built and the first request is
	 * sent only once.
	 */
	private View view;
	private PullToRefreshGridView gridView;
	/**
	 * Shared by general-list and search results, since both responses carry HomeGoods rows and
	 * both feed adapterHomeGoods.
	 */
	private List<GetHomeGoodsListResponse.HomeGoods> list;
	private AdapterHomeGoods adapterHomeGoods;
	/**
	 * Store-goods rows, used only when sid is non-empty.
	 */
	private List<GetStoreGoodsListResponse.StoreGoods> listSG;
	private AdapterStoreGoods adapterStoreGoods;
	/**
	 * 1-based page number sent as CURRENTPAGE; pull-down resets it to 1, pull-up adds 1, and a
	 * failed paged request takes it back by one, e.g. 2 becomes 3 on pull-up, returns to 2 if that
	 * call fails, so the next pull-up asks for page 3 again.
	 */
	int begin = 1;
	/**
	 * These are filled from the arguments in findViewsInit, except type, which is not read there;
	 * sid takes precedence over key when choosing the endpoint.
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
		// Only the first call inflates and loads; later calls return the cached view without
		// refetching.
		if (view == null)
		{
			view = inflater.inflate(R.layout.activity_market_g, null);
			// Must run before the branch below, because it reads sid and key from the arguments;
			// before that they are still unset.
			findViewsInit(view);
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
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) 
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			// Showing the fragment again restarts at page 1, so the callbacks replace the old rows
			// instead of appending to them.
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
		
		gridView = (PullToRefreshGridView) view.findViewById(R.id.gv_market_goods);
		initIndicator();
		list = new ArrayList<GetHomeGoodsListResponse.HomeGoods>();
		adapterHomeGoods  = new AdapterHomeGoods(activity, list);
		listSG = new ArrayList<GetStoreGoodsListResponse.StoreGoods>();
		adapterStoreGoods = new AdapterStoreGoods(activity, listSG);
		// Adapter choice depends only on sid and must match the cast in onItemClick; search and
		// general results share adapterHomeGoods.
		if (Utils.isEmpty(sid))
		{
			gridView.setAdapter(adapterHomeGoods);
		}
		else
		{
			gridView.setAdapter(adapterStoreGoods);			
		}
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() 
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) 
			{
				Const.isFresh=true;
				// Pull-down always reloads page 1, after setting the shared static Const.isFresh
				// flag.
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
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) 
			{
				Const.isFresh=true;
				// Pull-up asks for the next page; in search mode getSearchList resets begin to 1,
				// so a search is never paged.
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
		});
		
	}
	
	private void initIndicator() 
	{
		// The boolean pair selects the header (start) labels here and the footer (end) labels
		// below, so pull-down and pull-up show different text.
		ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时显示的文本
		startLabels.setRefreshingLabel("正在加载...");// 刷新时显示的文本
		startLabels.setReleaseLabel("松开刷新数据");// 准备刷新时显示的文字
		ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("查看更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开载入更多");// 上拉达到一定距离时，显示的提示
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
		// PROP is added unconditionally, while CID and TYPE are added only when non-empty.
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
					// On page 1 the old rows are dropped so the result replaces them; later pages
					// are appended.
					if (begin == 1)
					{
						list.clear();
					}
					// The refresh indicator is stopped before the rows are added, so it ends even
					// when addAll throws and the catch only logs.
					gridView.onRefreshComplete();
					list.addAll(obj.rows);
					adapterHomeGoods.notifyDataSetChanged();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(int status, String descript) 
			{
				// Undoes the pull-up increment so the same page is requested next time; begin
				// never drops below 1.
				if (begin > 1) begin--;
				gridView.onRefreshComplete();
				showToast(descript);
			}

		}, new JsonHttpRepFailListener() 
		{
			@Override
            public void onError(boolean isNoNet, int httpStatusCode,
                    byte[] rawData, Map<String, String> httpHeaders) 
			{
				if (begin > 1) begin--;
				gridView.onRefreshComplete();
				// The error body is parsed as JSON and its RESON field is shown; if parsing fails
				// or the field is missing, only a stack trace is logged and no toast appears.
				if (null != rawData)
				{
					try 
					{
						// new String decodes the bytes with the platform default charset.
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
		// Store listing sends SID and paging, without PROP, CID or TYPE.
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
							gridView.onRefreshComplete();
							// Store responses carry their rows in data rather than rows.
							listSG.addAll(obj.data);
							adapterStoreGoods.notifyDataSetChanged();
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
						gridView.onRefreshComplete();
						showToast(descript);
					}

				}, new JsonHttpRepFailListener() 
		{

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) 
					{
						if (begin > 1) begin--;
						gridView.onRefreshComplete();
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
		// Forces page 1, so every search call, including one from pull-up, replaces the list with
		// the first result set.
		begin = 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN",nationalSave.getToken());
		map.put("UID",nationalSave.getUserId());
		// Search requests carry no CURRENTPAGE or PERNUM parameters.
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
							gridView.onRefreshComplete();
							list.addAll(obj.rows);
							adapterHomeGoods.notifyDataSetChanged();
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
						gridView.onRefreshComplete();
						showToast(descript);
					}

				}, new JsonHttpRepFailListener() 
		{
					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders)
					{
						gridView.onRefreshComplete();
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
		// Both branches pass prop and the row id as gid to DetailsActivity and differ only in the
		// analytics event and the cast; sid must not change after findViewsInit, or the cast no
		// longer matches the adapter.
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
}
