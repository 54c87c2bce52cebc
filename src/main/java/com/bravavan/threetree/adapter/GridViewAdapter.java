/*
 * Shows one page of a Model list in a grid: page and pageSize pick the slice, getCount gives its
 * length, and getItem shifts positions into it. Each cell draws an icon from a fixed host joined
 * with the image path, plus the name.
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
import com.bravavan.threetree.response.Model;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

/**
 * 首页分类的一页：显示list中第page页的pageSize项
 */
public class GridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Model> list;
	private Context context;
	private int page;
	private int pageSize;

	public GridViewAdapter(Context context, List<Model> list, int page, int pageSize) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public int getCount() {
		// Rows on this page are whatever remains after the earlier pages, capped at pageSize and
		// never below zero; for example, 10 items with pageSize 8 give 8 on page 0, 2 on page 1
		// and 0 on page 2.
		return list == null ? 0 : Math.max(0, Math.min(pageSize, list.size() - page * pageSize));
	}

	@Override
	public Model getItem(int pos) {
		// Adds the page offset, so position 1 on page 1 with pageSize 8 reads list index 9.
		return list == null ? null : list.get(pos + page * pageSize);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup vg) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_gridview, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) view.findViewById(R.id.imageView);
			holder.tv = (TextView) view.findViewById(R.id.textView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null) {
			Model bean = getItem(pos);
			Utils.showImage(context, "http://api.shopapp.example" + bean.getImg(),
					R.drawable.nopic_3x, holder.iv);
			holder.tv.setText(bean.getName());
		}

		return view;
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
