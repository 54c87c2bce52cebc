/*
 * Shows the splash layout and, 1500 ms later on the main thread, starts exactly one next screen
 * chosen from nationalSave, then finishes itself.
 */
package com.bravavan.threetree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.tools.Utils;

/**
 * 启动页：首次安装进引导页，未登录进登录页，否则进首页
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (nationalSave.getFirst()) {
                    startActivity(new Intent(WelcomeActivity.this, ApagerActivity.class));
                } else if (Utils.isEmpty(nationalSave.getToken()) || Utils.isEmpty(nationalSave.getUserId())) {
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                }
                // Finishing after any of the three branches keeps the splash out of the back
                // stack.
                finish();
            }
        }, 1500);
    }
}
