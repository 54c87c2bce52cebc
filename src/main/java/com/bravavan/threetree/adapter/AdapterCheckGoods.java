/*
 * Binds order-detail goods to read-only rows that show an image, name, quantity, unit price and a
 * weight-times-standard line, reusing a ViewHolder stored in each row's tag.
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
import com.bravavan.threetree.response.GetOrderDetailsResponse.Goods;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterCheckGoods extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Goods> list;
	private Context context;

	public AdapterCheckGoods(Context context, List<Goods> list) {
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
			view = inflater.inflate(R.layout.adapter_goods_check, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) view
					.findViewById(R.id.iv_adapter_goods_check_head);
			holder.tvName = (TextView) view
					.findViewById(R.id.tv_adapter_goods_check_name);
			holder.tvNum = (TextView) view
					.findViewById(R.id.tv_adapter_goods_check_num);
			holder.tvPrice = (TextView) view
					.findViewById(R.id.tv_adapter_goods_check_price);
			holder.tvDegree = (TextView) view
					.findViewById(R.id.tv_adapter_goods_check_degree);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null) {
			Goods bean = getItem(pos);
			// goods_img is relative, so the host is prefixed to it, and nopic_3x is passed as the
			// placeholder image.
			Utils.showImage(context, "http://api.shop.example" + bean.goods_img,
					R.drawable.nopic_3x, holder.ivHead);
			holder.tvName.setText(bean.goods_name);
			holder.tvNum.setText("数量：" + bean.goods_number);
			holder.tvPrice.setText("￥" + Utils.formatDouble2(bean.market_price)
					+ "元");
			// The degree line appears only when the standard is non-empty and the weight is
			// non-zero. For example, weight 500 and standard "g" give "500*g".
			if (!Utils.isEmpty(bean.goods_standard) && bean.goods_weight != 0) {
				holder.tvDegree.setText(bean.goods_weight + "*"
						+ bean.goods_standard);
			} else {
				// Cleared explicitly so that a recycled row does not keep the previous item's
				// text.
				holder.tvDegree.setText("");
			}
		}

		return view;
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvPrice;
		TextView tvNum;
		TextView tvDegree;
	}
}
