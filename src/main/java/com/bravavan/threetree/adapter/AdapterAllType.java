/*
 * Binds SmallType entries into rows that show an image, loaded from a fixed host joined with
 * template_file, and the cat_name. A null list is treated as empty, and rows reuse recycled views
 * through a ViewHolder kept in the view tag.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.AllTypeListResponse.SmallType;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterAllType extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SmallType> list;
	private Context context;

	public AdapterAllType(Context context, List<SmallType> list) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public SmallType getItem(int pos) {
		return list == null ? null : list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup vg) {
		ViewHolder holder;
		// Inflates and looks up child views only when no recycled row is offered; otherwise the
		// holder stored in the tag gives the same views without repeated findViewById calls.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_all_type, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) view
					.findViewById(R.id.iv_adapter_all_type_head);
			holder.tvName = (TextView) view
					.findViewById(R.id.tv_adapter_all_type_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null) {
			SmallType bean = getItem(pos);
			Utils.showImage(context, "http://api.shop.example" + bean.template_file,
					R.drawable.nopic_3x, holder.ivHead);
			holder.tvName.setText(bean.cat_name);
		}

		return view;
	}

	/**
	 * Caches the two child views of one row, stored in and read back from that row's tag.
	 */
	class ViewHolder {
		ImageView ivHead;
		TextView tvName;
	}
}
