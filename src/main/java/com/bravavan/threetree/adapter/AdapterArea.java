/*
 * Lists GetCityResponse entries as single-text rows showing each name, treating a null list as
 * zero rows.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetCityResponse;

import java.util.List;

public class AdapterArea extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GetCityResponse> list;

	public AdapterArea(Context context, List<GetCityResponse> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public GetCityResponse getItem(int pos) {
		return list == null ? null : list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the item id; no field of the city entry is used.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup vg) {
		ViewHolder holder;
		// A new row is inflated and its TextView cached in a ViewHolder tag only when the list
		// view offers no recycled view; recycled rows reuse that holder.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_area, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) view
					.findViewById(R.id.tv_adapter_area);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null) {
			GetCityResponse bean = getItem(pos);
			holder.tvName.setText(bean.name);
		}

		return view;
	}

	class ViewHolder {
		TextView tvName;
	}
}
