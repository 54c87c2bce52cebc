/*
 * Renders nearby stores as list rows with image, name, store type, area and distance in
 * kilometres. Rows are recycled through a ViewHolder kept in the view's tag. The image path from
 * each item is joined to a fixed host and loaded by Utils.showImage with a placeholder drawable.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetHomeStoreListResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterHomeStore extends BaseAdapter{
	private LayoutInflater inflater;
	private List<GetHomeStoreListResponse.HomeStore> list ;
	private Context context;

	public AdapterHomeStore(Context context, 	List<GetHomeStoreListResponse.HomeStore> list){
		this.context = context;
		inflater =LayoutInflater.from(context);
		this.list = list;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public GetHomeStoreListResponse.HomeStore getItem(int position) {
		// Reads the list directly; getView calls it only inside its non-null check, and a null
		// list gives zero rows through getCount.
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
			// Inflated only when no recycled row is given; the holder caches the five views for
			// reuse.
			convertView = inflater.inflate(R.layout.adapter_home_store, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_adapter_home_store_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_home_store_name);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_adapter_home_store_type);
			holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_adapter_home_store_addr);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_adapter_home_store_distance);
			convertView.setTag(holder); 
		}else{
		    holder = (ViewHolder)convertView.getTag();
		}
		if(list!=null){
			GetHomeStoreListResponse.HomeStore store = getItem(position);
			Utils.showImage(context, "http://api.mall.example"+store.storeimg, R.drawable.nopic_3x, holder.ivHead);
			holder.tvName.setText(store.storename);
			// Any saletype that Utils.isEmpty reports as empty is replaced by an empty string, so
			// only the label shows.
			holder.tvType.setText("店铺类型："+(Utils.isEmpty(store.saletype)?"":store.saletype));
			holder.tvAddr.setText(store.storearea);
			// distance is printed as stored and labelled as kilometres; no conversion happens
			// here.
			holder.tvDistance.setText("距离："+store.distance+"公里");
		}
		return convertView;
	}
	class ViewHolder{
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvType;
		public TextView tvAddr;
		public TextView tvDistance;
	}
}
