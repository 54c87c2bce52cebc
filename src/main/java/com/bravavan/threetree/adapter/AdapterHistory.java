/*
 * Lists money history entries, one GetHistoryListResponse.HistoryList per row, with timestamp,
 * review status, amount and account. The row labels depend on
 * HistoryListActivity.instance.historyType, which is read on every bind. "0" shows recharge labels
 * and the recharge method; any other value shows withdrawal labels and the bank name. That static
 * instance must therefore be set before the list binds. The private helpers turn status and type
 * codes into text and return an empty string for a code they do not match.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.mine.HistoryListActivity;
import com.bravavan.threetree.response.GetHistoryListResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterHistory extends BaseAdapter{
	private LayoutInflater inflater;
	private List<GetHistoryListResponse.HistoryList> list ;
	private Context context;

	public AdapterHistory(Context context,
			List<GetHistoryListResponse.HistoryList> list){
		this.context = context;
		inflater =LayoutInflater.from(context);
		this.list = list;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public GetHistoryListResponse.HistoryList getItem(int position) {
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
			// Inflated only when no recycled row is given; the holder keeps all eight views so
			// reused rows skip the lookups.
			convertView = inflater.inflate(R.layout.item_money_history, null);
			holder = new ViewHolder();
			holder.tvTime =(TextView)convertView.findViewById(R.id.tv_adapter_history_time);
			holder.tvStatus =(TextView)convertView.findViewById(R.id.tv_adapter_history_status);
			holder.tvTime2 =(TextView)convertView.findViewById(R.id.tv_adapter_history_time2);
			holder.tvAmount = (TextView)convertView.findViewById(R.id.tv_adapter_history_amount);
			holder.tvKey =(TextView)convertView.findViewById(R.id.tv_adapter_history_key);
			holder.tvValue =(TextView)convertView.findViewById(R.id.tv_adapter_history_value);
			holder.tvKey2 =(TextView)convertView.findViewById(R.id.tv_adapter_history_key2);
			holder.tvValue2 =(TextView)convertView.findViewById(R.id.tv_adapter_history_value2);

			convertView.setTag(holder); 
		}else{
		    holder = (ViewHolder)convertView.getTag();
		}
		if(list!=null){
			GetHistoryListResponse.HistoryList history = getItem(position);
			// create_date is formatted twice: as a full timestamp here, and as month-day only on
			// the next line.
			holder.tvTime.setText(Utils.initTime(history.create_date, "yyyy-MM-dd HH:mm:ss"));
			holder.tvTime2.setText(Utils.initTime(history.create_date, "MM-dd"));
			holder.tvStatus.setText(getStatusType(history.status));
			holder.tvAmount.setText(Utils.formatDouble2(history.money)+"元");
			holder.tvValue.setText(history.account);

			// Both instance and historyType must be non-null here, since equals is called on
			// historyType; otherwise binding throws NullPointerException.
			if(HistoryListActivity.instance.historyType.equals("0")){
				holder.tvKey.setText("充值账号：");
				holder.tvKey2.setText("充值方式：");
				// recharge_type "0" and "1" map to the two payment channel names; other values
				// leave this field blank.
				holder.tvValue2.setText(getIncomeType(history.recharge_type));
			}else{
				holder.tvKey.setText("提现账号：");
				holder.tvKey2.setText("提现银行：");
				holder.tvValue2.setText(history.bank_name);
			}
		}
		return convertView;
	}
	/**
	 * Maps review states "0", "1" and "2" to pending, approved and failed; any other value, or
	 * null, gives an empty string.
	 */
	private String getStatusType(String status) {
		if("0".equals(status))
			return "待审核";
		else if("1".equals(status))
			return "审核通过";
		else if("2".equals(status))
			return "审核失败";
		return "";
	}
	private String getIncomeType(String status) {
		if("0".equals(status))
			return "微信";
		else if("1".equals(status))
			return "支付宝";
		return "";
	}
	private String getOutcomeType(String status) {
		if("0".equals(status))
			return "微信";
		else if("1".equals(status))
			return "支付宝";
		else if("2".equals(status))
			return "银行卡";
		return "";
	}
	class ViewHolder{
		public TextView tvTime;
		public TextView tvStatus;
		public TextView tvTime2;
		public TextView tvAmount;
		public TextView tvKey;
		public TextView tvValue;
		public TextView tvKey2;
		public TextView tvValue2;
	}
}
