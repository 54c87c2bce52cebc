/*
 * Shows unlock records as list rows: order number, unlocked amount, unlock type and date from each
 * GetUnlockDetailsListResponse.UnlockDetails. Rows are recycled through a ViewHolder kept in the
 * view's tag, and getType turns the status code into a label.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetUnlockDetailsListResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

/**
 * 解封明细列表
 *
 */
public class AdapterFanQuanUnlockDetails extends BaseAdapter{
	private LayoutInflater inflater;
	private List<GetUnlockDetailsListResponse.UnlockDetails> list ;
	private Context context;

	public AdapterFanQuanUnlockDetails(Context context, List<GetUnlockDetailsListResponse.UnlockDetails> list){
		this.context = context;
		inflater =LayoutInflater.from(context);
		this.list = list;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public GetUnlockDetailsListResponse.UnlockDetails getItem(int position) {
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
			// Inflated only when no recycled row is given; later binds reuse the holder's cached
			// views.
			convertView = inflater.inflate(R.layout.adapter_unlock_details, null);
			holder = new ViewHolder();
			holder.tvCode = (TextView)convertView.findViewById(R.id.tv_adapter_unlock_details_code);
			holder.tvAmout = (TextView)convertView.findViewById(R.id.tv_adapter_unlock_details_amount);
			holder.tvType = (TextView)convertView.findViewById(R.id.tv_adapter_unlock_details_type);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_adapter_unlock_details_time);
			convertView.setTag(holder); 
		}else{
		    holder = (ViewHolder)convertView.getTag();
		}
		if(list!=null){
			GetUnlockDetailsListResponse.UnlockDetails unlockDetails = getItem(position);
			holder.tvCode.setText("订单编号："+unlockDetails.order_sn);
			// freezeval is formatted as it is, with no percentage scaling.
			holder.tvAmout.setText("解封："+Utils.formatDouble1(unlockDetails.freezeval));
			holder.tvType.setText("解封类型："+getType(unlockDetails.status));
			// The yyyy-MM-dd pattern keeps only the date part of add_time.
			holder.tvTime.setText(Utils.initTime(unlockDetails.add_time, "yyyy-MM-dd"));
		}
		return convertView;
	}
	/**
	 * Any status other than "0" or "1", including null, yields an empty label, so the row shows
	 * the prefix alone; null does not throw because equals runs on the literal.
	 */
	private String getType(String status) {
		if("0".equals(status)){
			return "统一解封";
		}
		if("1".equals(status)){
			return "推荐奖励";
		}
		return "";
	}
	class ViewHolder{
		public TextView tvCode;
		public TextView tvAmout;
		public TextView tvType;
		public TextView tvTime;
	}

}
