/*
 * Renders balance records as rows of description, timestamp and amount, inflating
 * item_money_manage only for rows the list cannot recycle. A null list is reported as zero rows,
 * so getView is never asked to bind from it.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetMoneyManageListResponse.MoneyManageList;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

/**
 * 资金管理：余额流水
 */
public class AdapterMoneyManage extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MoneyManageList> list;

	public AdapterMoneyManage(Context context, List<MoneyManageList> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public MoneyManageList getItem(int pos) {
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
			view = inflater.inflate(R.layout.item_money_manage, null);
			holder = new ViewHolder();
			holder.tvContent = (TextView) view
					.findViewById(R.id.tv_adapter_history_key);
			holder.tvTime = (TextView) view
					.findViewById(R.id.tv_adapter_history_time);
			holder.tvAmount = (TextView) view
					.findViewById(R.id.tv_adapter_history_amount);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null) {
			MoneyManageList bean = getItem(pos);
			holder.tvContent.setText(bean.content);
			// create_date is formatted down to seconds by Utils.initTime with the full date-time
			// pattern.
			holder.tvTime.setText(Utils.initTime(bean.create_date, "yyyy-MM-dd HH:mm:ss"));
			// Only the 元 unit is appended; this method adds no plus or minus prefix of its own.
			holder.tvAmount.setText(Utils.formatDouble2(bean.money) + "元");
		}

		return view;
	}

	/**
	 * Holds the three TextViews of one row, found once when the row is inflated.
	 */
	class ViewHolder {
		TextView tvContent;
		TextView tvTime;
		TextView tvAmount;
	}
}
