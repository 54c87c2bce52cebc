/*
 * Binds the Goods entries of an order into rows of name, quantity and price. A null list gives
 * zero rows, and each row caches its three TextViews in a ViewHolder held in the view tag.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetBuyOrderListResponse.Goods;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

/**
 * 线下支付订单中的商品
 */
public class AdapterGoods extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Goods> list;

	public AdapterGoods(Context context, List<Goods> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Goods getItem(int pos) {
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
			view = inflater.inflate(R.layout.item_order_offline_good, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) view
					.findViewById(R.id.tv_adapter_goods_name);
			holder.tvNum = (TextView) view
					.findViewById(R.id.tv_adapter_goods_num);
			holder.tvPrice = (TextView) view
					.findViewById(R.id.tv_adapter_goods_price);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null) {
			Goods bean = getItem(pos);
			holder.tvName.setText(bean.goods_name);
			// Quantity gets an x prefix; for example, goods_number 3 appears as x3.
			holder.tvNum.setText("x" + bean.goods_number);
			// Shows market_price through Utils.formatDouble2, with the yuan sign before it and the
			// yuan unit after it.
			holder.tvPrice.setText("￥" + Utils.formatDouble2(bean.market_price) + "元");
		}

		return view;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvNum;
		TextView tvPrice;
	}
}
