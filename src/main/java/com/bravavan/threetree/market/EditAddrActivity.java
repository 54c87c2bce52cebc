/*
 * Lets the user add a new shipping address or edit and delete an existing one, choosing the mode
 * from the "flag" intent extra. In update mode the serialized "addr" extra fills the form and the
 * delete button is shown. Name and phone are entered through dialogs, and the area through a
 * SelectAreaActivity result. The default checkbox keeps isMR in step. Save and delete post to the
 * same endpoint, with TYPE "2" for add, "0" for update and "1" for delete, and on success the
 * activity returns RESULT_OK and finishes.
 */
package com.bravavan.threetree.market;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetAddrResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: EditAddrActivity
 * @description: 编辑收货地址
 */

public class EditAddrActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * These are plain TextViews, so the user cannot type into them: name and phone are filled by
     * showEditDialog in onClick, and area by onActivityResult.
     */
    private TextView tvName, tvPhone, tvArea;

    private EditText etAddr;

    private CheckBox cbDefault;

    /**
     * Only the exact value "update" selects edit mode; any other value, including a missing extra
     * (null), falls through to add mode.
     */
    private String flag;

    /**
     * Holds "1" or "0" and is sent as ISMR. It starts at "0" for a new address, is copied from
     * data.ismr in update mode, and then follows the checkbox through onCheckedChanged.
     */
    private String isMR = "0";
    /**
     * Set only in update mode; updateAddr and delAddr read data.id from it, and both are reachable
     * only when flag is "update".
     */
    private GetAddrResponse data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_addr);
        findViewsInit();
    }

    // 初始化数据
    private void findViewsInit() {
        flag = getIntent().getStringExtra("flag");
        // The right title menu acts as the save button; onClick receives it under the id
        // flayout_view_title.
        setRightMenu("保存");

        tvName = (TextView) findViewById(R.id.tv_edit_addr_name);
        tvPhone = (TextView) findViewById(R.id.tv_edit_addr_phone);
        tvArea = (TextView) findViewById(R.id.tv_edit_addr_area);
        etAddr = (EditText) findViewById(R.id.et_edit_addr_details);
        cbDefault = (CheckBox) findViewById(R.id.cb_edit_addr_default);

        if ("update".equals(flag)) {
            setTitles("修改地址");
            // The caller must put a GetAddrResponse under "addr" in the extras when it passes flag
            // "update".
            data = (GetAddrResponse) getIntent().getExtras().getSerializable("addr");// 获得地址详情
            findViewById(R.id.tv_edit_addr_del).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_edit_addr_del).setOnClickListener(this);

            tvName.setText(data.consignee);
            tvPhone.setText(data.mobile);
            tvArea.setText(data.provinces);
            etAddr.setText(data.street);
            // The box is checked here, before the listener is attached below, so onCheckedChanged
            // does not fire; isMR is therefore set explicitly on the next line. Any ismr other
            // than "1", including null, gives "0".
            cbDefault.setChecked("1".equals(data.ismr));
            isMR = "1".equals(data.ismr) ? "1" : "0";
        } else {
            setTitles("添加新地址");
            // In add mode the delete button is hidden and never gets a click listener, so delAddr,
            // which needs data, cannot be triggered.
            findViewById(R.id.tv_edit_addr_del).setVisibility(View.GONE);
        }

        tvName.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        // Attached after the initial setChecked so that only user toggles update isMR.
        cbDefault.setOnCheckedChangeListener(this);
    }

    // 添加新地址
    protected void addAddr() {
        // Fields are checked in order: name, phone, area, detailed address. The first one whose
        // trimmed text Utils.isEmpty reports as empty shows its own toast, and nothing is sent.
        String nameStr = tvName.getText().toString().trim();
        if (Utils.isEmpty(nameStr)) {
            showToast("请输入收货人的姓名");
        } else {
            String phoneStr = tvPhone.getText().toString().trim();
            if (Utils.isEmpty(phoneStr)) {
                showToast("请输入收货人的联系电话");
            } else {
                String areaStr = tvArea.getText().toString().trim();
                if (Utils.isEmpty(areaStr)) {
                    showToast("请选择所在地区");
                } else {
                    String addrStr = etAddr.getText().toString().trim();
                    if (Utils.isEmpty(addrStr)) {
                        showToast("请输入详细地址");
                    } else {
                        // TYPE "2" marks an add; no AID is sent because the address has no id yet.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("TOKEN", nationalSave.getToken());
                        map.put("UID", nationalSave.getUserId());
                        map.put("TYPE", "2");
                        map.put("ISMR", isMR);
                        map.put("NAME", nameStr);
                        map.put("PHONE", phoneStr);
                        map.put("PROVINCES", areaStr);
                        map.put("STREET", addrStr);
                        AsynHttpRequest.httpPost(pd, this,
                                "https://api.shop.example/jsy/api/v2/user/magShippingAddress.htm", map, String.class,
                                new JsonHttpRepSuccessListener<String>() {
                                    @Override
                                    public void onRequsetSuccess(final String obj,
                                                                 String descript) {
                                        // The finishing steps run through a Handler bound to the
                                        // looper of the thread running this callback. setResult
                                        // comes before finish so the caller receives RESULT_OK.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToast(obj);
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onRequestFail(int status,
                                                              String descript) {
                                        // The server rejected the request; its description is
                                        // shown and the form stays open for correction.
                                        showToast(descript);
                                    }
                                }, new JsonHttpRepFailListener() {

                                    @Override
                                    public void onError(boolean isNoNet,
                                                        int httpStatusCode, byte[] rawData,
                                                        Map<String, String> httpHeaders) {
                                        // The raw error body is parsed as JSON and its "RESON"
                                        // field is shown. A null body, bad JSON or a missing key
                                        // shows no toast, and the JSON failures are only logged.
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

                }

            }

        }
    }

    // 修改地址

    protected void updateAddr() {
        // Uses the same validation chain as addAddr; the request differs only by carrying AID from
        // data.id and TYPE "0".
        String nameStr = tvName.getText().toString().trim();
        if (Utils.isEmpty(nameStr)) {
            showToast("请输入收货人的姓名");
        } else {
            String phoneStr = tvPhone.getText().toString().trim();
            if (Utils.isEmpty(phoneStr)) {
                showToast("请输入收货人的联系电话");
            } else {
                String areaStr = tvArea.getText().toString().trim();
                if (Utils.isEmpty(areaStr)) {
                    showToast("请选择所在地区");
                } else {
                    String addrStr = etAddr.getText().toString().trim();
                    if (Utils.isEmpty(addrStr)) {
                        showToast("请输入详细地址");
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("TOKEN", nationalSave.getToken());
                        map.put("UID", nationalSave.getUserId());
                        // data is non-null here because updateAddr is called only when flag is
                        // "update", which is also when data was loaded.
                        map.put("AID", data.id);
                        map.put("TYPE", "0");
                        map.put("ISMR", isMR);
                        map.put("NAME", nameStr);
                        map.put("PHONE", phoneStr);
                        map.put("PROVINCES", areaStr);
                        map.put("STREET", addrStr);
                        AsynHttpRequest.httpPost(pd, this,
                                "https://api.shop.example/jsy/api/v2/user/magShippingAddress.htm", map, String.class,
                                new JsonHttpRepSuccessListener<String>() {
                                    @Override
                                    public void onRequsetSuccess(final String obj,
                                                                 String descript) {
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToast(obj);
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onRequestFail(int status,
                                                              String descript) {
                                        showToast(descript);
                                    }
                                }, new JsonHttpRepFailListener() {

                                    @Override
                                    public void onError(boolean isNoNet,
                                                        int httpStatusCode, byte[] rawData,
                                                        Map<String, String> httpHeaders) {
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

                }

            }

        }
    }

    // 删除地址
    protected void delAddr() {
        // There is no form validation: only the credentials, the address id and TYPE "1" are sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("AID", data.id);
        map.put("TYPE", "1");
        // Unlike add and update, this call passes null as the first argument instead of pd.
        AsynHttpRequest.httpPost(null, this,
                "https://api.shop.example/jsy/api/v2/user/magShippingAddress.htm", map, String.class,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequsetSuccess(String obj,
                                                 String descript) {
                        // Success is handled directly in the callback without a Handler post, and
                        // any exception thrown while finishing is only logged.
                        try {
                            showToast(obj);
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int status,
                                              String descript) {
                        showToast(descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet,
                                        int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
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
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flayout_view_title:// 点击保存
                // The save button routes by mode: "update" edits the loaded address, and any other
                // flag creates a new one.
                if ("update".equals(flag)) {
                    updateAddr();
                } else {
                    addAddr();
                }
                break;
            case R.id.tv_edit_addr_name:// 修改收货人姓名
                // The last argument is false for the name field and true for the phone field
                // below.
                showEditDialog("请输入收货人的姓名", (TextView) v, false);
                break;
            case R.id.tv_edit_addr_phone:// 修改收货人电话
                showEditDialog("请输入收货人的联系电话", (TextView) v, true);
                break;
            case R.id.tv_edit_addr_area:// 修改收货人所在地区
                // Request code 0 is matched in onActivityResult to fill the area field.
                startActivityForResult(new Intent(EditAddrActivity.this, SelectAreaActivity.class), 0);
                break;
            case R.id.tv_edit_addr_del:// 点击删除地址
                // The address is deleted only through the confirmation dialog's listener.
                showAskDialog("是否删除该收货地址？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delAddr();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter data here is the result Intent and shadows the address field of the same
        // name.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // A cancelled or failed area selection leaves the current area text unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    // The three parts are joined with no separator, so "A", "B", "C" gives "ABC".
                    tvArea.setText(data.getStringExtra("province") + Utils.initStr(data.getStringExtra("city"), "") + Utils.initStr(data.getStringExtra("distr"), ""));
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps ISMR in step with the checkbox for the next save.
        isMR = isChecked ? "1" : "0";
    }
}
