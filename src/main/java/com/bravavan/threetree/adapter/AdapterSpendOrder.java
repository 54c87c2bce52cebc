/*
 * Shows a read-only list of spend orders in the adapter_deal_order row layout, one text line each
 * for code, shop name, amount, order time, pay time and payment status. Rows are recycled through
 * a ViewHolder kept in the view tag, and no row has a click action.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetOrderSpendListResponse;
import com.bravavan.threetree.response.GetOrderSpendListResponse.SpendOrder;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterSpendOrder extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<GetOrderSpendListResponse.SpendOrder>list;

	public AdapterSpendOrder(Context context,List<GetOrderSpendListResponse.SpendOrder> list) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public SpendOrder getItem(int position) {
		// A null list returns null; a bad position on a non-null list throws from List.get.
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView = inflater.inflate(R.layout.adapter_deal_order, null);
			holder = new ViewHolder();
			holder.tvCode=(TextView) convertView.findViewById(R.id.tv_adapter_deal_order_ddbh);
			holder.tvShopName=(TextView) convertView.findViewById(R.id.tv_adapter_deal_order_ddje);
			holder.tvAmount=(TextView) convertView.findViewById(R.id.tv_adapter_deal_order_jfjd);
			holder.tvOrderTime=(TextView) convertView.findViewById(R.id.tv_adapter_deal_order_zmjg);
			holder.tvPayTime=(TextView) convertView.findViewById(R.id.tv_adapter_deal_order_zmsj);
			holder.tvStatus=(TextView) convertView.findViewById(R.id.tv_adapter_deal_order_jyzt);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		if (list!=null) {
			SpendOrder spendOrder = getItem(position);
			holder.tvCode.setText("订单编号："+spendOrder.order_sn);
			holder.tvShopName.setText("商家名称："+spendOrder.shopsname);
			// The amount is appended as it arrives, without the Utils number formatting used by
			// the other order lists.
			holder.tvAmount.setText("订单金额：￥"+spendOrder.order_amount);
			holder.tvOrderTime.setText("下单时间："+Utils.initTime(spendOrder.add_time, "yyyy-MM-dd HH:mm:ss"));
			// An order_status of 0 leaves the pay time empty instead of formatting pay_time; both
			// times use Utils.initTime with the same pattern.
			holder.tvPayTime.setText("支付时间："+("0".equals(spendOrder.order_status)?"":Utils.initTime(spendOrder.pay_time, "yyyy-MM-dd HH:mm:ss")));
			holder.tvStatus.setText("支付状态："+getStatusStr(spendOrder.order_status));
		}
		return convertView;
	}

	/**
	 * Only 0 and 1 have labels. Any other value, including null, gives an empty string because the
	 * literal is on the left of equals.
	 */
	private String getStatusStr(String state) {
		return "0".equals(state)
				?"待付款"
				:"1".equals(state)
				?"已付款"
				:"";
	}


	/**
	 * Caches the six text views of one row so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView tvCode,tvShopName,tvAmount,tvOrderTime,tvPayTime,tvStatus;
	}
}
