/*
 * Binds a list of cart items to rows that show an image, name, unit price and quantity, with
 * buttons to lower or raise the quantity and to delete the item. Quantity edits and deletions are
 * posted to the server through AsynHttpRequest. The local Car or list changes only in the success
 * callback, and then a message to the inner handler pushes fresh totals to the owner's mHandler.
 * getView also sends those totals each time it binds a row. The list is held by reference and
 * changed in place, and the context must be a BaseActivity for toasts, dialogs, the progress
 * dialog and the stored token and user id.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.bravavan.threetree.response.BaseResponse;
import com.bravavan.threetree.response.GetCarListResponse;
import com.bravavan.threetree.response.GetCarListResponse.Car;
import com.bravavan.threetree.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterCar extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Car> list;
	private Context context;
	/**
	 * Owner's handler that receives the totals; getView uses it whenever list is non-null, so it
	 * must not be null then.
	 */
	private Handler mHandler;

	public AdapterCar(Context context, List<Car> list, Handler handler) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Car getItem(int pos) {
		return list == null ? null : list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup vg) {
		final ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.adapter_car, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) v
					.findViewById(R.id.iv_adapter_car_head);
			holder.tvName = (TextView) v
					.findViewById(R.id.tv_adapter_car_name);
			holder.tvNum = (TextView) v.findViewById(R.id.tv_adapter_car_num);
			holder.tvPrice = (TextView) v
					.findViewById(R.id.tv_adapter_car_price);
			holder.ivDel = (ImageView) v.findViewById(R.id.iv_adapter_car_del);
			holder.ivAdd = (ImageView) v.findViewById(R.id.iv_adapter_car_add);
			holder.btnDelete = (Button) v
					.findViewById(R.id.btn_adapter_car_delete);
			// The holder is stored in the tag so that recycled rows skip the findViewById lookups.
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		if (list != null) {
			// car is final, so each listener captures this row's item. The listeners are set again
			// on every bind, so a recycled view always acts on the item it currently shows.
			final Car car = getItem(pos);
			Utils.showImage(context, "http://api.shop.example" + car.goods_img,
					R.drawable.nopic_3x, holder.ivHead);
			holder.tvName.setText(car.goods_name);
			holder.tvPrice.setText("￥" + Utils.formatDouble2(car.market_price)
					+ "元");
			holder.tvNum.setText(String.valueOf(car.goods_num));
			holder.ivDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The minus button never asks for a quantity below 1; at 1 it shows a toast
					// and sends no request.
					if (car.goods_num > 1) {
						// The target is computed from the current goods_num, which changes only
						// after the server answers; taps made before then all start from the same
						// old value.
						editCarNum(car.cid, car.goods_num - 1, holder.tvNum, car);
					} else {
						((BaseActivity) context).showToast("不能再减少了");
					}
				}
			});
			holder.ivAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editCarNum(car.cid, car.goods_num + 1, holder.tvNum, car);
				}
			});
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((BaseActivity) context).showAskDialog("确定要删除此商品吗？",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// car.id is sent as the item key, and pos is the index removed
									// locally after success.
									delFromCarList(car.id, pos);
								}
							});
				}
			});
			// obj is the formatted price sum, a comma, then the count; for example, items 2 × 10.5
			// and 1 × 3 give a sum of 24.0 formatted by Utils.formatDouble2, then ",3".
			mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()
					+ "," + getTotalNum()));
		}
		return v;
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvNum;
		TextView tvPrice;
		ImageView ivDel;
		ImageView ivAdd;
		Button btnDelete;
	}

	// Reports "totalPrice,totalNum" to the owner's handler as message 10
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 1 and 2 trigger the same recomputation; the shown callbacks send only 2.
			if (msg.what == 1) {
				mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()
						+ "," + getTotalNum()));
			} else if (msg.what == 2) {
				mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()
						+ "," + getTotalNum()));
			}
		}
	};

	/**
	 * Sums goods_num × market_price over the whole list, not only the visible rows; it needs a
	 * non-null list.
	 */
	private String getTotalPrice() {
		double price = 0.00;
		for (int i = 0; i < list.size(); i++) {
			Car bean = list.get(i);
			price += bean.goods_num * bean.market_price;
		}
		return Utils.formatDouble2(price);
	}

	/**
	 * Returns the total number of units, not the number of distinct items.
	 */
	private String getTotalNum() {
		int num = 0;
		for (int i = 0; i < list.size(); i++) {
			Car bean = list.get(i);
			num += bean.goods_num;
		}
		return String.valueOf(num);
	}

	/**
	 * Sends TOKEN, UID and GID; on success it drops index pos from the shared list and redraws the
	 * view.
	 */
	protected void delFromCarList(String cid, final int pos) {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("TOKEN", ((BaseActivity) context).nationalSave.getToken());
		ps.put("UID", ((BaseActivity) context).nationalSave.getUserId());
		ps.put("GID", cid);
		AsynHttpRequest.httpPost(((BaseActivity) context).pd, context,
				"https://api.shop.example/jsy/api/v2/user/delCartList.htm", ps, BaseResponse.class,
				new JsonHttpRepSuccessListener<BaseResponse>() {

					@Override
					public void onRequsetSuccess(BaseResponse obj,
							String descript) {
						try {
							((BaseActivity) context).showToast("删除成功");
							// Removal is by the index captured when the row was bound.
							list.remove(pos);
							notifyDataSetChanged();
							// Message 2 makes the inner handler send the new totals to the owner.
							handler.sendEmptyMessage(2);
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
						// On a transport error the body is parsed as JSON and its RESON field is
						// shown. A null body shows nothing, and a body that fails to parse or
						// lacks the field is only logged.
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

	/**
	 * Sends the cart ID and the new VALUE. On success it writes num into the row's TextView and
	 * into car.goods_num, so the next click starts from the confirmed quantity.
	 */
	protected void editCarNum(String cid, final int num,
			final TextView tvNum, final Car car) {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("TOKEN", ((BaseActivity) context).nationalSave.getToken());
		ps.put("UID", ((BaseActivity) context).nationalSave.getUserId());
		ps.put("ID", cid);
		ps.put("VALUE", String.valueOf(num));
		AsynHttpRequest.httpPost(((BaseActivity) context).pd, context,
				"https://api.shop.example/jsy/api/v2/user/cartNumberEdit.htm", ps, GetCarListResponse.class,
				new JsonHttpRepSuccessListener<GetCarListResponse>() {

					@Override
					public void onRequsetSuccess(GetCarListResponse obj,
							String descript) {
						try {
							tvNum.setText(String.valueOf(num));
							car.goods_num = num;
							// Recomputes the totals now that car.goods_num holds the confirmed
							// value.
							handler.sendEmptyMessage(2);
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
