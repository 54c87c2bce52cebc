/*
 * Binds a list of store goods records to list rows, one inflated row per record, showing an image,
 * the name (with weight and standard when present), the inventory, the market price and two
 * voucher amounts. Rows are recycled: a ViewHolder caches the six child views in the row's tag, so
 * a reused row skips the view lookups. The adapter keeps the list reference it is given, so later
 * changes to that list show up once the adapter is notified. A null list gives zero rows.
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
import com.bravavan.threetree.response.GetStoreGoodsListResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

/**
 * 店铺商品适配器
 */
public class AdapterStoreGoods extends BaseAdapter
{

	private LayoutInflater inflater;
	private Context context;
	private List<GetStoreGoodsListResponse.StoreGoods> list;


	public AdapterStoreGoods (Context context,
							  List<GetStoreGoodsListResponse.StoreGoods> data)
	{
		this.context = context;
		inflater = LayoutInflater.from (context);
		this.list = data;
	}

	@Override
	public int getCount ()
	{
		// A null list counts as empty, so the list view requests no rows and the null check in
		// getView is only a second guard.
		return list == null ? 0 : list.size ();
	}

	@Override
	public GetStoreGoodsListResponse.StoreGoods getItem (int position)
	{
		return list == null ? null : list.get (position);
	}

	@Override
	public long getItemId (int position)
	{
		// The position is reused as the row id, so an id follows the slot and not the goods
		// record.
		return position;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only a fresh row is inflated and has its views looked up; a recycled row carries its
		// holder in the tag set below.
		if (null == convertView)
		{
			convertView = inflater.inflate (R.layout.adapter_store_goods,
											null);
			holder = new ViewHolder ();
			holder.ivHead = (ImageView) convertView
					.findViewById (R.id.iv_adapter_store_goods_head);
			holder.tvName = (TextView) convertView
					.findViewById (R.id.tv_adapter_store_goods_name);
			holder.tvNum = (TextView) convertView
					.findViewById (R.id.tv_adapter_store_goods_has);
			holder.tvPrice = (TextView) convertView
					.findViewById (R.id.tv_adapter_store_goods_price);
			holder.tvNormal = (TextView) convertView
					.findViewById (R.id.tv_adapter_store_goods_normal);
			holder.tvLove = (TextView) convertView
					.findViewById (R.id.tv_adapter_store_goods_love);
			convertView.setTag (holder);
		}
		else
			holder = (ViewHolder) convertView.getTag ();
		if (null != list)
		{
			GetStoreGoodsListResponse.StoreGoods goods = getItem (position);
			Utils.showImage (context, "http://api.shop.example" + goods.goods_img,
					R.drawable.nopic_3x, holder.ivHead);
			String info = "";
			if (!Utils.isEmpty (goods.goods_standard)
					&& !Utils.isEmpty (goods.goods_weight)
					&& !"0".equals (goods.goods_weight))
			{
				info = goods.goods_name + "　" + goods.goods_weight + "*"
						+ goods.goods_standard;
			}
			else
			{
				info = goods.goods_name;
			}
			holder.tvName.setText (info);
			// Inventory and both voucher fields are concatenated as they are, so a null value
			// shows as the text "null" after its label.
			holder.tvNum.setText ("库存：" + goods.inventory);
			holder.tvPrice.setText ("￥"
					+ Utils.formatDouble2 (goods.market_price) + "元");
			holder.tvNormal.setText ("普通券：" + goods.voucher);
			holder.tvLove.setText ("爱心券：" + goods.love_voucher);
		}
		return convertView;
	}

	class ViewHolder
	{
		ImageView ivHead;
		TextView tvName, tvNum, tvPrice, tvNormal, tvLove;
	}
}
