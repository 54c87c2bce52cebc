/*
 * Binds merchant entries to list-view rows showing a store image, name, service type, address and
 * distance. Views are recycled through a ViewHolder kept in each row's tag, so child lookups
 * happen only when a row is inflated.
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
import com.bravavan.threetree.response.GetMerchantListResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterMerchant extends BaseAdapter
{

    private Context context;
    /**
     * Stored by reference; the caller's list is displayed as is.
     */
    private List<GetMerchantListResponse.MerchantList> list;
    private LayoutInflater inflater;

    public AdapterMerchant(Context context,
                           List<GetMerchantListResponse.MerchantList> list)
    {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount()
    {
        // A null list reports zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public GetMerchantListResponse.MerchantList getItem(int position)
    {
        // Unlike getCount, this reads the list with no null check; getView calls it only after its
        // own check.
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.adapter_home_store,
                    null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView)convertView.findViewById(R.id.iv_adapter_home_store_head);
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_adapter_home_store_name);
            holder.tvType = (TextView)convertView.findViewById(R.id.tv_adapter_home_store_type);
            holder.tvAddr = (TextView)convertView.findViewById(R.id.tv_adapter_home_store_addr);
            holder.tvDistance = (TextView)convertView.findViewById(R.id.tv_adapter_home_store_distance);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        if (list != null)
        {
            GetMerchantListResponse.MerchantList data = getItem(position);
            // The entry's img path is appended to a fixed host prefix, with the placeholder
            // drawable passed in.
            Utils.showImage(context,
                    "http://api.shop.example" + data.img,
                    R.drawable.nopic_3x,
                    holder.ivHead);
            holder.tvName.setText(data.shopsname);
            // servename follows a "store type" label.
            holder.tvType.setText("店铺类型：" + data.servename);
            holder.tvAddr.setText(data.address);
            // Distance is shown as received between a "distance" label and the kilometre unit; for
            // example "1.2" becomes "距离：1.2公里".
            holder.tvDistance.setText("距离：" + data.distance + "公里");
        }

        return convertView;
    }

    /**
     * Cached child views of one row, created when the row is first inflated.
     */
    class ViewHolder
    {
        ImageView ivHead;
        TextView tvName;
        TextView tvType;
        TextView tvAddr;
        TextView tvDistance;
    }
}
