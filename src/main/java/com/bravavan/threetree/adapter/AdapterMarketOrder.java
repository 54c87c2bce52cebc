/*
 * Lists a user's market orders in swipeable rows and lets each row delete its order on the server.
 * getView binds the image, order number, status text, total and order time, and attaches a delete
 * listener that captures the bound entry and its holder. delOrder posts the token, user id and
 * order number, taken from the hosting activity. On success it removes the entry from the shared
 * list and redraws; in the success, failure and error callbacks it scrolls the row's layout back
 * to its start. The context must be a BaseActivity, because delOrder casts it.
 */
package com.bravavan.threetree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetMarketOrderListResponse;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.ScrollLinerLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterMarketOrder extends BaseAdapter
{

    private Context context;
    /**
     * The caller's own list object; delOrder removes entries from it directly, so the caller sees
     * deletions as well.
     */
    private List<GetMarketOrderListResponse.MarketOrder> list;
    private LayoutInflater inflater;

    public AdapterMarketOrder(Context context,
                              List<GetMarketOrderListResponse.MarketOrder> list)
    {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so no row is ever bound from it.
        return list == null ? 0 : list.size();
    }

    @Override
    public GetMarketOrderListResponse.MarketOrder getItem(int position)
    {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(
                    R.layout.adapter_market_order, null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView)convertView.findViewById(R.id.iv_adapter_market_order_head);
            holder.tvCode = (TextView)convertView.findViewById(R.id.tv_adapter_market_order_code);
            holder.tvStatus = (TextView)convertView.findViewById(R.id.tv_adapter_market_order_status);
            holder.tvAmount = (TextView)convertView.findViewById(R.id.tv_adapter_market_order_amount);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_adapter_market_order_time);
            holder.delete_action = (TextView)convertView.findViewById(R.id.delete_tx);
            // The row's root is a ScrollLinerLayout, which the delete callbacks scroll back to
            // offset 0,0.
            holder.scrollLinerLayout = (ScrollLinerLayout)convertView.findViewById(R.id.root);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        if (list != null)
        {
            // Final so the listener below removes this exact entry even if the request finishes
            // later.
            final GetMarketOrderListResponse.MarketOrder data = getItem(position);
            Utils.showImage(context,
                    "http://api.shop.example" + data.img,
                    R.drawable.nopic_3x,
                    holder.ivHead);
            holder.tvCode.setText("订单号：" + data.order_sn);
            // The raw status code is mapped to display text by getStatusType; unknown codes show
            // an empty status.
            holder.tvStatus.setText("订单状态：" + getStatusType(data.order_status));
            holder.tvAmount.setText("订单总金额：￥"
                    + Utils.formatDouble2(data.order_amount));
            // add_time is formatted by Utils.initTime using a full date-and-time pattern.
            holder.tvTime.setText("下单时间："
                    + Utils.initTime(data.add_time, "yyyy-MM-dd HH:mm:ss"));
            // A new listener replaces the old one on every bind, so a recycled row's delete button
            // always acts on the entry it currently shows.
            holder.delete_action.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    delOrder(data, position, holder);
                }
            });
        }
        return convertView;
    }

    /**
     * Sends the delete request for one order and updates the list from its result. Token and user
     * id come from the activity's nationalSave, and the activity's pd is handed to the request
     * helper.
     */
    protected void delOrder(final GetMarketOrderListResponse.MarketOrder data,final  int position,final  ViewHolder holder)
    {
        Map<String, String> body = new HashMap<String, String>();
        // Each cast throws ClassCastException if the adapter was built with a context that is not
        // a BaseActivity.
        body.put("TOKEN",
                ((BaseActivity)context).nationalSave.getToken());
        body.put("UID",
                ((BaseActivity)context).nationalSave.getUserId());
        body.put("ORDERCODE", data.order_sn);
        // Responses are parsed into GetMarketOrderListResponse, though the success path uses only
        // the description text.
        AsynHttpRequest.httpPost(
                ((BaseActivity)context).pd,
                context,
                "https://api.shop.example/jsy/api/v3/user/delOrder.htm",
                body,
                GetMarketOrderListResponse.class,
                new JsonHttpRepSuccessListener<GetMarketOrderListResponse>()
                {
                    @Override
                    public void onRequsetSuccess(GetMarketOrderListResponse obj, String descript)
                    {
                        try
                        {
                            ((BaseActivity)context).showToast(descript);
                            // The row is reset before removal, so no row is left scrolled open.
                            holder.scrollLinerLayout.scrollTo(0, 0);
                            // Removes this order from the same list object the caller passed
                            // in, then redraws. Any exception in this block is only printed.
                            list.remove(data);
                            // list.remove matches by equals, so the entry captured at bind time is
                            // removed even if positions have shifted since.
                            notifyDataSetChanged();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // A failure reported by the server leaves the list unchanged; only the row is
                    // reset and the message toasted.
                    @Override
                    public void onRequestFail(int status, String descript)
                    {
                        holder.scrollLinerLayout.scrollTo(0, 0);
                        ((BaseActivity)context).showToast(descript);
                    }
                }, new JsonHttpRepFailListener()
                {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData,
                                        Map<String, String> httpHeaders)
                    {
                        // On a transport or HTTP error the row is reset. The response body, if
                        // any, is parsed as JSON and its "RESON" field toasted; a null body shows
                        // nothing, and a parse failure is only printed.
                        holder.scrollLinerLayout.scrollTo(0, 0);
                        if (rawData != null)
                        {
                            try
                            {
                                JSONObject jsonObj = new JSONObject(new String(rawData));
                                ((BaseActivity)context).showToast(jsonObj.getString("RESON"));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Maps order status codes to labels: "0" awaiting payment, "1" paid, "2" awaiting receipt, "3"
     * received, "4" cancelled. Any other value, including null, gives "" because each equals check
     * is called on the literal.
     */
    private String getStatusType(String str)
    {
        return "0".equals(str) ? "待支付"
                : "1".equals(str) ? "已支付"
                        : "2".equals(str) ? "待收货"
                                : "3".equals(str) ? "已收货" : "4".equals(str) ? "已取消"
                                        : "";
    }

    /**
     * Holds the row's views, including the delete button and the swipe layout that the delete
     * callbacks use.
     */
    class ViewHolder
    {
        ImageView ivHead;
        TextView tvCode;
        TextView tvStatus;
        TextView tvAmount;
        TextView tvTime;
        TextView delete_action;
        ScrollLinerLayout scrollLinerLayout;
    }
}
