/*
 * Builds the mall tab. It shows the user's voucher and points balances, a cart-count badge, and
 * buttons that lead to order, voucher and points screens. The view is inflated once and cached.
 * Each time the fragment resumes or becomes visible again, it fires three independent requests:
 * getQuans fills the voucher labels, getScores fills the points labels, and checkCarNum sets the
 * cart badge. Responses can arrive in any order, and each one updates only its own views. onClick
 * logs an analytics event for most buttons and starts the matching activity, passing a prop extra
 * of 1 or 2 to screens that take one.
 */
package com.bravavan.threetree.leagues;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.threetree.BaseFragment;
import com.bravavan.threetree.R;
import com.bravavan.threetree.market.CarActivity;
import com.bravavan.threetree.market.SearchActivity;
import com.bravavan.threetree.mine.MarketOrderActivity;
import com.bravavan.threetree.mine.QuanDetailsListActivity;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetCarListResponse;
import com.bravavan.threetree.response.GetScoresResponse;
import com.bravavan.threetree.score.FriendListActivity;
import com.bravavan.threetree.score.InvateActivity;
import com.bravavan.threetree.score.OrderDetailsListActivity;
import com.bravavan.threetree.score.OrderListActivity;
import com.bravavan.threetree.score.ScoreMarketActivity;
import com.bravavan.threetree.score.UnlockDetailsListActivity;
import com.bravavan.threetree.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 异界联盟商城
 */
@SuppressLint("InflateParams")
public class LeaguesFragment extends BaseFragment {

