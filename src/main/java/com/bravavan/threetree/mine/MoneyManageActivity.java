/*
 * Shows the user's balance and a paged list of fund records, and handles the history, recharge and
 * withdrawal buttons. onCreate attaches an adapter over the activity's own list, then sends the
 * list request and a user-info request. The list response sets the balance text and appends rows,
 * while the user-info response only stores iscertify. Pull-to-refresh and load-more move begin
 * before re-requesting, and both failure callbacks step begin back so a failed page is asked for
 * again. Results from the recharge, withdrawal and ID-upload screens come back through
 * onActivityResult, which re-runs the matching request.
 */
package com.bravavan.threetree.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterMoneyManage;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetMoneyManageListResponse;
import com.bravavan.threetree.response.GetUserInfoResponse;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MoneyManageActivity extends BaseActivity implements XListView.IXListViewListener {

    private TextView tvAmount;
    private XListView xListView;
    private List<GetMoneyManageListResponse.MoneyManageList> list;
    private AdapterMoneyManage adapterMoneyManage;
    /**
     * Certification state taken from the user-info response; it stays null until getUserInfo
     * succeeds, and the withdrawal button branches on it.
     */
    private String iscertify;
    
    /**
     * 1-based page number sent as CURRENTPAGE; each request asks for 20 rows.
     */
    private int begin = 1;// 分页的开始下标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_money_manage);
        findViewsInit();
        getMoneyManageList();
        getUserInfo();
    }

    private void findViewsInit() {
        setTitles("资金管理");
        // The activity itself is the click listener for these three views, so their handling lives
        // in onClick.
        findViewById(R.id.iv_view_title_menu).setOnClickListener(this);
        findViewById(R.id.btn_money_manage_in).setOnClickListener(this);
        findViewById(R.id.btn_money_manage_out).setOnClickListener(this);
        tvAmount = (TextView) findViewById(R.id.tv_money_manage_amount);
        xListView = (XListView) findViewById(R.id.xlv_money_manage_list);
        // The adapter is given this same list instance, so the callbacks change it in place and
        // call notifyDataSetChanged rather than replacing it.
        list = new ArrayList<GetMoneyManageListResponse.MoneyManageList>();
        adapterMoneyManage = new AdapterMoneyManage(this, list);
        xListView.setAdapter(adapterMoneyManage);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
    }

    /** 获取资金管理列表  */
    protected void getMoneyManageList() {
        // Builds the POST form from the saved token and user id, plus the current page and a fixed
        // page size of 20.
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("CURRENTPAGE", String.valueOf(begin));
        map.put("PERNUM", "20");
        AsynHttpRequest.httpPost(pd, this, "https://api.server.example/jsy/api/v1/user/moneyMag.htm", map, GetMoneyManageListResponse.class,
                new JsonHttpRepSuccessListener<GetMoneyManageListResponse>() {

                    @Override
                    public void onRequsetSuccess(GetMoneyManageListResponse obj, String descript) {
                        try {
                            // Page 1 covers the first load, a refresh and the reload after a
                            // recharge, so earlier rows are dropped before this page is appended;
                            // later pages accumulate.
                            if (begin == 1) {
                                list.clear();
                            }

                            // A null body is shown as a zero balance and reported to onLoad as no
                            // data.
                            if (obj == null) {
                                tvAmount.setText("余额：0元");
                                onLoad(false, 0, xListView);
                            } else {
                                tvAmount.setText("余额：" + Utils.formatDouble2(obj.user_money) + "元");
                                // onLoad gets this page's row count before the rows are appended,
                                // e.g. 20 for a full page or 7 for a short last page.
                                onLoad(true, obj.dataList.size(), xListView);
                                list.addAll(obj.dataList);
                            }
                            adapterMoneyManage.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int status, String descript) {
                        // Undo the increment made by onLoadMore: if page 3 fails, begin drops back
                        // to 2 and the next load-more asks for page 3 again; page 1 is never
                        // lowered.
                        if (begin > 1) begin--;
                        onLoad(false, 0, xListView);
                        showToast(descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                            Map<String, String> httpHeaders) {
                        if (begin > 1) begin--;
                        onLoad(false, 0, xListView);
                        // The error body is read as JSON and its RESON field is shown; a body that
                        // does not parse or lacks that field only logs the exception, and a null
                        // body shows nothing.
                        if (rawData != null) {
                            try {
                                showToast((new JSONObject(new String(rawData)).getString("RESON")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Const.isFresh is static, so setting it here before the request is visible to every other
        // class that reads it.
        Const.isFresh = true;
        // The list is not cleared here but only when the page-1 response arrives, so the old rows
        // stay on screen until then.
        begin = 1;
        getMoneyManageList();
    }

    @Override
    public void onLoadMore() {
        Const.isFresh = true;
        // Advance to the next page before requesting; both failure callbacks roll this back.
        begin++;
        getMoneyManageList();
    }
    
    protected void getUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        // Unlike the list request, the first argument here is null; on success only iscertify is
        // stored, and that decides what the withdrawal button does.
        AsynHttpRequest.httpPost(null, this, "https://api.server.example/jsy/api/v1/user/showInfo.htm", map, GetUserInfoResponse.class,
                new JsonHttpRepSuccessListener<GetUserInfoResponse>() {

                    @Override
                    public void onRequsetSuccess(GetUserInfoResponse obj, String descript) {
                        try {
                            iscertify = obj.iscertify;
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
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                            Map<String, String> httpHeaders) {
                        if (rawData != null) {
                            try {
                                showToast((new JSONObject(new String(rawData)).getString("RESON")));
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
        if (resultCode == RESULT_OK) {
            // 充值成功刷新余额、充值记录
            if (requestCode == 0) {
                // Request code 0 is used by both the recharge and the withdrawal screens, so
                // either one returning RESULT_OK empties the list at once and reloads the balance
                // and records from page 1.
                list.clear();
                adapterMoneyManage.notifyDataSetChanged();
                begin = 1;
                getMoneyManageList();
            } else if (requestCode == 1) {
                // Code 1 comes from the ID-upload screen, so the user info is fetched again to
                // pick up the new certification state.
                getUserInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_view_title_menu:
                MobclickAgent.onEvent(MoneyManageActivity.this, "click_money_history"); // 统计事件
                startActivity(new Intent(this, HistoryListActivity.class));
                break;
            case R.id.btn_money_manage_in:
                startActivityForResult(new Intent(this, RechargeActivity.class), 0);
                break;
            case R.id.btn_money_manage_out:
                MobclickAgent.onEvent(MoneyManageActivity.this, "click_money_get_cash"); // 统计事件
                // Branches on iscertify: empty or "0" and "3" both offer the ID-upload screen with
                // request code 1, "1" shows a waiting notice, "2" opens the withdrawal screen with
                // request code 0, and any other value does nothing.
                if (Utils.isEmpty(iscertify) || iscertify.equals("0")) {
                    showAskDialog("提现需进行真实身份认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is started on the activity, so its result returns to
                            // onActivityResult with code 1 and triggers a user-info refresh.
                            startActivityForResult(new Intent(getApplicationContext(), UploadIDActivity.class), 1);
                        }
                    });
                } else if (!Utils.isEmpty(iscertify) && iscertify.equals("1")) {
                    // 等待审核
                    showAskDialogOneBtn("身份证审核中", null);
                } else if (!Utils.isEmpty(iscertify) && iscertify.equals("2")) {
                    // 已通过实名认证,弹出输入兑换金额界面
                    startActivityForResult(new Intent(this, EncashmentActivity.class), 0);
                } else if (!Utils.isEmpty(iscertify) && iscertify.equals("3")) {
                    // 拒绝认证，重新认证
                    showAskDialog("身份证未通过审核，请重新认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(getApplicationContext(), UploadIDActivity.class), 1);
                        }
                    });
                }
                break;
        }
    }
}
