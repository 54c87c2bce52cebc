/*
 * Collects a feedback message from the user and posts it, with the token and user id, to the
 * suggestion endpoint. The submit button routes through onClick to submit, which rejects blank
 * input. On success the server's description is shown and the screen closes. On failure the
 * returned message is shown and the typed text stays in place.
 */
package com.bravavan.threetree.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_freeback);

        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("意见反馈");

        etContent = (EditText) findViewById(R.id.et_feedback_content);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(this);
    }

    protected void submit() {
        // The text is trimmed first, so input made only of spaces counts as empty and nothing is
        // sent.
        final String contentStr = etContent.getText().toString().trim();
        if (Utils.isEmpty(contentStr)) {
            showToast("请输入意见建议");
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("SUG", contentStr);
        // The response type is String, so the success handler uses only the description text and
        // no parsed body.
        AsynHttpRequest.httpPost(pd, FeedBackActivity.this, "https://api.app.example/jsy/api/v1/user/suggest.htm", map, String.class, new JsonHttpRepSuccessListener<String>() {

            @Override
            public void onRequsetSuccess(String obj, String descript) {
                showToast(descript);
                finish();
            }

            @Override
            public void onRequestFail(int status, String descript) {
                showToast(descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                // An error body is shown only when it parses as JSON with a RESON field; parse
                // failures are only logged.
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
            case R.id.btn_feedback_submit:
                submit();
                break;
        }
    }

}
