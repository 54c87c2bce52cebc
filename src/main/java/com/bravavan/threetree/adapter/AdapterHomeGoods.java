/*
 * Renders goods as list rows with image, name, stock and market price. Each item's image path is
 * appended to a fixed host and loaded by Utils.showImage with a placeholder drawable. The name
 * gets a weight-times-standard suffix only when both values are present. Rows are recycled through
 * a ViewHolder kept in the view's tag.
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
import com.bravavan.threetree.response.GetHomeGoodsListResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterHomeGoods extends BaseAdapter{
	private LayoutInflater inflater;
	private List<GetHomeGoodsListResponse.HomeGoods> list ;
	private Context context;

	public AdapterHomeGoods(Context context, 
	        List<GetHomeGoodsListResponse.HomeGoods> list){
		this.context = context;
		inflater =LayoutInflater.from(context);
		this.list = list;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public GetHomeGoodsListResponse.HomeGoods getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
		if (convertView == null) {
			// Inflated only when no recycled row is given; the holder caches the four views for
			// reuse.
			convertView = inflater.inflate(R.layout.adapter_home_goods, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_adapter_home_goods_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_home_goods_name);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_adapter_home_goods_sale);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_home_goods_price);
			convertView.setTag(holder); 
		}else{
		    holder = (ViewHolder)convertView.getTag();
		}
		if(list!=null){
			GetHomeGoodsListResponse.HomeGoods goods = getItem(position);
			
			// goods_img is treated as a path joined to the host string; nopic_3x is the
			// placeholder handed to Utils.showImage.
			Utils.showImage(context, "http://api.mall.example"+goods.goods_img, R.drawable.nopic_3x, holder.ivHead);
			String name ="";
			// The suffix is added only when both fields are non-empty per Utils.isEmpty and weight
			// is not "0": weight 500 and standard 12 give the name, a full-width space, then
			// 500*12.
			if(Utils.isEmpty(goods.goods_standard)||Utils.isEmpty(goods.goods_weight)||"0".equals(goods.goods_weight)){
				name=goods.goods_name;
			}else{
				name = goods.goods_name+"　"+goods.goods_weight+"*"+goods.goods_standard;
			}
			holder.tvName.setText(name);
			holder.tvNum.setText("库存："+goods.inventory);
			// market_price goes through Utils.formatDouble2, prefixed with ￥ and followed by 元.
			holder.tvPrice.setText("￥"+ Utils.formatDouble2(goods.market_price)+"元");
		}
		return convertView;
	}
	class ViewHolder{
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvNum;
		public TextView tvPrice;
	}
}
