/*
 * Binds favourited goods to the shared goods-list row layout, showing an image, a title, the stock
 * count, the current price and the original price. Views are reused through a ViewHolder kept in
 * the row tag.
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
import com.bravavan.threetree.response.GetCollectionListResponse.Collection;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterCollection extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Collection> list;
	private Context context;

	public AdapterCollection(Context context, List<Collection> list) {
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
	public Collection getItem(int pos) {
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
			view = inflater.inflate(R.layout.adapter_goods_list, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) view
					.findViewById(R.id.iv_adapter_goods_list_head);
			holder.tvName = (TextView) view
					.findViewById(R.id.tv_adapter_goods_list_name);
			holder.tvNum = (TextView) view
					.findViewById(R.id.tv_adapter_goods_list_sale_num);
			holder.tvPrice = (TextView) view
					.findViewById(R.id.tv_adapter_goods_list_price);
			holder.tvOldPrice = (TextView) view
					.findViewById(R.id.tv_adapter_goods_list_old_price);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null) {
			Collection bean = getItem(pos);
			Utils.showImage(context, "http://api.shop.example" + bean.goods_img,
					R.drawable.nopic_3x, holder.ivHead);
			String title;
			if (!Utils.isEmpty(bean.goods_standard)
					&& !Utils.isEmpty(bean.goods_weight) && !"0".equals(bean.goods_weight)) {
				title = bean.goods_name + "　" + bean.goods_weight + "*"
						+ bean.goods_standard;
			} else {
				title = bean.goods_name;
			}
			holder.tvName.setText(title);
			holder.tvNum.setText("库存：" + bean.inventory);
			// market_price is shown as the selling price, while shop_price on the next line is
			// labelled as the original price.
			holder.tvPrice.setText("￥" + Utils.formatDouble2(bean.market_price)
					+ "元");
			holder.tvOldPrice.setText("原价：￥"
					+ Utils.formatDouble2(bean.shop_price) + "元");
		}

		return view;
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvNum;
		TextView tvPrice;
		TextView tvOldPrice;
	}
}
