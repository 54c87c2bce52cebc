package com.bravavan.threetree.activity;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.bravavan.threetree.R;
import com.bravavan.threetree.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private Activity launch() throws Exception {
        server();
        Context app = RuntimeEnvironment.getApplication();
        android.content.Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        idleFor(2000);
        return a;
    }

    @Test
    public void firstStartShowsTheGuideWhoseLastPageOpensLogin() throws Exception {
        assertTrue(launch() instanceof WelcomeActivity);
        ApagerActivity guide = follow();
        View ok = guide.findViewById(R.id.img_ok);
        assertEquals(View.INVISIBLE, ok.getVisibility());
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertTrue(follow() instanceof LoginActivity);
    }

    @Test
    public void laterStartsOpenLoginWithoutATokenAndTheTabsWithOne() throws Exception {
        launch();
        assertTrue(follow() instanceof ApagerActivity);
        Activity welcome = launch();
        LoginActivity login = follow();
        assertTrue(welcome.isFinishing());
        type(login, R.id.et_login_name, PHONE);
        type(login, R.id.et_login_pwd, PWD);
        click(login, R.id.btn_login_submit);
        assertTrue(follow() instanceof MainActivity);
        launch();
        assertTrue(follow() instanceof MainActivity);
    }

    @Test
    public void registerThenLogInLandsOnTheHomeTab() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_login_regist);
        RegistActivity reg = follow();
        String phone = "13700000001";
        type(reg, R.id.et_regist_phone, phone);
        click(reg, R.id.tv_regist_get);
        waitToast("验证码已发送");
        type(reg, R.id.et_regist_code, server().store.find("codes", "phone", phone).get("code").getAsString());
        type(reg, R.id.et_regist_name, "新用户");
        type(reg, R.id.et_regist_pwd, "abc123");
        type(reg, R.id.et_regist_pwd_again, "abc123");
        click(reg, R.id.btn_regist_submit);
        waitUntil(reg::isFinishing);
        assertEquals("注册成功", toast());

        type(login, R.id.et_login_name, phone);
        type(login, R.id.et_login_pwd, "abc123");
        click(login, R.id.btn_login_submit);
        MainActivity main = follow();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_home)).isChecked());
        HomeFragment home = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        assertTrue(home != null && home.isVisible());
    }
}
