/*
 * Binds a store's goods entries to list-view rows, recycling views through a ViewHolder kept in
 * each view's tag. Each bind fills the image, a composed name, stock, a current and a
 * struck-through original price, and the counts of ordinary and love vouchers. A null list is
 * shown as empty, and getView checks for it again before reading any entry.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetStoreGoodsListResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterListStoreGoods extends BaseAdapter
{

    private Context context;
    /**
     * Kept by reference rather than copied, so the caller's list is what gets displayed.
     */
    private List<GetStoreGoodsListResponse.StoreGoods> list;
    private LayoutInflater inflater;

    public AdapterListStoreGoods(Context context,
                            List<GetStoreGoodsListResponse.StoreGoods> list)
    {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount()
    {
        // A null list reports zero rows, which keeps the list view from requesting any position.
        return list == null ? 0 : list.size();
    }

    @Override
    public GetStoreGoodsListResponse.StoreGoods getItem(int position)
    {
        // Returns null only when the list is null; an out-of-range position still throws from
        // List.get.
        return list == null ? null : list.get(position);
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
            // Inflated only when no recycled view is offered; the seven child lookups below run
            // just this once per view.
            convertView = inflater
                    .inflate(R.layout.adapter_store_goods_list, null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView)convertView.findViewById(R.id.iv_adapter_store_goods_list_head);
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_adapter_store_goods_list_name);
            holder.tvNum = (TextView)convertView.findViewById(R.id.tv_adapter_store_goods_list_sale_num);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_adapter_store_goods_list_price);
            holder.tvOldPrice = (TextView)convertView.findViewById(R.id.tv_adapter_store_goods_list_old_price);
            holder.tvNormal = (TextView)convertView.findViewById(R.id.tv_adapter_store_goods_list_normal);
            holder.tvLove = (TextView)convertView.findViewById(R.id.tv_adapter_store_goods_list_love);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        if (list != null)
        {
            GetStoreGoodsListResponse.StoreGoods data = getItem(position);
            // The image path is joined to a fixed host prefix, with the placeholder drawable
            // passed in for the image view.
            Utils.showImage(context,
                    "http://api.shop.example" + data.goods_img,
                    R.drawable.nopic_3x,
                    holder.ivHead);
            String info;
            if (!Utils.isEmpty(data.goods_standard) && !Utils.isEmpty(data.goods_weight)
                    && !"0".equals(data.goods_weight))
            {
                info = data.goods_name + "　" + data.goods_weight
                        + "*" + data.goods_standard;
            }
            else
            {
                info = data.goods_name;
            }

            holder.tvName.setText(info);
            holder.tvNum.setText("库存：" + data.inventory);
            // market_price fills the main price and shop_price the crossed-out original price,
            // each formatted by formatDouble2.
            holder.tvPrice.setText("￥" + Utils.formatDouble2(data.market_price) + "元");
            holder.tvOldPrice.setText("原价：￥" + Utils.formatDouble2(data.shop_price)
                    + "元");
            holder.tvOldPrice.getPaint().setAntiAlias(true);
            // Replaces all paint flags with anti-alias and strike-through on every bind, so reused
            // rows never lose the strike line.
            holder.tvOldPrice.getPaint().setFlags(
                    Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

            // Voucher values are shown exactly as received, after the "ordinary voucher" and "love
            // voucher" labels.
            holder.tvNormal.setText("普通券：" + data.voucher);
            holder.tvLove.setText("爱心券：" + data.love_voucher);
        }

        return convertView;
    }

    /**
     * Holds the seven child views found when a row is first inflated, so later binds skip the
     * lookups.
     */
    class ViewHolder
    {
        ImageView ivHead;
        TextView tvName;
        TextView tvNum;
        TextView tvPrice;
        TextView tvOldPrice;
        TextView tvNormal;
        TextView tvLove;
    }
}
