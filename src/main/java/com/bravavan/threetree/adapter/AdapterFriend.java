/*
 * Shows friend rows with a photo, loaded by Utils.showImage from a fixed host joined with the
 * photo path, the realname and a registration date. A null list yields no rows, and recycled views
 * are rebound through their ViewHolder tag.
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
import com.bravavan.threetree.response.GetFriendListResponse.Friend;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterFriend extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Friend> list;
	private Context context;

	public AdapterFriend(Context context, List<Friend> list) {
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
	public Friend getItem(int pos) {
		return list == null ? null : list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup vg) {
		ViewHolder holder;
		// Inflating with a null parent and caching the three child views happens once per new row;
		// later calls for a recycled row only rebind data.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_friend, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) view
					.findViewById(R.id.iv_adapter_friend_head);
			holder.tvName = (TextView) view
					.findViewById(R.id.tv_adapter_friend_name);
			holder.tvTime = (TextView) view
					.findViewById(R.id.tv_adapter_friend_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null) {
			Friend bean = getItem(pos);
			Utils.showImage(context, "http://api.mall.example" + bean.photo,
					R.drawable.nopic_3x, holder.ivHead);
			holder.tvName.setText(bean.realname);
			// reg_time goes through Utils.initTime with a day-only pattern, so only year, month
			// and day appear after the label.
			holder.tvTime.setText("注册时间：" + Utils.initTime(bean.reg_time, "yyyy-MM-dd"));
		}

		return view;
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvTime;
	}
}
