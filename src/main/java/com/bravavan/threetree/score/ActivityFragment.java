/*
 * Inflates its layout once and keeps it in view, so later onCreateView calls return the same view
 * without rebinding. The back icon is hidden, and each of the two image buttons opens one activity
 * through onClick.
 */
package com.bravavan.threetree.score;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravavan.threetree.BaseFragment;
import com.bravavan.threetree.R;

/**
 * 活动：交易区、我的奖品
 */
@SuppressLint("InflateParams")
public class ActivityFragment extends BaseFragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.activity_activity, null);
			findViewsInit(view);
		}
		return view;
	}

	private void findViewsInit(View view) {
		setTitles(view, "活动");
		// INVISIBLE keeps the back icon's space in the title bar, so the title layout does not
		// shift.
		view.findViewById(R.id.iv_view_title_back).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.iv_activity_deal).setOnClickListener(this);// 交易区
		view.findViewById(R.id.iv_activity_reward).setOnClickListener(this);// 我的奖品
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_deal:
			startActivity(new Intent(activity, DealListActivity.class));
			break;
		case R.id.iv_activity_reward:
			startActivity(new Intent(activity, MyRewardActivity.class));
			break;
		}
	}
}