	/**
	 * Root view kept across onCreateView calls, so the layout and its listeners are set up only
	 * once per fragment instance.
	 */
	private View view;
	private ImageView ivSearch;
	private TextView tvCarNum;
	private TextView tvAll;
	private TextView tvFrize;
	private TextView tvUse;
	private TextView tvAllScore;
	private TextView tvFrizeScore;
	private TextView tvUseScore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_* attributes from the XML are not
		// applied; the InflateParams lint check is suppressed at class level for this.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_leagues, null);
			findViewsInit(view);
		}
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hide/show transactions do not call onResume, so the three refreshes also run here
		// whenever the fragment becomes visible again.
		if (!hidden) {
			getQuans();
			checkCarNum();
			getScores();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This method and onHiddenChanged can both fire and send duplicate requests; each handler
		// overwrites its labels, so a repeated response ends with the same text.
		getQuans();
		checkCarNum();
		getScores();
	}

	private void findViewsInit(View view) {
		setTitles(view, "异界联盟商城");
		// The title bar's back-button view is reused as the search button: its icon is replaced,
		// and its clicks reach the iv_view_title_back case in onClick.
		ivSearch = (ImageView) view.findViewById(R.id.iv_view_title_back);
		ivSearch.setImageResource(R.drawable.mall_search_2x);
		ivSearch.setOnClickListener(this);
		setRightIcon(view, R.drawable.mall_car_2x);
		// Badge showing the cart's item total; checkCarNum hides it when the cart is empty.
		tvCarNum = (TextView) view.findViewById(R.id.tv_view_title_menu_num);
		tvAll = (TextView) view.findViewById(R.id.tv_leagues_all);
		tvFrize = (TextView) view.findViewById(R.id.tv_leagues_frize);
		tvUse = (TextView) view.findViewById(R.id.tv_leagues_use);
		view.findViewById(R.id.tv_leagues_order).setOnClickListener(this);
		view.findViewById(R.id.tv_leagues_progress).setOnClickListener(this);
		view.findViewById(R.id.tv_leagues_details).setOnClickListener(this);
		view.findViewById(R.id.tv_leagues_quan).setOnClickListener(this);
		tvAllScore = (TextView) view.findViewById(R.id.tv_score_all);
		tvFrizeScore = (TextView) view.findViewById(R.id.tv_score_frize);
		tvUseScore = (TextView) view.findViewById(R.id.tv_score_use);
		view.findViewById(R.id.tv_score_order).setOnClickListener(this);
		view.findViewById(R.id.tv_score_details).setOnClickListener(this);
		view.findViewById(R.id.tv_score_friend).setOnClickListener(this);
		view.findViewById(R.id.tv_score_invate).setOnClickListener(this);
		view.findViewById(R.id.tv_score_unlock).setOnClickListener(this);
		view.findViewById(R.id.iv_score_market).setOnClickListener(this);
		view.findViewById(R.id.tv_score_once_order).setOnClickListener(this);
		view.findViewById(R.id.tv_score_love_tip).setOnClickListener(this);
	}

	/**
	 * 总数
	 */
	private String getTotalNum(List<GetCarListResponse.Car> list) {
		// Sums goods_num over all rows rather than counting rows: rows with 2 and 3 give "5", and
		// an empty list gives "0".
		int num = 0;
		for (int i = 0; i < list.size(); i++) {
			GetCarListResponse.Car bean = list.get(i);
			num += bean.goods_num;
		}
		return String.valueOf(num);
	}

	/**
	 * 检查购物车里的东西
	 */
	protected void checkCarNum() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		// Requests a single page of up to 1000 rows, so the badge counts only items in those rows;
		// PROP 2 matches the prop value this fragment passes to the cart and search screens.
		map.put("CURRENTPAGE", "1");
		map.put("PERNUM", "1000");
		map.put("PROP", "2");
		AsynHttpRequest.httpPost(pd, activity, "https://api.mall.example/jsy/api/v2/user/queryCartList.htm", map, GetCarListResponse.class, new JsonHttpRepSuccessListener<GetCarListResponse>() {
			@Override
			public void onRequsetSuccess(GetCarListResponse obj, String descript) {
				try {
					// A null response, an empty row list or any exception while reading the rows
					// hides the badge and resets its text to 0.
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

			// Server and network failures are ignored here, leaving the badge as it was after the
			// last successful check.
			@Override
			public void onRequestFail(int statusCode, String descript) {
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
			}
		});
	}

	/**
	 * 获取券数量
	 */
	protected void getQuans() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		// The voucher reply is parsed with the same GetScoresResponse type as the points reply;
		// only totalVouchers, unfreeze and freeze are read from it.
		AsynHttpRequest.httpPost(pd, activity, "https://api.mall.example/jsy/api/v2/user/getVouchers.htm", map, GetScoresResponse.class, new JsonHttpRepSuccessListener<GetScoresResponse>() {
			@Override
			public void onRequsetSuccess(GetScoresResponse obj, String descript) {
				try {
					// Each label is two lines of HTML: a caption in one color, a line break, then
					// the amount formatted by Utils.formatDouble2 in another color. A null
					// response throws inside the try and leaves all three labels unchanged.
					tvAll.setText(Html.fromHtml("<font color=\"#333333\">总赚取券</font><br><font color=\"#0079eb\">" + Utils.formatDouble2(obj.totalVouchers) + "</font>"));
					tvFrize.setText(Html.fromHtml("<font color=\"#333333\">未解冻券</font><br><font color=\"#0079eb\">" + Utils.formatDouble2(obj.unfreeze) + "</font>"));
					tvUse.setText(Html.fromHtml("<font color=\"#333333\">可用券</font><br><font color=\"#0079eb\">" + Utils.formatDouble2(obj.freeze) + "</font>"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(int statusCode, String descript) {
				// A server-side failure shows its description, whereas checkCarNum stays silent on
				// failure.
				showToast(descript);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
				// A toast appears only when the body is non-null and parses as JSON with a RESON
				// field; otherwise the error is only printed or ignored.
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
	 * 获取积分数量
	 */
	protected void getScores() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		// Points come from the v1 endpoint, while vouchers and the cart use v2.
		AsynHttpRequest.httpPost(pd, activity, "https://api.mall.example/jsy/api/v1/user/getIntegral.htm", map, GetScoresResponse.class, new JsonHttpRepSuccessListener<GetScoresResponse>() {
			@Override
			public void onRequsetSuccess(GetScoresResponse obj, String descript) {
				try {
					tvAllScore.setText(Html.fromHtml("<font color=\"#333333\">总赚取积分</font><br><font color=\"#0079eb\">" + Utils.formatDouble2(obj.totalintegral) + "</font>"));
					tvFrizeScore.setText(Html.fromHtml("<font color=\"#333333\">未解冻积分</font><br><font color=\"#0079eb\">" + Utils.formatDouble2(obj.unfreeze) + "</font>"));
					// Available points are read from current_integral; the unfrozen line reads
					// unfreeze, the same field name the voucher reply uses.
					tvUseScore.setText(Html.fromHtml("<font color=\"#333333\">可用积分</font><br><font color=\"#0079eb\">" + Utils.formatDouble2(obj.current_integral) + "</font>"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(int statusCode, String descript) {
				showToast(descript);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Cases match view ids; any other clicked view falls to default and gets only the
		// BaseFragment handling above.
		switch (v.getId()) {
		case R.id.iv_view_title_back:
			MobclickAgent.onEvent(activity, "click_search_goods");
			// prop is put as the String "2" for search and cart but as an int for the order and
			// score-market screens. Receivers must read the matching type, because getStringExtra
			// and getIntExtra do not convert between the two.
			startActivity(new Intent(activity, SearchActivity.class).putExtra("prop", "2"));
			break;
		case R.id.tv_leagues_order:
			startActivity(new Intent(activity, MarketOrderActivity.class).putExtra("prop", 2));
			break;
		case R.id.tv_leagues_progress:
			MobclickAgent.onEvent(activity, "click_quan_progress");
			startActivity(new Intent(activity, FanQuanProgressActivity.class));
			break;
		case R.id.tv_leagues_details:
			MobclickAgent.onEvent(activity, "click_quan_detail");
			startActivity(new Intent(activity, FanQuanDetailsActivity.class));
			break;
		case R.id.tv_leagues_quan:
			MobclickAgent.onEvent(activity, "click_quan_use_detail");
			startActivity(new Intent(activity, QuanDetailsListActivity.class));
			break;
		case R.id.tv_score_love_tip:
			// Logs the rule tap only; no screen is opened.
			MobclickAgent.onEvent(activity, "click_quan_rule");
			break;
		case R.id.iv_score_market:
			MobclickAgent.onEvent(activity, "click_score_single");
			startActivity(new Intent(activity, ScoreMarketActivity.class).putExtra("prop", 1));
			break;
		case R.id.tv_score_order:
			MobclickAgent.onEvent(activity, "click_score_order");
			startActivity(new Intent(activity, OrderListActivity.class));
			break;
		case R.id.tv_score_once_order:
			MobclickAgent.onEvent(activity, "click_score_single_order");
			startActivity(new Intent(activity, MarketOrderActivity.class).putExtra("prop", 1));
			break;
		case R.id.tv_score_details:
			MobclickAgent.onEvent(activity, "click_score_detail");
			startActivity(new Intent(activity, OrderDetailsListActivity.class));
			break;
		case R.id.tv_score_friend:
			MobclickAgent.onEvent(activity, "click_my_friends");
			startActivity(new Intent(activity, FriendListActivity.class));
			break;
		case R.id.tv_score_invate:
			MobclickAgent.onEvent(activity, "click_invite_friends");
			startActivity(new Intent(activity, InvateActivity.class));
			break;
		case R.id.tv_score_unlock:
			MobclickAgent.onEvent(activity, "click_deblocking_detail");
			startActivity(new Intent(activity, UnlockDetailsListActivity.class));
			break;
		// A click on the title-bar frame layout logs an event and opens the cart with the String
		// prop "2".
		case R.id.flayout_view_title:
			MobclickAgent.onEvent(activity, "click_goods_to_car");
			startActivity(new Intent(activity, CarActivity.class).putExtra("prop", "2"));
			break;
		default:
			break;
		}
	}
}
