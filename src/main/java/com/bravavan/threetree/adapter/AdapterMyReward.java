/*
 * Binds MyReward records into rows of prize name, award time and prize number, with a label placed
 * before the time and the number. A null list counts as empty, and rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.MyRewardListResponse.MyReward;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterMyReward extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyReward> list;

	public AdapterMyReward(Context context, List<MyReward> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public MyReward getItem(int pos) {
		return list == null ? null : list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup vg) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_my_reward, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) view
					.findViewById(R.id.tv_adapter_my_reward_name);
			holder.tvTime = (TextView) view
					.findViewById(R.id.tv_adapter_my_reward_time);
			holder.tvCode = (TextView) view
					.findViewById(R.id.tv_adapter_my_reward_code);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null) {
			MyReward bean = getItem(pos);
			holder.tvName.setText(bean.prizename);
			// addtime passes through Utils.initTime with a seconds pattern before the award-time
			// label is put in front of it.
			holder.tvTime.setText("获奖时间：" + Utils.initTime(bean.addtime, "yyyy-MM-dd HH:mm:ss"));
			// prid is joined by string concatenation, so a null prid would show as the text null
			// after the label.
			holder.tvCode.setText("奖品编号：" + bean.prid);
		}

		return view;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvCode;
	}
}
