/*
 * Renders the stored user id as a QR bitmap, 200 dp converted to pixels by Utils.dip2px, and also
 * shows the same id as text.
 */
package com.bravavan.threetree.home;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.tools.Utils;

/**
 * 付款码：收银员扫描的码就是当前登录用户的id（NationalSave中的user_id）
 */
public class HomePayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_home_pay);
        setTitles("付款码");
        String code = nationalSave.getUserId();
        // Width and height use the same pixel size, so the code stays square at any screen
        // density.
        int size = Utils.dip2px(this, 200f);
        ((ImageView) findViewById(R.id.iv_home_pay_code)).setImageBitmap(Utils.createQRImage(code, size, size));
        ((TextView) findViewById(R.id.tv_home_pay_code)).setText(code);
    }
}
