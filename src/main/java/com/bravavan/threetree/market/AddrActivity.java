/*
 * Shows the signed-in user's shipping addresses in a list and lets them add a new one. onCreate
 * wires the list to its adapter, then getAddr posts the token and user id and, on success, refills
 * the shared list from the returned JSON array. The add button opens EditAddrActivity with flag
 * "add" under request code 0. When that screen returns RESULT_OK, the list is emptied and fetched
 * again. A static instance field points to the live activity between onCreate and onDestroy.
 */
package com.bravavan.threetree.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterAddr;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetAddrResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @descrpition 收货地址界面
 */
public class AddrActivity extends BaseActivity {

    /**
     * Assigned in onCreate and reset to null in onDestroy, so anyone reading it must handle null
     * when no AddrActivity exists.
     */
    public static AddrActivity instance;
    private ListView listView;
    private AdapterAddr adapterAddr;
    /**
     * Backing list handed to adapterAddr; it is only changed in place with clear and add, so the
     * adapter keeps seeing the same instance.
     */
    private List<GetAddrResponse> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_addr);
        findViewsInit();
        getAddr();
        // Setting RESULT_OK here means whichever screen started this one for a result gets
        // RESULT_OK when it finishes, even if nothing was changed.
        setResult(RESULT_OK);
    }

    private void findViewsInit() {
        setTitles("收货地址");
        listView = (ListView)findViewById(R.id.lv_addr);
        list = new ArrayList<GetAddrResponse>();
        adapterAddr = new AdapterAddr(AddrActivity.this, list);
        listView.setAdapter(adapterAddr);
        findViewById(R.id.btn_addr_add_new).setOnClickListener(this);
    }

    // 获得收货地址列表
    public void getAddr() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        AsynHttpRequest.httpPost(pd, AddrActivity.this, "https://api.shop.example/jsy/api/v2/user/queryAddressList.htm", map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequsetSuccess(JSONArray obj, String descript) {
                        try {
                            // Clearing before the loop makes each fetch replace the rows rather
                            // than append to them.
                            if (list != null) {
                                list.clear();
                            }
                            GetAddrResponse addr;
                            int size = obj.length();
                            for (int i = 0; i < size; i++) {
                                // Each array element is turned back into a JSON string and parsed
                                // by Gson. If one element fails, the loop stops and the catch only
                                // prints the trace, so the adapter is not notified.
                                addr = new Gson().fromJson(obj.getJSONObject(i).toString(), GetAddrResponse.class);
                                list.add(addr);
                            }
                            adapterAddr.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int status, String descript) {
                        // A failure whose description is exactly "操作成功" shows no toast; any other
                        // description is shown.
                        if (!"操作成功".equals(descript)) {
                            showToast(descript);
                        }
                    }

                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        // A null body produces no message. Otherwise the body is parsed as JSON
                        // and its "RESON" field is shown; malformed JSON or a missing key only
                        // prints a stack trace.
                        if (rawData != null) {
                            try {
                                showToast(new JSONObject(new String(rawData)).getString("RESON"));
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
        // Only request code 0, which is the add-address launch in onClick, triggers a reload.
        // Clearing and notifying first removes the old rows while the new request is in flight.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            list.clear();
            adapterAddr.notifyDataSetChanged();
            getAddr();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the destroyed activity is no longer reachable through
        // instance.
        instance = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_addr_add_new:
                // The analytics event is recorded before the edit screen is launched.
                MobclickAgent.onEvent(AddrActivity.this, "click_add_adress");
                startActivityForResult(new Intent(AddrActivity.this, EditAddrActivity.class).putExtra("flag", "add"), 0);
                break;
            default:
                break;
        }
    }
}
