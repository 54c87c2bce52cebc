/*
 * Shows stores as rows of storename over storearea, from a list that counts as empty when null.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetStoresListResponse.StoresList;

import java.util.List;

public class AdapterStore extends BaseAdapter {

	private LayoutInflater inflater;
	private List<StoresList> list;

	public AdapterStore(Context context, List<StoresList> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public StoresList getItem(int pos) {
		return list == null ? null : list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup vg) {
		ViewHolder holder;
		// Only a fresh row is inflated from item_store; its two TextViews are cached in a
		// ViewHolder tag, so rebinding a recycled row needs no view lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.item_store, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) view
					.findViewById(R.id.tv_adapter_store_name);
			holder.tvAddr = (TextView) view
					.findViewById(R.id.tv_adapter_store_addr);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null) {
			StoresList bean = getItem(pos);
			holder.tvName.setText(bean.storename);
			holder.tvAddr.setText(bean.storearea);
		}

		return view;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvAddr;
	}
}
