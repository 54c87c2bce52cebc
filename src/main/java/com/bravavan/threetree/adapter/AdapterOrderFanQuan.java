/*
 * Binds order records to the same adapter_order row layout as the points adapter, but shows
 * voucher amounts and drives a resale button from each order's sellStatus. Status "0" opens a
 * price dialog that posts a sell request, and status "1" asks for confirmation before posting a
 * cancel request. Both requests identify the order by vocode. On success they flip sellStatus on
 * the in-memory order and call notifyDataSetChanged, so the row is redrawn from local state
 * without refetching the list. The context must be a BaseActivity, since every dialog, toast and
 * request goes through casts to it.
 */
package com.bravavan.threetree.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetMarketOrderListResponse;
import com.bravavan.threetree.response.GetOrderListResponse;
import com.bravavan.threetree.response.GetOrderListResponse.Order;
import com.bravavan.threetree.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterOrderFanQuan extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared by reference with the caller; the success callbacks change its Order objects in
	 * place.
	 */
	private List<GetOrderListResponse.Order>list;
	
	public AdapterOrderFanQuan(Context context, List<Order> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Order getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener and the request callbacks can receive it.
		final ViewHolder holder;
		if (convertView==null) {
			convertView = inflater.inflate(R.layout.adapter_order, null);
			holder = new ViewHolder();
			holder.tvOne=(TextView) convertView.findViewById(R.id.tv_adapter_order_spddbh);
			holder.tvTwo=(TextView) convertView.findViewById(R.id.tv_adapter_order_jfddbh);
			holder.tvThree=(TextView) convertView.findViewById(R.id.tv_adapter_order_type);
			holder.tvFour=(TextView) convertView.findViewById(R.id.tv_adapter_order_bjfddze);
			holder.tvFive=(TextView) convertView.findViewById(R.id.tv_adapter_order_djdjf);
			holder.tvSix=(TextView) convertView.findViewById(R.id.tv_adapter_order_spddzj);
			holder.tvScore=(TextView) convertView.findViewById(R.id.tv_adapter_order_can);
			holder.tvProgress=(TextView) convertView.findViewById(R.id.tv_adapter_order_progress);
			holder.btnUse=(Button) convertView.findViewById(R.id.btn_adapter_order_use);
			holder.ivGetCash=(ImageView) convertView.findViewById(R.id.iv_adapter_order_get_cash);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		if (list!=null) {
			// Captured by the listener below, which is reassigned on each bind so a recycled row
			// acts on the order it now shows.
			final Order order = getItem(position);
			holder.tvOne.setText("商品订单编号："+order.order_sn);
			holder.tvTwo.setText("券订单编号："+order.vocode);
			holder.tvThree.setText("解封金额：普通券："+Utils.formatDouble1(order.freeze_vouchers)+"　爱心券："+Utils.formatDouble1(order.freeze_lv));
			holder.tvFour.setText("本订单总额："+Utils.formatDouble1(order.order_amount)+"　现金支付："+Utils.formatDouble1(order.order_vouchers));
			holder.tvFive.setText("待解冻券："+Utils.formatDouble1(order.unfreeze));
			holder.tvSix.setText("商品订单总价："+Utils.formatDouble1(order.order_amount));
			holder.tvScore.setText("可使用券："+Utils.formatDouble1(order.withdraw));
			// progress is a fraction scaled by 100 before formatting: 0.4 becomes 40.0, followed
			// by a percent sign.
			holder.tvProgress.setText("解封进度："+Utils.formatDouble1(order.progress*100)+"%");
			
			// The image that the points adapter shows for one of its statuses never appears in
			// this list.
			holder.ivGetCash.setVisibility(View.GONE);
			// sellStatus must be non-null. 0 offers resale, 1 offers cancellation, and any other
			// value hides the button.
			if (order.sellStatus.equals("0")) {
				holder.btnUse.setVisibility(View.VISIBLE);
				holder.btnUse.setText("转卖");
			}else if (order.sellStatus.equals("1")) {
				holder.btnUse.setVisibility(View.VISIBLE);
				holder.btnUse.setText("取消转卖");
			}else{
				holder.btnUse.setVisibility(View.GONE);
			}
			
			holder.btnUse.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The state is read at click time from the captured order, so after a
					// successful sale or cancel the same listener takes the other branch.
					if (order.sellStatus.equals("0")) {
						showEditDialog(order,holder);
					}else if (order.sellStatus.equals("1")) {
						((BaseActivity)context).showAskDialog("确定要取消转卖吗？", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancelSaleOrder(order,holder);
							}
						});
					}
				}
			});
		}
		return convertView;
	}
	/**
	 * Builds a numeric entry with decimals allowed. The confirm label sits on the negative button,
	 * which is the one that calls saleOrder; the positive button has no listener and only
	 * dismisses the dialog.
	 */
	public void showEditDialog(final Order order,final ViewHolder holder){
		final EditText editText=new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		new AlertDialog.Builder(context).setTitle("请输入转卖价格").setView(editText).setPositiveButton("取消", null)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saleOrder(order,holder,editText);
			}
		}).show();
	}
	
	protected void saleOrder(final Order order,
			final ViewHolder holder, EditText editText) {
		// Trimmed so leading or trailing spaces are not sent; the price goes to the server as
		// typed text, with no numeric parsing here.
		String price = editText.getText().toString().trim();
		if (Utils.isEmpty(price)) {
			((BaseActivity)context).showToast("请输入转卖价格");
			return;
		}
		Map<String, String>map=new HashMap<String, String>();
		map.put("TOKEN", ((BaseActivity)context).nationalSave.getToken());
		map.put("UID", ((BaseActivity)context).nationalSave.getUserId());
		// Resale requests identify the order by vocode, not by order_sn.
		map.put("ORDERCODE", order.vocode);
		map.put("PRICE", price);
		AsynHttpRequest.httpPost(((BaseActivity)context).pd, 
				context, 
				"https://api.shop.example/jsy/api/v3/user/sellOrder.htm", 
				map, 
				GetMarketOrderListResponse.class, 
				new JsonHttpRepSuccessListener<GetMarketOrderListResponse>() {

					@Override
					public void onRequsetSuccess(GetMarketOrderListResponse obj,String descript) {
						try {
							((BaseActivity)context).showToast(descript);
							// Setting sellStatus to 1 and notifying the adapter makes the next
							// getView for this order show the cancel label. Any exception in this
							// block is printed and swallowed.
							holder.btnUse.setText("取消转卖");
							order.sellStatus="1";
							notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status,String descript) {
						((BaseActivity)context).showToast(descript);
					}
				}, 
				new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean checkNetworkStatus,
							int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						// The error body is read as JSON for its RESON value; a null body, bad
						// JSON or a missing key shows no message.
						if (rawData!=null) {
							try {
								((BaseActivity)context).showToast(new JSONObject(new String(rawData)).getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * Same request shape as saleOrder but without a price. On success sellStatus returns to 0, so
	 * the row offers resale again.
	 */
	protected void cancelSaleOrder(final Order order,
			final ViewHolder holder) {
		Map<String, String>map=new HashMap<String, String>();
		map.put("TOKEN", ((BaseActivity)context).nationalSave.getToken());
		map.put("UID", ((BaseActivity)context).nationalSave.getUserId());
		map.put("ORDERCODE", order.vocode);
		AsynHttpRequest.httpPost(((BaseActivity)context).pd, 
				context, 
				"https://api.shop.example/jsy/api/v3/user/cancelOrder.htm", 
				map, 
				GetMarketOrderListResponse.class, 
				new JsonHttpRepSuccessListener<GetMarketOrderListResponse>() {

					@Override
					public void onRequsetSuccess(GetMarketOrderListResponse obj,String descript) {
						try {
							((BaseActivity)context).showToast(descript);
							holder.btnUse.setText("转卖");
							order.sellStatus="0";
							notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status,String descript) {
						((BaseActivity)context).showToast(descript);
					}
				}, 
				new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean checkNetworkStatus,
							int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						if (rawData!=null) {
							try {
								((BaseActivity)context).showToast(new JSONObject(new String(rawData)).getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		
	}
	
	/**
	 * Same fields as the points adapter's holder, since both inflate the same layout; here
	 * ivGetCash is always hidden.
	 */
	class ViewHolder{
		TextView tvOne,tvTwo,tvThree,tvFour,tvFive,tvSix,tvScore,tvProgress;
		Button btnUse;
		ImageView ivGetCash;
	}
}
