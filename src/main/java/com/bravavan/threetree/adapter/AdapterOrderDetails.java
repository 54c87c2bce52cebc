/*
 * Lists ScoreDetails records, each as an info line and a time line, with a null list reported as
 * empty and rows recycled through a ViewHolder in the view tag.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetScoreDetailsListResponse.ScoreDetails;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

/**
 * 积分明细、用券明细
 */
public class AdapterOrderDetails extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ScoreDetails> list;

	public AdapterOrderDetails(Context context, List<ScoreDetails> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ScoreDetails getItem(int pos) {
		return list == null ? null : list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup vg) {
		ViewHolder holder;
		// Only a fresh row is inflated; its two TextViews are then cached so that a recycled row
		// skips the lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_order_details, null);
			holder = new ViewHolder();
			holder.tvInfo = (TextView) view
					.findViewById(R.id.tv_adapter_order_details_info);
			holder.tvTime = (TextView) view
					.findViewById(R.id.tv_adapter_order_details_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null) {
			ScoreDetails bean = getItem(pos);
			// Joins content and the formatDouble2 rendering of value with a full-width colon; for
			// example, content Order and value 10 show as Order： followed by the formatted 10.
			holder.tvInfo.setText(bean.content + "：" + Utils.formatDouble2(bean.value));
			holder.tvTime.setText(Utils.initTime(bean.create_date, "yyyy-MM-dd HH:mm:ss"));
		}

		return view;
	}

	class ViewHolder {
		TextView tvInfo;
		TextView tvTime;
	}
}
