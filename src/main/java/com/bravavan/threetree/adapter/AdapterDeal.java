/*
 * Feeds a ListView with resale deals, one row per DealListResponse.Deal, showing order amount,
 * discount, unlock progress and sale price, with a buy button on each row. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag, and each buy tap calls buyOrder. buyOrder
 * posts the token, user id and order code through AsynHttpRequest. On success it removes the deal
 * from the same list object the caller passed in and refreshes the adapter. The context must be a
 * BaseActivity, because buyOrder casts it to reach the saved credentials, the progress dialog and
 * showToast.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.DealListResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterDeal extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Held by reference, so buyOrder's removal changes the caller's list too; a null list makes
	 * getCount report zero rows.
	 */
	private List<DealListResponse.Deal> list ;
	private Context context;

	public AdapterDeal(Context context, List<DealListResponse.Deal> list){
		this.context = context;
		inflater =LayoutInflater.from(context);
		this.list = list;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public DealListResponse.Deal getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
		if (convertView == null) {
			// Inflated only when no recycled row is offered; the holder caches the view lookups so
			// reused rows skip findViewById.
			convertView = inflater.inflate(R.layout.adapter_deal, null);
			holder = new ViewHolder();
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_deal_price);
			holder.tvDiscount = (TextView) convertView.findViewById(R.id.tv_adapter_deal_discount);
			holder.tvProgress = (TextView) convertView.findViewById(R.id.tv_adapter_deal_progress);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_adapter_deal_amount);
			holder.btnBuy = (Button) convertView.findViewById(R.id.btn_adapter_deal_buy);
			
			convertView.setTag(holder); 
		}else{
		    holder = (ViewHolder)convertView.getTag();
		}
		if(list!=null){
			final DealListResponse.Deal deal = getItem(position);
			holder.tvPrice.setText(deal.order_amount+"元");
			holder.tvDiscount.setText(deal.discount+"折");
			// progress is treated as a fraction and scaled to a percentage: 0.256 becomes 25.6
			// before Utils.formatDouble1 formats it and % is appended.
			holder.tvProgress.setText(Utils.formatDouble1(deal.progress*100.0)+"%");
			holder.tvAmount.setText(deal.saleprice+"元");
			
			// A new listener is set on every bind so that a recycled button acts on the deal it
			// now shows, not the one it first displayed.
			holder.btnBuy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					buyOrder(deal, position);
				}
			});
		}
		return convertView;
	}
	class ViewHolder{
		public TextView tvPrice;
		public TextView tvDiscount;
		public TextView tvProgress;
		public TextView tvAmount;
		public Button btnBuy;
	}
	/**
	 * Every cast of context to BaseActivity throws ClassCastException if the adapter was built
	 * with any other Context.
	 */
	protected void buyOrder(DealListResponse.Deal deal, final int position) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", ((BaseActivity)context).nationalSave.getToken());
		map.put("UID", ((BaseActivity)context).nationalSave.getUserId());
		map.put("ORDERCODE", deal.ordercode);
		AsynHttpRequest.httpPost(((BaseActivity)context).pd, context, "https://api.mall.example/jsy/api/v3/user/buyOrder.htm", map, String.class, new JsonHttpRepSuccessListener<String>() {

			@Override
			public void onRequsetSuccess(String obj, String descript) {
				try {
					((BaseActivity)context).showToast(descript);
					// Removes by the position captured when the row was bound, then
					// notifyDataSetChanged redraws the list; the toast has already shown, and an
					// exception from the removal is caught and only printed.
					list.remove(position);
					AdapterDeal.this.notifyDataSetChanged();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(int errorCode, String descript) {
				((BaseActivity)context).showToast(descript);
			}
		}, new JsonHttpRepFailListener() {
			
			@Override
			public void onError(boolean isNoNet, int errorcode, byte[] data,
					Map<String, String> responseHeaders) {
			    // The body is parsed as JSON and its RESON field shown only when bytes are
			    // present; a null body or a parse error shows no message.
			    if(data!=null){
			        try {
                        JSONObject object = new JSONObject(new String(data));
                        ((BaseActivity)context).showToast(object.getString("RESON"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
			    }
			}
		});
	}
}
