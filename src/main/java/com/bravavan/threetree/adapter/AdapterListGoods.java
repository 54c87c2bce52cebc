/*
 * Binds a list of home goods entries to list-view rows. getView inflates the row layout only when
 * no recycled view is offered, keeps the five child views in a ViewHolder stored as the view's
 * tag, and on every bind refills the image, name, stock and both prices from the entry at that
 * position. A null list is treated as empty.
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
import com.bravavan.threetree.response.GetHomeGoodsListResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterListGoods extends BaseAdapter
{

    private Context context;
    /**
     * Held by reference, so later changes to the caller's list appear only after the caller
     * triggers a redraw.
     */
    private List<GetHomeGoodsListResponse.HomeGoods> list;
    private LayoutInflater inflater;

    public AdapterListGoods(Context context,
                            List<GetHomeGoodsListResponse.HomeGoods> list)
    {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount()
    {
        // A null list gives zero rows, so getView and getItem are never reached for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public GetHomeGoodsListResponse.HomeGoods getItem(int position)
    {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are simply positions, so an id follows the row slot rather than the goods entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // The holder is created only on this first-inflate path; recycled views reuse the one
            // stored in their tag.
            convertView = inflater.inflate(R.layout.adapter_goods_list, null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView)convertView.findViewById(R.id.iv_adapter_goods_list_head);
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_adapter_goods_list_name);
            holder.tvNum = (TextView)convertView.findViewById(R.id.tv_adapter_goods_list_sale_num);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_adapter_goods_list_price);
            holder.tvOldPrice = (TextView)convertView.findViewById(R.id.tv_adapter_goods_list_old_price);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        if (list != null)
        {
            // Cannot return null here because the list was checked just above.
            GetHomeGoodsListResponse.HomeGoods data = getItem(position);
            // The entry's image path is appended to a fixed host prefix, and the placeholder
            // drawable is passed along with the target view.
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
            // The main price shows market_price and the "original price" line shows shop_price,
            // both through formatDouble2 with a yuan sign and unit.
            holder.tvPrice.setText("￥" + Utils.formatDouble2(data.market_price) + "元");
            holder.tvOldPrice.setText("原价：￥" + Utils.formatDouble2(data.shop_price)
                    + "元");
            holder.tvOldPrice.getPaint().setAntiAlias(true);
            // setFlags replaces the paint's whole flag set with anti-aliasing plus strike-through.
            // It runs on every bind, so a recycled row always keeps the strike line.
            holder.tvOldPrice.getPaint().setFlags(
                    Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder
    {
        ImageView ivHead;
        TextView tvName;
        TextView tvNum;
        TextView tvPrice;
        TextView tvOldPrice;
    }
}
