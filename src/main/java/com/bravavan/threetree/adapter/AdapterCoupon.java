/*
 * Lists coupons on sale with their name, price, sold and total counts, listing time and a buy
 * button. A tap asks for confirmation, then submitOrder posts the coupon id with the stored token
 * and user id. On success it opens PayCouponActivity, carrying the coupon price and the order code
 * the server returned. A server-side failure shows its description, and a transport failure shows
 * the RESON field of the response body.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.home.PayCouponActivity;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetCouponListResponse.Data;
import com.bravavan.threetree.response.SubmitOrderResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterCoupon extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Data> list;
	private Context context;

	public AdapterCoupon(Context context, List<Data> list) {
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
	public Data getItem(int position) {
		// Unlike getCount, there is no null check; getView calls this only after confirming that
		// list is non-null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_coupon, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_adapter_coupon_name);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_adapter_coupon_price);
			holder.tvNum = (TextView) convertView
					.findViewById(R.id.tv_adapter_coupon_num);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_adapter_coupon_time);
			holder.btnBuy = (Button) convertView
					.findViewById(R.id.btn_adapter_coupon_buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null) {
			// final so that the nested dialog listener can pass this row's coupon to submitOrder.
			final Data bean = getItem(position);
			holder.tvName.setText(bean.couname);
			holder.tvPrice.setText("售价：￥" + bean.price);
			// Shows sold over total, for example "3/10" when salenum is 3 and totalnum is 10.
			holder.tvNum.setText("已售：" + bean.salenum + "/" + bean.totalnum);
			holder.tvTime.setText("上架时间：" + bean.ontime);
			holder.btnBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((BaseActivity)context).showAskDialog("确定要购买此优惠券吗？", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							submitOrder(bean);
						}
					});
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvPrice;
		TextView tvNum;
		TextView tvTime;
		Button btnBuy;
	}
	
	/**
	 * Passes null where the cart adapter passes the activity's pd. The request needs the context
	 * to be a BaseActivity for nationalSave and for the toasts.
	 */
	public void submitOrder(final Data data) {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("TOKEN", ((BaseActivity) context).nationalSave.getToken());
		ps.put("UID", ((BaseActivity) context).nationalSave.getUserId());
		ps.put("COUID", data.id);
		AsynHttpRequest.httpPost(null, context, "https://api.shop.example/jsy/api/v5/user/submitOrder.htm",
				ps, SubmitOrderResponse.class,
				new JsonHttpRepSuccessListener<SubmitOrderResponse>() {

					@Override
					public void onRequsetSuccess(SubmitOrderResponse obj,
							String descript) {
						try {
							// The price comes from the local coupon item and the code comes from
							// the server's response; any exception while starting the activity is
							// caught and only logged.
							context.startActivity(new Intent(context, PayCouponActivity.class)
							.putExtra("price", data.price).putExtra("code", obj.ordercode));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int stateCode, String descript) {
						((BaseActivity) context).showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						// A null body shows nothing; a body that fails to parse or lacks RESON is
						// only logged.
						if (null != rawData) {
							try {
								JSONObject json = new JSONObject(new String(
										rawData));
								((BaseActivity) context).showToast(json
										.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
