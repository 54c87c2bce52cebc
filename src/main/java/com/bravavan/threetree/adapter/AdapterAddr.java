/*
 * List adapter for shipping addresses. Each row shows the consignee, the mobile number, provinces
 * and street joined together, and a default checkbox; the row offers set-default, edit, delete and
 * pick actions. Every action casts context to BaseActivity, so the adapter must be created with
 * one. Set-default and delete post to the same endpoint with the token and user id from
 * nationalSave, told apart by TYPE "3" and TYPE "1". After success, set-default reloads through
 * the static AddrActivity.instance, while delete removes the item from the backing list and
 * refreshes the list in place.
 */
package com.bravavan.threetree.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.market.AddrActivity;
import com.bravavan.threetree.market.EditAddrActivity;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetAddrResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 地址列表adapter
 */
public class AdapterAddr extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list reference is stored as is, so the remove in delAddr changes the same list
	 * object the caller holds.
	 */
	private List<GetAddrResponse> list;

	public AdapterAddr(Context context, List<GetAddrResponse> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for any position.
		return list == null ? 0 : list.size();
	}

	@Override
	public GetAddrResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_addr, null);
			holder = new ViewHolder();

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_addr_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_adapter_addr_phone);
			holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_adapter_addr_addr);
			holder.cbDefault = (CheckBox) convertView.findViewById(R.id.cb_adapter_addr_default);
			holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_adapter_addr_edit);
			holder.tvDel = (TextView) convertView.findViewById(R.id.tv_adapter_addr_del);
			// The holder is kept in the view's tag so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every listener is set again on each bind, because a recycled row would otherwise keep
		// handlers that capture the previous row's data.
		if (list != null) {
			final GetAddrResponse data = getItem(position);
			holder.tvName.setText(data.consignee);
			holder.tvPhone.setText(data.mobile);
			holder.tvAddr.setText(data.provinces + data.street);
			// Only ismr "1" shows as checked; any other value, including null, shows unchecked.
			holder.cbDefault.setChecked("1".equals(data.ismr));
			holder.cbDefault.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "click_set_default_adress");
					// A request is sent only for "0" or an empty ismr. For any other value the
					// click has just toggled the box off, so it is forced back on; this means a
					// default address cannot be unchecked from here.
					if ("0".equals(data.ismr) || "".equals(data.ismr)) {
						setDefaultAddr(data.id);
					} else {
						((CheckBox) v).setChecked(true);
					}
				}
			});
			holder.tvEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "click_edit_adress");
					Bundle bundle = new Bundle();
					// The address travels as a Serializable extra with flag "update"; request code
					// 0 returns the result to the hosting activity.
					bundle.putSerializable("addr", data);
					((BaseActivity) context).startActivityForResult(new Intent(context, EditAddrActivity.class).putExtra("flag", "update").putExtras(bundle), 0);
				}
			});
			holder.tvDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "click_delete_adress");
					((BaseActivity) context).showAskDialog("是否删除该收货地址？", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletion runs only when the confirmation dialog invokes this
							// callback.
							delAddr(data);
						}
					});
				}
			});
			// Tapping the row itself picks the address: it is returned under "addr" with RESULT_OK
			// and the host activity finishes.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("addr", data);
					intent.putExtras(bundle);
					((BaseActivity) context).setResult(Activity.RESULT_OK, intent);
					((BaseActivity) context).finish();
				}
			});
		}
		return convertView;
	}

	/**
	 * 设为默认地址
	 * 
	 * @param id
	 *            地址id
	 */
	protected void setDefaultAddr(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", ((BaseActivity) context).nationalSave.getToken());
		map.put("UID", ((BaseActivity) context).nationalSave.getUserId());
		map.put("AID", id);
		// TYPE "3" together with ISMR "1" marks the address with id AID as the default.
		map.put("TYPE", "3");
		map.put("ISMR", "1"); // 默认地址
		AsynHttpRequest.httpPost(((BaseActivity) context).pd, context, "https://api.shop.example/jsy/api/v2/user/magShippingAddress.htm", map, String.class,
				new JsonHttpRepSuccessListener<String>() {

					@Override
					public void onRequsetSuccess(String obj, String descript) {
						// The response string is toasted, RESULT_OK is set without data, and the
						// list is fetched again; any exception here, such as a failed cast, is
						// only printed.
						try {
							((BaseActivity) context).showToast(obj);
							((BaseActivity) context).setResult(Activity.RESULT_OK);
							// instance is a static field that can be null, in which case nothing
							// reloads and the checkbox states stay as they were.
							if (AddrActivity.instance != null) {
								AddrActivity.instance.getAddr();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						((BaseActivity) context).showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
						if (rawData != null) {
							try {
								((BaseActivity) context).showToast(new JSONObject(new String(rawData)).getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 删除地址
	 * 
	 * @param data
	 *            要删除的地址
	 */
	protected void delAddr(final GetAddrResponse data) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", ((BaseActivity) context).nationalSave.getToken());
		map.put("UID", ((BaseActivity) context).nationalSave.getUserId());
		map.put("AID", data.id);
		map.put("TYPE", "1");
		// Passes null where setDefaultAddr passes the activity's pd.
		AsynHttpRequest.httpPost(null, context, "https://api.shop.example/jsy/api/v2/user/magShippingAddress.htm", map, String.class, new JsonHttpRepSuccessListener<String>() {

			@Override
			public void onRequsetSuccess(String obj, String descript) {
				try {
					((BaseActivity) context).showToast(obj);
					((BaseActivity) context).setResult(Activity.RESULT_OK);
					// List.remove(Object) drops the first element equal to data.
					// notifyDataSetChanged then redraws the rows, and getCount shrinks by one.
					list.remove(data);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(int status, String descript) {
				((BaseActivity) context).showToast(descript);
			}
		}, new JsonHttpRepFailListener() {

			@Override
			public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
				if (rawData != null) {
					try {
						((BaseActivity) context).showToast(new JSONObject(new String(rawData)).getString("RESON"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Caches one row's views; it is created once per inflated layout.
	 */
	class ViewHolder {
		TextView tvName, tvPhone, tvAddr, tvEdit, tvDel;
		CheckBox cbDefault;
	}
}
