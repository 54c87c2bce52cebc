/*
 * Binds a list of unlock-detail records to list rows, each showing the order number, the unlocked
 * amount, a type label and a date. It recycles rows the same way as the store goods adapter,
 * keeping the four TextViews in a ViewHolder stored in the row's tag. getType turns the record's
 * status code into the label shown on the row. A null list gives zero rows.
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
 * 解封详情适配器
 */
public class AdapterUnlockDetails extends BaseAdapter
{

	private LayoutInflater inflater;
	private Context context;
	private List<GetUnlockDetailsListResponse.UnlockDetails> list;


	public AdapterUnlockDetails (Context context,
								 List<GetUnlockDetailsListResponse.UnlockDetails> data)
	{
		this.context = context;
		inflater = LayoutInflater.from (context);
		this.list = data;
	}

	@Override
	public int getCount ()
	{
		return list == null ? 0 : list.size ();
	}

	@Override
	public GetUnlockDetailsListResponse.UnlockDetails getItem (int position)
	{
		// Returns null when there is no list; getView calls this only after checking the list.
		return list == null ? null : list.get (position);
	}

	@Override
	public long getItemId (int position)
	{
		// The position doubles as the row id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Inflate and look up views only for a new row; a recycled row already holds its
		// ViewHolder in its tag.
		if (null == convertView)
		{
			convertView = inflater.inflate (R.layout.adapter_unlock_details,
											null);
			holder = new ViewHolder ();
			holder.tvCode = (TextView) convertView
					.findViewById (R.id.tv_adapter_unlock_details_code);
			holder.tvAmout = (TextView) convertView
					.findViewById (R.id.tv_adapter_unlock_details_amount);
			holder.tvType = (TextView) convertView
					.findViewById (R.id.tv_adapter_unlock_details_type);
			holder.tvTime = (TextView) convertView
					.findViewById (R.id.tv_adapter_unlock_details_time);
			convertView.setTag (holder);
		}
		else
			holder = (ViewHolder) convertView.getTag ();
		if (null != list)
		{
			GetUnlockDetailsListResponse.UnlockDetails details = getItem (position);
			holder.tvCode.setText ("订单编号：" + details.order_sn);
			holder.tvAmout.setText ("解封："
					+ Utils.formatDouble1 (details.integralval));
			holder.tvType.setText ("解封类型：" + getType(details.status));
			// The pattern passed to Utils.initTime has no hour or minute fields.
			holder.tvTime.setText (Utils.initTime(details.addtime, "yyyy-MM-dd"));
		}
		return convertView;
	}

	/**
	 * Maps status "0" and "1" to their two labels. Any other value, null included, gives an empty
	 * label, so the row shows only the prefix text.
	 */
	private String getType(String type){
		if("0".equals(type)){
			return "统一解封";
		}else if("1".equals(type)){
			return "推荐奖励";
		}
		return "";
	}

	class ViewHolder
	{
		/**
		 * tvAmout is spelled this way throughout; keep it matched when editing.
		 */
		TextView tvCode, tvAmout, tvType, tvTime;
	}
}
