/*
 * Binds a list of order records to recycled rows of the adapter_order layout, showing codes,
 * amounts, unfreeze progress and an action button driven by each order's status. getView fills a
 * cached ViewHolder for each row and attaches a click listener bound to that row's order. For
 * statuses "1" and "2" the click opens a confirmation dialog, and accepting it calls use with TYPE
 * "0" or "1". use posts the request and, on success, asks OrderListActivity's static instance to
 * reload, so rows are rebuilt from fresh server data rather than patched locally.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetOrderListResponse;
import com.bravavan.threetree.response.GetOrderListResponse.Order;
import com.bravavan.threetree.response.LoginResponse;
import com.bravavan.threetree.score.OrderListActivity;
import com.bravavan.threetree.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterOrder extends BaseAdapter{

	/**
	 * Cast to BaseActivity for dialogs, toasts, the token store and the progress field, so the
	 * adapter must be built with a BaseActivity context or a ClassCastException follows on the
	 * first click or request.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference as passed in; a null list yields zero rows.
	 */
	private List<GetOrderListResponse.Order>list;
	
	public AdapterOrder(Context context, List<Order> list) {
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
		// A null list returns null; an out-of-range position on a non-null list throws from
		// List.get.
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row reuses the holder
		// stored in its tag, avoiding repeated findViewById calls.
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
			// Final so the click listener below captures this row's order; the listener is
			// replaced on every bind, so a recycled row never acts on the order it showed before.
			final Order order = getItem(position);
			holder.tvOne.setText("商品订单编号："+order.order_sn);
			holder.tvTwo.setText("积分订单编号："+order.iocode);
			holder.tvThree.setText("类型："+getType(order.intype));
			holder.tvFour.setText("本积分订单总额："+Utils.formatDouble1(order.order_integral));
			holder.tvFive.setText("待解冻积分："+Utils.formatDouble1(order.unfreeze));
			holder.tvSix.setText("商品订单总价："+Utils.formatDouble1(order.order_amount));
			holder.tvScore.setText("可使用积分："+Utils.formatDouble1(order.withdraw));
			// progress is treated as a fraction: 0.25 is scaled to 25.0 before formatting and is
			// followed by a percent sign.
			holder.tvProgress.setText("解封进度："+Utils.formatDouble1(order.progress*100)+"%");
			holder.btnUse.setText(getBtnText(order.status,order.withdraw));
			// Clickable only while there are usable points; with withdraw 0 the button for
			// statuses 1 and 2 stays visible but disabled.
			holder.btnUse.setEnabled(order.withdraw>0);
			// status must be non-null because equals is called on it. Status 3 swaps the button
			// for the image, status 0 hides the button, and any other status shows it.
			if (order.status.equals("3")) {
				holder.ivGetCash.setVisibility(View.VISIBLE);
				holder.btnUse.setVisibility(View.GONE);
			}else{
				holder.ivGetCash.setVisibility(View.GONE);
				if (order.status.equals("0")) {
					holder.btnUse.setVisibility(View.GONE);
				}else{
					holder.btnUse.setVisibility(View.VISIBLE);
				}
			}
			holder.btnUse.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only statuses 1 and 2 act, and a click in any other state does nothing.
					// Status 1 maps to request TYPE "0" and status 2 to TYPE "1".
					if (order.status.equals("1")) {
						MobclickAgent.onEvent(context,"click_score_use");
						((BaseActivity)context).showAskDialog("您确定要使用积分吗？", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								use("0",order);
							}
						});
					}else if (order.status.equals("2")) {
						MobclickAgent.onEvent(context,"click_score_get_cash");
						((BaseActivity)context).showAskDialog("您确定要转入余额吗？", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								use("1",order);
							}
						});
					}
				}
			});
		}
		return convertView;
	}
	/**
	 * Sends the order's whole withdraw amount in one request: a withdraw of 12.5 becomes INTEGRAL
	 * "12.5" through String.valueOf. The response is parsed as LoginResponse, but only its
	 * description is used.
	 */
	protected void use(String type, Order order) {
		Map<String, String>map=new HashMap<String, String>();
		map.put("TOKEN", ((BaseActivity)context).nationalSave.getToken());
		map.put("UID", ((BaseActivity)context).nationalSave.getUserId());
		map.put("CODE", order.order_sn);
		map.put("INTEGRAL", String.valueOf(order.withdraw));
		map.put("TYPE", type);
		AsynHttpRequest.httpPost(((BaseActivity)context).pd, 
				context, 
				"https://api.shop.example/jsy/api/v1/user/useIntegal.htm", 
				map, 
				LoginResponse.class, 
				new JsonHttpRepSuccessListener<LoginResponse>() {

					@Override
					public void onRequsetSuccess(LoginResponse obj,String descript) {
						((BaseActivity)context).showToast(descript);
						// Resets the list activity's begin field to 1 before reloading, so the
						// refresh starts over; instance must be non-null here or this throws.
						OrderListActivity.instance.begin=1;
						OrderListActivity.instance.getOrderList();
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
						// On a transport-level error the body is read as JSON and its RESON value
						// is shown. A null body, a non-JSON body or a missing key shows nothing,
						// because the exception is only printed.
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
	 * Status 2 shows one label while withdraw is positive and another once it reaches zero;
	 * unknown statuses give an empty label.
	 */
	private String getBtnText(String status,double withdraw) {
		return "0".equals(status)
				?"未解封"
				:"1".equals(status)
				?"使用"
				:"2".equals(status)
				?withdraw>0?"转入余额":"已使用"
				: "3".equals(status)
				?"已提现"
				:"";
	}
	
	/**
	 * Maps the intype codes 0, 1 and 2 to display names. Any other value, including null, gives an
	 * empty string, because the literal is on the left of equals.
	 */
	private String getType(String type){
		return "0".equals(type)
				?"现金积分"
				:"1".equals(type)
				?"重复积分"
				:"2".equals(type)
				?"可提现积分"
				:"";
	}

	class ViewHolder{
		TextView tvOne,tvTwo,tvThree,tvFour,tvFive,tvSix,tvScore,tvProgress;
		Button btnUse;
		ImageView ivGetCash;
	}
}
