/*
 * List adapter for offline payment orders. Each row shows the order number, the add time formatted
 * as yyyy-MM-dd HH:mm:ss, the amount, and the cashier and store names passed through Utils.initStr
 * with an empty default. It also fills a nested WrapListView with the order's goods through a new
 * AdapterGoods.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetBuyOrderListResponse.BuyOrder;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.WrapListView;

import java.util.List;

/**
 * 线下支付订单
 */
public class AdapterBuyOrder extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<BuyOrder> list;

	public AdapterBuyOrder(Context context, List<BuyOrder> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public BuyOrder getItem(int position) {
		// Returns null for a null list; getView reads an item only after checking that the list is
		// not null.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_offline, null);
			holder = new ViewHolder();

			holder.tvCode = (TextView) convertView.findViewById(R.id.tv_adapter_order_offline_code);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_order_offline_time);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_order_offline_price);
			holder.tvMan = (TextView) convertView.findViewById(R.id.tv_adapter_order_offline_man);
			holder.tvStore = (TextView) convertView.findViewById(R.id.tv_adapter_order_offline_store);
			holder.listView = (WrapListView) convertView.findViewById(R.id.mlv_adapter_order_offline_goods);
			// The holder is stored in the tag so recycled rows reuse the looked-up views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			BuyOrder buyOrder = getItem(position);
			holder.tvCode.setText("订单编号：" + buyOrder.order_sn);
			// add_time is formatted with this pattern, giving a result shaped like 2020-01-31
			// 08:05:09.
			holder.tvTime.setText("订单时间：" + Utils.initTime(buyOrder.add_time, "yyyy-MM-dd HH:mm:ss"));
			holder.tvPrice.setText("支付：" + buyOrder.order_amount);
			holder.tvMan.setText("收银员：" + Utils.initStr(buyOrder.to_buyer, ""));
			holder.tvStore.setText("店铺：" + Utils.initStr(buyOrder.storename, ""));
			// A fresh AdapterGoods is built on every bind, so a recycled row always shows this
			// order's goodsList and not the previous order's.
			holder.listView.setAdapter(new AdapterGoods(context, buyOrder.goodsList));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvCode, tvTime, tvPrice, tvMan, tvStore;
		WrapListView listView;
	}
}
