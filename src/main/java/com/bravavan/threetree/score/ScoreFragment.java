/*
 * Shows the user's points summary and works as a menu into the points screens. The layout is
 * inflated once and cached in view. getScores runs on every resume and each time the fragment is
 * shown again. It posts the token and user id and writes total, still-frozen and available points
 * into three text views. onClick maps each menu entry to the screen it opens, passing prop 1 to
 * the points mall and to the one-time order screen.
 */
package com.bravavan.threetree.score;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavan.threetree.BaseFragment;
import com.bravavan.threetree.R;
import com.bravavan.threetree.mine.MarketOrderActivity;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetScoresResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 积分首页
 */
@SuppressLint("InflateParams")
public class ScoreFragment extends BaseFragment {

	/**
	 * Kept across onCreateView calls, so later calls return the same view and the text views and
	 * click listeners bound in findViewsInit stay in place.
	 */
	private View view;
	private TextView tvAll, tvFrize, tvUse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			// Inflated without a parent, which is what the lint suppression on the class covers.
			// The fragment manager attaches the returned view to the container.
			view = inflater.inflate(R.layout.activity_score, null);
			findViewsInit(view);
		}
		return view;
	}

	private void findViewsInit(View view) {
		setTitles(view, "积分");
		// Made invisible rather than gone, so the back arrow still takes its space and the title
		// keeps its position.
		view.findViewById(R.id.iv_view_title_back).setVisibility(View.INVISIBLE);
		tvAll = (TextView) view.findViewById(R.id.tv_score_all);
		tvFrize = (TextView) view.findViewById(R.id.tv_score_frize);
		tvUse = (TextView) view.findViewById(R.id.tv_score_use);

		view.findViewById(R.id.tv_score_order).setOnClickListener(ScoreFragment.this);// 兑换订单
		view.findViewById(R.id.tv_score_details).setOnClickListener(ScoreFragment.this);// 可用积分明细
		view.findViewById(R.id.tv_score_friend).setOnClickListener(ScoreFragment.this);// 好友列表
		view.findViewById(R.id.tv_score_invate).setOnClickListener(ScoreFragment.this);// 邀请好友
		view.findViewById(R.id.tv_score_unlock).setOnClickListener(ScoreFragment.this);// 积分解锁明细
		view.findViewById(R.id.iv_score_market).setOnClickListener(ScoreFragment.this);// 积分商城
		view.findViewById(R.id.tv_score_once_order).setOnClickListener(ScoreFragment.this);// 一次性积分订单
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing or hiding a fragment inside a running activity does not call onResume, so
		// becoming visible needs its own request. Hidden fragments are not refreshed.
		if (!hidden) {
			getScores();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getScores();
	}

	protected void getScores() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		AsynHttpRequest.httpPost(pd, activity, "https://api.shop.example/jsy/api/v1/user/getIntegral.htm", map,
				GetScoresResponse.class,
				new JsonHttpRepSuccessListener<GetScoresResponse>() {
					@Override
					public void onRequsetSuccess(GetScoresResponse obj, String descript) {
						try {
							// Each view gets a grey label, a line break, then the value in blue as
							// formatted by Utils.formatDouble2. An exception partway through is
							// only logged, so views already set keep their new text and the rest
							// keep the old.
							tvAll.setText(Html.fromHtml("<font color=\"#333333\">总赚取积分</font><br>"
									+ "<font color=\"#0079eb\">" + Utils.formatDouble2(obj.totalintegral) + "</font>"));
							tvFrize.setText(Html.fromHtml("<font color=\"#333333\">未解冻积分</font><br>"
									+ "<font color=\"#0079eb\">" + Utils.formatDouble2(obj.unfreeze) + "</font>"));
							tvUse.setText(Html.fromHtml("<font color=\"#333333\">可用积分</font><br>"
									+ "<font color=\"#0079eb\">"
									+ Utils.formatDouble2(obj.current_integral) + "</font>"));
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
		case R.id.tv_score_order:// 兑换订单
			startActivity(new Intent(activity, OrderListActivity.class));
			break;
		case R.id.tv_score_details:// 可用积分明细
			startActivity(new Intent(activity, OrderDetailsListActivity.class));
			break;
		case R.id.tv_score_friend:// 好友列表
			startActivity(new Intent(activity, FriendListActivity.class));
			break;
		case R.id.tv_score_invate:// 邀请好友
			startActivity(new Intent(activity, InvateActivity.class));
			break;
		case R.id.iv_score_market:// 积分商城
			// prop 1 picks the one-time points mall in ScoreMarketActivity, whose title array is
			// indexed by this value.
			startActivity(new Intent(activity, ScoreMarketActivity.class).putExtra("prop", 1));
			break;
		case R.id.tv_score_unlock:// 积分解锁明细
			startActivity(new Intent(activity, UnlockDetailsListActivity.class));
			break;
		case R.id.tv_score_once_order://一次性积分订单
			startActivity(new Intent(activity, MarketOrderActivity.class).putExtra("prop", 1));
			break;
		default:
			break;
		}
	}
}
