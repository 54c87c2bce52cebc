/*
 * Shows an order confirmation screen in two modes, chosen by the "orderId" intent extra. With no
 * id, it builds a new order from the serialized goods list, loads the default address and requests
 * a shipping fee for the total weight. With an id, it loads an existing order from the server and
 * shows it read-only. The asynchronous callbacks share field state: addrId comes from the address
 * list or the picker, feeSubmit from the fee or detail reply, and gIds and gNums from the goods
 * list, and submitOrder sends all of them. The submit button's label doubles as the state onClick
 * branches on, so labels set in callbacks must match the strings compared there.
 */
package com.bravavan.threetree.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetAddrResponse;
import com.bravavan.threetree.response.GetOrderDetailsResponse;
import com.bravavan.threetree.response.GetSendMoneyResponse;
import com.bravavan.threetree.response.SubmitOrderResponse;
import com.bravavan.threetree.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：确认订单页面
 */
public class ConfirmOrderActivity extends BaseActivity {
    /**
     * 全部的件数
     **/
    private TextView tvAllNum;
    /**
     * 小计
     **/
    private TextView tvSmallAmount;
    /**
     * 收货人名称和电话
     **/
    private TextView tvNamePhone;
    /**
     * 收货地址
     **/
    private TextView tvAddr;
    /**
     * 发货方式
     **/
    private TextView tvSendWay;
    /**
     * 配送费用
     **/
    private TextView tvSendMoney;
    /**
     * 发票抬头
     **/
    private EditText etFaPiao;
    /**
     * 留言信息
     **/
    private EditText etMsg;
    /**
     * 商品总价
     **/
    private TextView tvAllGoodsAmount;
    /**
     * 订单状态
     **/
    private TextView tvStatus;
    /**
     * 配送费用2
     **/
    private TextView tvSendMoney2;
    /**
     * 发货信息
     **/
    private TextView tvSendInfo;
    /**
     * 应支付金额
     **/
    private TextView tvPayMoney;
    /**
     * 合计（总共）
     **/
    private TextView tvAllMoney;
    /**
     * 箭头图标
     **/
    private ImageView ivArrow;
    /**
     * 选择收货人提示
     **/
    private TextView tvSelectShr;
    /**
     * 底部取消按钮
     **/
    private Button btnCancel;
    /**
     * 底部提交按钮
     **/
    private Button btnSubmit;
    /**
     * 收货人相关内容布局
     **/
    private LinearLayout llayoutShr;
    /**
     * 商品图片布局
     **/
    private LinearLayout llayoutPics;
    /**
     * 收货地址布局
     **/
    private LinearLayout llayoutAddr;
    /**
     * 选中收货人的id
     **/
    private String addrId;
    /**
     * 商品List
     **/
    public List<GetOrderDetailsResponse.Goods> goodsList;
    /**
     * Comma-joined goods_sn values, built in fillOrderData in goods-list order and sent as GID;
     * for goods A1 and B2 it reads "A1,B2".
     */
    private StringBuffer gIds;
    /**
     * Comma-joined goods_number values in the same order as gIds so the two can be paired by
     * position, sent as PROTOTAL; for quantities 2 and 1 it reads "2,1".
     */
    private StringBuffer gNums;
    /**
     * 配送费
     **/
    private String feeSubmit;
    /** 订单**/
    private String orderId;
    /**
     * Taken unchanged from the "prop" intent extra and passed on as PROP when submitting and as an
     * extra to PayActivity.
     */
    private String prop;
    /** 活动ID **/
    private String hid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_confirm_order);
        // findViewsInit must run before the branch below, because it reads orderId from the intent
        // and creates goodsList, gIds and gNums, which both branches write into.
        findViewsInit();
        // No order id means a new order, so the address lookup and the fee request run
        // independently and each fills its own views; otherwise only the existing order's details
        // are fetched.
        if (Utils.isEmpty(orderId)) {
            getAddr();
            fillOrderData();
        } else {
            getOrderDetails();
        }
    }

    private void findViewsInit() {
        setTitles("确定订单");
        // Any of the three extras may be absent; orderId then stays null, which onCreate and
        // onClick treat as a not-yet-submitted order.
        orderId = getIntent().getStringExtra("orderId");
        prop=getIntent().getStringExtra("prop");
        hid=getIntent().getStringExtra("hid");
        findViewById(R.id.llayout_confirm_order_check).setOnClickListener(this);
        tvAllNum = (TextView) findViewById(R.id.tv_confirm_order_all_num);
        tvSmallAmount = (TextView) findViewById(R.id.tv_confirm_order_small_amount);
        tvNamePhone = (TextView) findViewById(R.id.tv_confirm_order_name_phone);
        tvAddr = (TextView) findViewById(R.id.tv_confirm_order_addr);
        llayoutPics = (LinearLayout) findViewById(R.id.llayout_confirm_order_pics);
        tvSendWay = (TextView) findViewById(R.id.tv_confirm_order_send_way);
        tvSendMoney = (TextView) findViewById(R.id.tv_confirm_order_send_money);
        etFaPiao = (EditText) findViewById(R.id.et_confirm_order_fapiao);
        etMsg = (EditText) findViewById(R.id.et_confirm_order_info);
        tvAllGoodsAmount = (TextView) findViewById(R.id.tv_confirm_order_all_goods_amount);
        tvStatus = (TextView) findViewById(R.id.tv_confirm_order_status);
        tvSendMoney2 = (TextView) findViewById(R.id.tv_confirm_order_send_money2);
        tvSendInfo = (TextView) findViewById(R.id.tv_confirm_order_send_info);
        tvPayMoney = (TextView) findViewById(R.id.tv_confirm_order_pay_money);
        tvAllMoney = (TextView) findViewById(R.id.tv_confirm_order_all_money);
        ivArrow = (ImageView) findViewById(R.id.iv_confirm_order_arrow);
        btnCancel = (Button) findViewById(R.id.btn_confirm_order_cancel);
        btnSubmit = (Button) findViewById(R.id.btn_confirm_order_submit);
        llayoutAddr = (LinearLayout) findViewById(R.id.llayout_confirm_order_addr);
        llayoutAddr.setOnClickListener(this);
        llayoutShr = (LinearLayout) findViewById(R.id.llayout_confirm_order_shr);
        tvSelectShr = (TextView) findViewById(R.id.tv_confirm_order_select_shr);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Created empty here and filled either from the intent in fillOrderData or from the detail
        // reply, depending on the path onCreate picks.
        goodsList = new ArrayList<GetOrderDetailsResponse.Goods>();
        gIds = new StringBuffer();
        gNums = new StringBuffer();
    }

    /**
     * Maps the server status code to its label: "0" awaiting payment, "1" paid, "2" shipped, "3"
     * received, "4" cancelled; any other value, including null, gives an empty string because the
     * literal is the receiver of equals.
     */
    private String getStatusType(String status) {
        return "0".equals(status) ? "待支付" : ("1".equals(status) ? "已支付" : "2".equals(status) ? "已发货" :
                "3".equals(status) ? "已收货" : "4".equals(status) ? "已取消" : "");
    }


    /**
     * Posts TOKEN, UID and ORDERCODE and fills every view from the reply; the same status codes as
     * in getStatusType decide which bottom buttons are shown and what they say.
     */
    public void getOrderDetails() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("ORDERCODE", orderId);
        AsynHttpRequest.httpPost(pd, this , "https://api.shop.example/jsy/api/v2/user/queryOrderDetails.htm", map,
                GetOrderDetailsResponse.class,new JsonHttpRepSuccessListener<GetOrderDetailsResponse>() {
                    @Override
                    public void onRequsetSuccess(GetOrderDetailsResponse obj,
                                                 String descript) {
                        try {
                            tvAllNum.setText("共" + obj.totalNumber + "件");
                            // Html.fromHtml lets one TextView show the label in grey and the
                            // amount in blue.
                            tvSmallAmount.setText(Html.fromHtml("<font color=\"#333333\">小计：</font><font color=\"#0079eb\">￥" + Utils.formatDouble2(obj.goods_amount) + "元</font>"));
                            tvNamePhone.setText("收货人：" + obj.addrMap.consignee + "　" + obj.addrMap.mobile);
                            tvAddr.setText("收货地址：" + obj.addrMap.address);
                            // An existing order already has its address, so the prompt and arrow
                            // are hidden and the address row is disabled so the picker cannot
                            // open.
                            llayoutShr.setVisibility(View.VISIBLE);
                            tvSelectShr.setVisibility(View.GONE);
                            ivArrow.setVisibility(View.GONE);
                            llayoutAddr.setEnabled(false);
                            // Kept in feeSubmit so both fee labels show the same formatted value.
                            feeSubmit=Utils.formatDouble2(obj.shipping_fee);
                            tvSendMoney.setText("快递：￥" + feeSubmit + "元");
                            // Invoice title and note become read-only, and the hints are cleared
                            // so an empty value shows blank rather than a prompt.
                            etFaPiao.setEnabled(false);
                            etFaPiao.setHint("");
                            etFaPiao.setText(obj.inv_payee);
                            etMsg.setEnabled(false);
                            etMsg.setHint("");
                            etMsg.setText(obj.pay_note);
                            tvAllGoodsAmount.setText("商品总价：￥" + Utils.formatDouble2(obj.goods_amount) + "元");
                            tvStatus.setText(Html.fromHtml("<font color=\"#333333\">订单状态：</font><font color=\"#0079eb\">" + getStatusType(obj.order_status) + "</font>"));
                            tvSendMoney2.setText("配送费用：￥" + feeSubmit + "元");
                            tvSendInfo.setText(Utils.initStr(obj.shipping_name, "") + "　" + Utils.initStr(obj.extension_code, ""));//发货信息
                            tvPayMoney.setText(Html.fromHtml("<font color=\"#333333\">应支付金额：</font><font color=\"#0079eb\">￥" + Utils.formatDouble2(obj.order_amount) + "元</font>"));
                            tvAllMoney.setText(Html.fromHtml("<font color=\"#333333\">合计：</font><font color=\"#0079eb\">￥" + Utils.formatDouble2(obj.order_amount) + "元</font>"));
                            // For status "0", cancel is offered and the label "确认订单" makes onClick
                            // open PayActivity, because orderId is already set.
                            if (obj.order_status.equals("0")) {
                                btnCancel.setVisibility( View.VISIBLE);
                                btnSubmit.setText("确认订单");
                                btnSubmit.setEnabled(true);
                            } else {
                                btnCancel.setVisibility(View.GONE);
                                if (obj.order_status.equals("1")) {//已支付
                                    btnSubmit.setText("已支付");
                                    // Finished states grey out and disable the button; a status
                                    // outside "0" to "4" leaves the submit button as laid out.
                                    btnSubmit.setBackgroundColor(Color.parseColor("#999999"));
                                    btnSubmit.setEnabled(false);
                                } else if (obj.order_status.equals("2")) {//已发货
                                    // "确认收货" (confirm receipt) is the label onClick checks before
                                    // asking and then posting status "3".
                                    btnSubmit.setText("确认收货");
                                    btnSubmit.setEnabled(true);
                                } else if (obj.order_status.equals("3")) {//已收货
                                    btnSubmit.setText("已收货");
                                    btnSubmit.setBackgroundColor(Color.parseColor("#999999"));
                                    btnSubmit.setEnabled(false);
                                } else if (obj.order_status.equals("4")) {//已取消
                                    btnSubmit.setText("已取消");
                                    btnSubmit.setBackgroundColor(Color.parseColor("#999999"));
                                    btnSubmit.setEnabled(false);
                                }
                            }
                            // Kept so the goods-check screen opened from onClick can show the full
                            // list, even though at most four thumbnails are drawn.
                            goodsList.addAll(obj.goodsList);
                            int picWh = Utils.dip2px(ConfirmOrderActivity.this, 60);
                            // One 60dp-square LayoutParams with a 10dp left margin is shared by
                            // every thumbnail.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWh, picWh);
                            layoutParams.leftMargin = Utils.dip2px(ConfirmOrderActivity.this, 10);
                            int size = obj.goodsList.size();
                            // At most four thumbnails are drawn; with six goods, only indices 0 to
                            // 3 get an image.
                            int max = size > 4 ? 4 : size;
                            for (int i = 0; i < max; i++) {
                                ImageView iv = new ImageView(ConfirmOrderActivity.this);
                                iv.setLayoutParams(layoutParams);
                                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                                // goods_img is appended to the host as a path, and nopic_3x is
                                // passed as the fallback drawable.
                                Utils.showImage(ConfirmOrderActivity.this, "http://api.shop.example" + obj.goodsList.get(i).goods_img, R.drawable.nopic_3x, iv);
                                llayoutPics.addView(iv);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int status, String descript) {
                        // Failure callback: its description is shown as a toast.
                        showToast(descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean connectFailure, int statusCode,
                                        byte[] responseBody, Map<String, String> header) {
                        // If there is an error body, it is parsed as JSON and its "RESON" field is
                        // shown; a non-JSON body or a missing field only prints the stack trace,
                        // and a null body shows nothing.
                        if (responseBody != null) {
                            try {
                                JSONObject jo = new JSONObject(new String(responseBody));
                                showToast(jo.getString("RESON"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * For a new order: reads the goods from the "goodsList" serializable extra, then sums the
     * weight and builds the id and quantity strings in one pass before requesting the fee.
     */
    private void fillOrderData() {
        Intent intent = getIntent();
        // The extra is required, because ArrayList.addAll throws a NullPointerException when given
        // null.
        goodsList.addAll((List) intent.getSerializableExtra("goodsList"));
        int sizeGoods = goodsList.size();
        double allWeight = 0;
        for (int i = 0; i < sizeGoods; i++) {
            // Total weight is the sum of weight times quantity; goods of weight 0.5 × 2 and 1.2 ×
            // 1 give 2.2, sent as the string "2.2".
            allWeight += goodsList.get(i).goods_weight * goodsList.get(i).goods_number;
            gIds.append(goodsList.get(i).goods_sn);
            // The separator is skipped after the last item, so there is no trailing comma; an
            // empty list leaves both strings empty and the weight at 0.
            gIds.append(i == sizeGoods - 1 ? "" : ",");
            gNums.append(goodsList.get(i).goods_number);
            gNums.append(i == sizeGoods - 1 ? "" : ",");
        }
        // The fee request is asynchronous; the totals and feeSubmit are set only when it answers.
        getSendMoney(String.valueOf(allWeight));
        int picWh = Utils.dip2px(ConfirmOrderActivity.this, 60);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWh, picWh);
        layoutParams.leftMargin = Utils.dip2px(ConfirmOrderActivity.this, 10);
        // Uses the same four-thumbnail cap and sizing as the detail reply.
        int max = sizeGoods > 4 ? 4 : sizeGoods;
        for (int i = 0; i < max; i++) {
            ImageView iv = new ImageView(ConfirmOrderActivity.this);
            iv.setLayoutParams(layoutParams);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            Utils.showImage(ConfirmOrderActivity.this, "http://api.shop.example" + goodsList.get(i).goods_img, R.drawable.nopic_3x, iv);
            llayoutPics.addView(iv);
        }
    }

    /**
     * Fetches the user's address list, shows the first entry whose ismr is "1", and stores its id
     * in addrId for submitOrder.
     */
    public void getAddr() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/queryAddressList.htm", map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequsetSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            if (size > 0) {
                                // Each entry is parsed with Gson into GetAddrResponse; the loop
                                // breaks at the first default, so any later default is ignored.
                                for (int i = 0; i < size; i++) {
                                    Gson gson = new Gson();
                                    GetAddrResponse gar = gson.fromJson(obj.getJSONObject(i).toString(), GetAddrResponse.class);
                                    // 使用默认地址
                                    if (gar.ismr.equals("1")) {
                                        llayoutShr.setVisibility(View.VISIBLE);
                                        tvSelectShr.setVisibility(View.GONE);
                                        tvNamePhone.setText("收货人：" + gar.consignee + "　" + gar.mobile);
                                        // The address is shown as provinces followed directly by
                                        // street, with no separator.
                                        tvAddr.setText("收货地址：" + gar.provinces + gar.street);
                                        addrId = gar.id;
                                        break;
                                    }
                                }
                            } else {
                                // An empty list hides the consignee block but keeps its space
                                // (INVISIBLE) and shows the select prompt; a non-empty list with
                                // no default changes no views and leaves addrId unset.
                                llayoutShr.setVisibility(View.INVISIBLE);
                                tvSelectShr.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int status, String descript) {
                        // A failure callback carrying "操作成功" (operation succeeded) is not shown as
                        // a toast.
                        if (!"操作成功".equals(descript)){
                            showToast(descript);
                        }
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean connectFailure, int statusCode,
                                        byte[] responseBody, Map<String, String> header) {
                        if (responseBody != null) {
                            try {
                                JSONObject jo = new JSONObject(new String(responseBody));
                                showToast(jo.getString("RESON"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Posts the total weight to the fee service; on success it recomputes the item count and
     * subtotal from goodsList and fills every money label for the new order.
     */
    public void getSendMoney(String weight) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("WEIGHT", weight);
        AsynHttpRequest.httpPost(pd, this , "https://api.shop.example/jsy/api/v2/user/calFee.htm", map,
                GetSendMoneyResponse.class,new JsonHttpRepSuccessListener<GetSendMoneyResponse>() {
                    @Override
                    public void onRequsetSuccess(GetSendMoneyResponse obj,
                                                 String descript) {
                        try {
                            int sizeGoods = goodsList.size();
                            int allNum = 0;
                            double smallMoney = 0;
                            for (int i = 0; i < sizeGoods; i++) {
                                allNum += goodsList.get(i).goods_number;
                                // The subtotal uses market_price times quantity; for example, 2 ×
                                // 10.5 plus 1 × 30 gives 51.
                                smallMoney += goodsList.get(i).goods_number * goodsList.get(i).market_price;
                            }
                            // The fee is stored formatted in feeSubmit, which submitOrder sends;
                            // with a fee of 8 and a subtotal of 51, both the payable and total
                            // labels show 59 as formatted by Utils.formatDouble2.
                            double money = obj.FEE;
                            feeSubmit=Utils.formatDouble2(money);
                            tvAllNum.setText("共" + allNum + "件");
                            tvSmallAmount.setText(Html.fromHtml("<font color=\"#333333\">小计：</font><font color=\"#0079eb\">￥" +
                                    Utils.formatDouble2(smallMoney) + "元</font>"));
                            tvAllGoodsAmount.setText("商品总价：￥" + Utils.formatDouble2(smallMoney) + "元");
                            tvPayMoney.setText(Html.fromHtml("<font color=\"#333333\">应支付金额：</font><font color=\"#0079eb\">￥" +
                                    Utils.formatDouble2(smallMoney + money) + "元</font>"));
                            tvAllMoney.setText(Html.fromHtml("<font color=\"#333333\">合计：</font><font color=\"#0079eb\">￥" +
                                    Utils.formatDouble2(smallMoney + money) + "元</font>"));
                            tvSendMoney.setText("快递：￥" + feeSubmit + "元");
                            tvSendMoney2.setText("配送费用：￥" + feeSubmit + "元");
                            // A new order shows the unpaid status "未支付" and empty shipping info.
                            tvStatus.setText(Html.fromHtml("<font color=\"#333333\">订单状态：</font><font color=\"#0079eb\">未支付</font>"));
                            tvSendInfo.setText("");
                            // onClick matches this label to submit the order.
                            btnSubmit.setText("确认订单");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int status, String descript) {
                        showToast(descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean connectFailure, int statusCode,
                                        byte[] responseBody, Map<String, String> header) {
                        if (responseBody != null) {
                            try {
                                JSONObject jo = new JSONObject(new String(responseBody));
                                showToast(jo.getString("RESON"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker or payment screen leaves the page
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0://返回选择地址
                    // Request code 0 is the address picker; the returned "addr" extra replaces the
                    // shown consignee and addrId.
                    if (data != null) {
                        llayoutShr.setVisibility(View.VISIBLE);
                        tvSelectShr.setVisibility(View.GONE);
                        GetAddrResponse addr = (GetAddrResponse) data.getSerializableExtra("addr");
                        addrId = addr.id;
                        tvNamePhone.setText("收货人：" + addr.consignee + "　" + addr.mobile);
                        tvAddr.setText("收货地址：" + addr.provinces + addr.street);
                    } else {
                        // With no data returned, the address list is reloaded from the server,
                        // which re-applies the default address.
                        getAddr();
                    }
                    break;
                case 1://返回去支付
                    // Request code 1 is payment; a successful return closes this page and passes
                    // RESULT_OK on to its caller.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * 修改订单状态
     *
     * @param status 要更改的状态 3：已收货；4：已取消
     **/
    public void updateOrderStatus(final String status) {
        // Posts STATUS together with orderId, so it applies only to an existing or just-submitted
        // order.
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("STATUS", status);
        map.put("ORDERCODE", orderId);
        AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/modifyOrderStatus.htm", map,
                String.class, new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequsetSuccess(String obj, String descript) {
                        try {
                            // The success payload string itself is used as the toast text, and
                            // then the page closes with RESULT_OK.
                            showToast(obj);
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onRequestFail(int status, String descript) {
                        showToast(descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean connectFailure, int statusCode,
                                        byte[] responseBody, Map<String, String> header) {
                        if (responseBody != null) {
                            try {
                                JSONObject jo = new JSONObject(new String(responseBody));
                                showToast(jo.getString("RESON"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 新建订单
     **/
    public void submitOrder() {
        // An address is required; addrId comes from the default address or from the picker.
        if (Utils.isEmpty(addrId)) {
            showToast("请选择收货地址");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("AID", addrId);
        // FEE is feeSubmit from the fee reply; GID and PROTOTAL are the parallel comma lists built
        // in fillOrderData.
        map.put("FEE", feeSubmit);
        map.put("GID", gIds.toString());
        map.put("PROTOTAL", gNums.toString());
        map.put("PROP", prop);
        // HID is sent only when an hid extra was given.
        if (!Utils.isEmpty(hid)){
            map.put("HID",hid);
        }
        // The invoice title and note are trimmed, and empty fields are sent as empty strings.
        map.put("INVPAY", etFaPiao.getText().toString().trim());
        map.put("NOTE", etMsg.getText().toString().trim());
        AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/submitOrder.htm", map,
                SubmitOrderResponse.class, new JsonHttpRepSuccessListener<SubmitOrderResponse>() {
                    @Override
                    public void onRequsetSuccess(SubmitOrderResponse obj, String descript) {
                        try {
                            showToast(descript);
                            // Storing the new code means a later tap on "确认订单" opens PayActivity
                            // instead of submitting again, for example after backing out of
                            // payment.
                            orderId = obj.ordercode;
                            // Request code 1 lets a successful payment close this page through
                            // onActivityResult.
                            startActivityForResult(new Intent(ConfirmOrderActivity.this, PayActivity.class).
                                    putExtra("orderId", obj.ordercode).putExtra("prop",prop), 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int status, String descript) {
                        showToast(descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean connectFailure, int statusCode,
                                        byte[] responseBody, Map<String, String> header) {
                        if (responseBody != null) {
                            try {
                                JSONObject jo = new JSONObject(new String(responseBody));
                                showToast(jo.getString("RESON"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles its own clicks first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llayout_confirm_order_check://查看商品
                MobclickAgent.onEvent(this,"click_buy_list");
                Bundle bundle = new Bundle();
                // goodsList is an ArrayList, which is Serializable, so the cast holds.
                bundle.putSerializable("goodsList", (Serializable) goodsList);
                startActivity(new Intent(this, GoodsCheckActivity.class).putExtras(bundle));
                break;
            case R.id.llayout_confirm_order_addr:
                // Request code 0 routes the chosen address back to onActivityResult; for existing
                // orders this row is disabled.
                startActivityForResult(new Intent(this, AddrActivity.class), 0);//跳转收货地址
                break;
            case R.id.btn_confirm_order_cancel://取消订单
                MobclickAgent.onEvent(this,"click_order_cancle");
                // Status "4" is posted only after the user confirms the dialog.
                showAskDialog("是否取消此订单？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateOrderStatus("4");
                    }
                });
                break;
            case R.id.btn_confirm_order_submit:
                // The label set by the callbacks is the state here: "确认订单" submits or pays, "确认收货"
                // confirms receipt, and the greyed-out finished labels match neither branch, so
                // tapping does nothing.
                String btnText = btnSubmit.getText().toString();
                if ("确认订单".equals(btnText)) {
                    // No orderId yet means a new order that must be submitted; with an id, the
                    // order already exists and goes straight to payment.
                    if (Utils.isEmpty(orderId) ){
                        MobclickAgent.onEvent(this,"click_submit_cancle");
                        submitOrder();//确认下单
                    }else {
                        MobclickAgent.onEvent(this,"click_order_ok");
                        startActivityForResult(new Intent(this, PayActivity.class).putExtra("orderId", orderId).
                                putExtra("prop",prop), 1);
                    }
                } else if ("确认收货".equals(btnText)){//确认收货
                    MobclickAgent.onEvent(this,"click_order_finish");
                    showAskDialog("是否确认收货？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateOrderStatus("3");
                        }
                    });
                }
                break;
        }
    }
}
