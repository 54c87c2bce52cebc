/*
 * Shows the user's friends page by page, split into two kinds chosen with a radio group, plus a
 * line giving the total count for the current kind. Each request sends the stored token and user
 * id, the page number and friendType. The radio handler and pull-to-refresh reset the page to 1,
 * and load-more advances it. Page 1 replaces the rows and later pages append, while failures roll
 * the page back and show a count of 0.
 */
package com.bravavan.threetree.score;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterFriend;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetFriendListResponse;
import com.bravavan.threetree.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的好友
 */
public class FriendListActivity extends BaseActivity implements XListView.IXListViewListener,
		RadioGroup.OnCheckedChangeListener {

	private XListView xListView;
	private int begin = 1; // 当前页

	private List<GetFriendListResponse.Friend> list;
	private AdapterFriend adapterFriend;
	private TextView tvTotal;

	/**
	 * Sent as TYPE and also picks the label word in tvTotal; only "0" and "1" are ever assigned.
	 */
	private String friendType = "0"; // 0 邻家 1 社区

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_friend_list);
		findViewsInit();

		getFrinedList();
	}

	/**
	 * 初始化控件
	 */
	private void findViewsInit() {
		setStatusBarHeight();

		xListView = (XListView) findViewById(R.id.xlv_friend_list);
		list = new ArrayList<GetFriendListResponse.Friend>();
		adapterFriend = new AdapterFriend(this, list);
		xListView.setAdapter(adapterFriend);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_friend);
		radioGroup.setOnCheckedChangeListener(this);

		tvTotal = (TextView) findViewById(R.id.tv_friend_total);
	}

	/**
	 * 获取好友列表
	 */
	protected void getFrinedList() {
		Map<String, String> params = new HashMap<String, String>();
		// The credentials are read from nationalSave again on every request.
		params.put("TOKEN", nationalSave.getToken());
		params.put("UID", nationalSave.getUserId());

		params.put("CURRENTPAGE", String.valueOf(begin));
		params.put("PERNUM", "20");
		params.put("TYPE", friendType);

		AsynHttpRequest.httpPost(pd, this, "https://api.mall.example/jsy/api/v1/user/myFriends.htm", params,
				GetFriendListResponse.class, new JsonHttpRepSuccessListener<GetFriendListResponse>() {

					@Override
					public void onRequsetSuccess(GetFriendListResponse obj, String descript) {
						try {
							if (begin == 1)
								list.clear();

							// A null response still writes the label, with 0, so the count matches
							// the emptied list.
							if (obj == null) {
								tvTotal.setText("您的" + ("0".equals(friendType) ? "邻家" : "社区") + "好友数量为：0人");
								onLoad(false, 0, xListView);
							} else {
								// The total comes from the server rather than list.size(), so it
								// covers all pages, not only the loaded ones.
								tvTotal.setText("您的" + ("0".equals(friendType) ? "邻家" : "社区") + "好友数量为："
										+ obj.total + "人");

								// onLoad is given the size of this page only, not the running
								// total.
								onLoad(true, obj.rows.size(), xListView);
								list.addAll(obj.rows);
							}

							adapterFriend.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int statusCode, String descript) {
						// Roll back the page so a failed load-more requests the same page next
						// time.
						if (begin > 1) begin--;
						tvTotal.setText("您的" + ("0".equals(friendType) ? "邻家" : "社区") + "好友数量为："
								+ 0 + "人");
						onLoad(false, 0, xListView);
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean noNetWork, int statusCode, byte[] rawData,
							Map<String, String> headers) {
						if (begin > 1) begin--;
						tvTotal.setText("您的" + ("0".equals(friendType) ? "邻家" : "社区") + "好友数量为："
								+ 0 + "人");
						onLoad(false, 0, xListView);
						if (rawData != null) {
							try {
								String result = new String(rawData);
								JSONObject object = new JSONObject(result);
								showToast(object.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		Const.isFresh = true;
		begin = 1;
		getFrinedList();
	}

	@Override
	public void onLoadMore() {
		Const.isFresh = true;
		begin++;
		getFrinedList();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Cleared before the type changes so rows of the old kind don't stay on screen while the
		// new page loads.
		list.clear();
		adapterFriend.notifyDataSetChanged();
		switch (checkedId) {
		case R.id.rb_friend_nearly:
			friendType = "0";
			break;
		case R.id.rb_friend_floor:
			friendType = "1";
			break;
		// An unknown id keeps the current type but still reloads from page 1.
		default:
			break;
		}
		begin = 1;

		getFrinedList();
	}

}
