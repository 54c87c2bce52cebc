/*
 * Binds the user's resale orders to list rows, one GetDealOrderListResponse.DealOrder per row,
 * with a labelled line each for order code, amount, unlock progress, resale price, trade time and
 * status. Recycled rows keep their views in a ViewHolder stored in the tag. getStatusStr turns the
 * status code into display text.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetDealOrderListResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterDealOrder extends BaseAdapter{
	private LayoutInflater inflater;
	private List<GetDealOrderListResponse.DealOrder> list ;
	private Context context;

	public AdapterDealOrder(Context context, List<GetDealOrderListResponse.DealOrder> list){
		this.context = context;
		inflater =LayoutInflater.from(context);
		this.list = list;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public GetDealOrderListResponse.DealOrder getItem(int position) {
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
			// Inflated only when no recycled row is given; the holder avoids repeating
			// findViewById on reuse.
			convertView = inflater.inflate(R.layout.adapter_deal_order, null);
			holder = new ViewHolder();
			holder.tvCode = (TextView) convertView.findViewById(R.id.tv_adapter_deal_order_ddbh);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_adapter_deal_order_ddje);
			holder.tvProgress = (TextView) convertView.findViewById(R.id.tv_adapter_deal_order_jfjd);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_deal_order_zmjg);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_deal_order_zmsj);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_adapter_deal_order_jyzt);
			
			convertView.setTag(holder); 
		}else{
		    holder = (ViewHolder)convertView.getTag();
		}
		if(list!=null){
			GetDealOrderListResponse.DealOrder dealOrder = getItem(position);
			holder.tvCode.setText("订单编号："+dealOrder.ordercode);
			holder.tvAmount.setText("订单金额：￥"+dealOrder.order_amount+"元");
			// progress is scaled by 100 before formatting, so 0.5 gives 50 for Utils.formatDouble1
			// to format, followed by %.
			holder.tvProgress.setText("解封进度："+Utils.formatDouble1(dealOrder.progress*100.0)+"%");
			holder.tvPrice.setText("转卖价格：￥"+dealOrder.saleprice+"元");
			// trade_time goes through Utils.initTime with a full date-and-time pattern.
			holder.tvTime.setText("转卖时间："+Utils.initTime(dealOrder.trade_time, "yyyy-MM-dd HH:mm:ss"));
			holder.tvStatus.setText("交易状态："+getStatusStr(dealOrder.status));
		}
		return convertView;
	}
	/**
	 * Only "0" and "1" get their own text; any other value, null included, falls to the cancelled
	 * label, and null does not throw because equals is called on the literal, not on status.
	 */
	private String getStatusStr(String status) {
		String str = "";
		if("0".equals(status)){
			str = "等待交易";
		}else if("1".equals(status)){
			str = "已售出";
		}else{
			str = "已取消";
		}
		return str;
	}
	class ViewHolder{
		public TextView tvCode;
		public TextView tvAmount;
		public TextView tvProgress;
		public TextView tvPrice;
		public TextView tvTime;
		public TextView tvStatus;
	}
}
