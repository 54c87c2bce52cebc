/*
 * Shows the user's coupons as list rows, each with name, code, store, type, a time line and a use
 * button. The coupon's status string decides whether the button is enabled and which timestamp is
 * shown. Clicking the button on an unused coupon inflates a popup holding the code as text and as
 * a QR bitmap, and shows it in a one-button dialog.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetMyCouponListResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.List;

public class AdapterMyCoupon extends BaseAdapter
{

    private Context context;
    /**
     * The caller's list, held by reference.
     */
    private List<GetMyCouponListResponse.Data> list;
    private LayoutInflater inflater;

    public AdapterMyCoupon(Context context,
                           List<GetMyCouponListResponse.Data> list)
    {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount()
    {
        // A null list gives zero rows, so getItem's unguarded list access is never reached for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public GetMyCouponListResponse.Data getItem(int position)
    {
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
            convertView = inflater.inflate(R.layout.adapter_my_coupon,
                    null);
            holder = new ViewHolder();
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_adapter_coupon_name);
            holder.tvCode = (TextView)convertView.findViewById(R.id.tv_adapter_coupon_code);
            holder.tvStore = (TextView)convertView.findViewById(R.id.tv_adapter_coupon_store);
            holder.tvType = (TextView)convertView.findViewById(R.id.tv_adapter_coupon_type);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_adapter_coupon_time);
            holder.btnUse = (Button)convertView.findViewById(R.id.btn_adapter_coupon_user);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        if (list != null)
        {
            // Final so the click listener reads the status and code of the entry bound here.
            final GetMyCouponListResponse.Data data = getItem(position);
            holder.tvName.setText(data.couname);
            holder.tvCode.setText("优惠券码：" + data.coucode);
            holder.tvStore.setText("店铺名称：" + data.shopsname);
            holder.tvType.setText("类型：" + data.tname);
            // status must not be null, since equals is called on it. "0" enables the button and
            // shows the add time; "1" disables it and shows the use time; any other status leaves
            // the button and time text as they were.
            if (data.status.equals("0"))
            {
                holder.btnUse.setEnabled(true);
                holder.btnUse.setText("使用");
                holder.tvTime.setText("上架时间："
                        + Utils.initTime(data.addtime, "yyyy-MM-dd HH:mm:ss"));
            }
            else if (data.status.equals("1"))
            {
                holder.btnUse.setEnabled(false);
                holder.btnUse.setText("已使用");
                holder.tvTime.setText("使用时间："
                        + Utils.initTime(data.usetime, "yyyy-MM-dd HH:mm:ss"));
            }
            // Replaced on every bind so it refers to the current entry. It checks status again
            // when clicked, so only coupons with status "0" open the popup.
            holder.btnUse.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (data.status.equals("0"))
                    {
                        // A fresh popup view is inflated on each click, without a parent.
                        View pop = inflater.inflate(R.layout.view_qr, null);
                        TextView tvCode = (TextView)pop.findViewById(R.id.tv_view_qr);
                        tvCode.setText("优惠券码：" + data.coucode);
                        ImageView ivCode = (ImageView)pop.findViewById(R.id.iv_view_qr);
                        // 150 dp is converted to pixels for this screen and used for both sides of
                        // the QR bitmap built from the coupon code.
                        int imgSize = Utils.dip2px(context, 150f);
                        Bitmap qr = Utils.createQRImage(data.coucode, imgSize,
                                imgSize);
                        ivCode.setImageBitmap(qr);
                        Utils.showQRDialogOneBtn(context, pop);
                    }
                }
            });

        }

        return convertView;
    }

    /**
     * Cached child views for one coupon row, including the use button.
     */
    class ViewHolder
    {
        TextView tvName;
        TextView tvCode;
        TextView tvStore;
        TextView tvType;
        TextView tvTime;
        Button btnUse;
    }
}
