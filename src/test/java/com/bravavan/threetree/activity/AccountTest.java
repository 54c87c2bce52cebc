/*
 * Robolectric tests of the account flows (registering, logging in, resetting the password, the
 * main tabs, logging out and the local help pages), each driven through the real screens with
 * AppDriver against the shared stub server. They check toasts, view text, the app's saved
 * preferences and the rows in the server's store. Because the server's store outlives a single
 * test, tests that create accounts use freshly built phone numbers and read the verification codes
 * the server recorded. Empty-field checks toast right away; server-backed refusals are awaited
 * through the toast count.
 */
package com.bravavan.threetree.activity;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.bravavan.threetree.AppDriver;
import com.bravavan.threetree.R;
import com.bravavan.threetree.home.HomeFragment;
import com.bravavan.threetree.home.HomeTextShowActivity;
import com.bravavan.threetree.leagues.LeaguesFragment;
import com.bravavan.threetree.market.AllTypeFragment;
import com.bravavan.threetree.mine.MineFragment;
import com.bravavan.threetree.score.ActivityFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared by every call in the class and added into freshPhone, so two numbers made in the same
     * millisecond still differ.
     */
    private static int next;

    private static String freshPhone() {
        // The time in ms is multiplied by 10 and the counter added, then cut to 8 digits behind
        // "135". Example: millis ending in 12345678 with next = 3 gives 123456783, mod 10^8 is
        // 23456783, so the result is "13523456783".
        return String.format("135%08d", (System.currentTimeMillis() * 10 + next++) % 100000000);
    }

    private static String code(String phone) {
        // Reads the code the server stored for this phone in its "codes" table; there must already
        // have been a code request for the phone, or the lookup finds nothing and get fails.
        return server().store.find("codes", "phone", phone).get("code").getAsString();
    }

    private static SharedPreferences saved() {
        // The same preferences file the app keeps its login state in; the tests read user_id,
        // token, channel_id and first from it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("national_save", Context.MODE_PRIVATE);
    }

    /** Clicks and waits for the toast the click leads to. */
    private static String clickForToast(Activity a, int id) {
        // The count taken before the click makes the wait end only on a new toast, so an earlier
        // toast with the same text can't pass for the server's answer.
        int shown = ShadowToast.shownToastCount();
        click(a, id);
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    private static void getCode(Activity a, int phoneId, int getId, String phone) {
        type(a, phoneId, phone);
        click(a, getId);
        // The code button turning disabled shows that the server's reply came back and the
        // countdown started.
        waitUntil(() -> !a.findViewById(getId).isEnabled());
    }

    /**
     * Leaves the phone and invite-code fields as they are, so callers set those separately.
     */
    private static void fillRegist(RegistActivity reg, String code, String pwd, String again) {
        type(reg, R.id.et_regist_code, code);
        type(reg, R.id.et_regist_name, "新用户");
        type(reg, R.id.et_regist_pwd, pwd);
        type(reg, R.id.et_regist_pwd_again, again);
    }

    private static String register(String pwd) {
        String phone = freshPhone();
        AppDriver.register(phone, pwd);
        return phone;
    }

    private static LoginActivity typeLogin(String phone, String pwd) {
        // Only fills the fields; callers then choose a plain click or clickForToast.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_name, phone);
        type(login, R.id.et_login_pwd, pwd);
        return login;
    }

    private static void assertPage(String title, String page) throws Exception {
        // follow() brings up the activity the preceding click started.
        HomeTextShowActivity a = follow();
        assertEquals(title, text(a, R.id.tv_view_title));
        assertEquals("file:///android_asset/" + page + ".htm",
                shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opening the asset throws if the page file isn't packaged, so the test also proves the
        // loaded URL points at a real file.
        a.getAssets().open(page + ".htm").close();
    }

    @Test
    public void registerCountsDownTheCodeNeedsTheRulesAndKeepsTheInviter() {
        String phone = freshPhone();
        RegistActivity reg = start(RegistActivity.class);
        getCode(reg, R.id.et_regist_phone, R.id.tv_regist_get, phone);
        assertEquals("验证码已发送", toast());
        assertEquals("60秒", text(reg, R.id.tv_regist_get));
        // idleFor moves the looper's clock forward, so the countdown's delayed posts run without
        // real waiting; 60 s in total brings the button back.
        idleFor(30000);
        assertEquals("30秒", text(reg, R.id.tv_regist_get));
        idleFor(30000);
        assertEquals("获取验证码", text(reg, R.id.tv_regist_get));
        assertTrue(reg.findViewById(R.id.tv_regist_get).isEnabled());

        CheckBox rule = (CheckBox) reg.findViewById(R.id.cb_regist_pwd_rule);
        assertTrue(reg.findViewById(R.id.btn_regist_submit).isEnabled());
        // The rules checkbox alone enables or disables submit, with no server call.
        rule.setChecked(false);
        assertFalse(reg.findViewById(R.id.btn_regist_submit).isEnabled());
        rule.setChecked(true);
        assertTrue(reg.findViewById(R.id.btn_regist_submit).isEnabled());

        fillRegist(reg, code(phone), "abc123", "abc123");
        // The invite code is the seed account's phone; that account has id 1, so the new user's
        // inviter is 1.
        type(reg, R.id.et_regist_invate_code, PHONE);
        click(reg, R.id.btn_regist_submit);
        waitUntil(reg::isFinishing);
        assertEquals("注册成功", toast());
        JsonObject u = server().store.find("users", "phone", phone);
        assertEquals("新用户", u.get("realname").getAsString());
        assertEquals(1, u.get("inviter").getAsInt());
    }

    @Test
    public void registerValidationToasts() {
        RegistActivity reg = start(RegistActivity.class);
        click(reg, R.id.tv_regist_get);
        assertEquals("请输入手机号码", toast());
        // Each row fills one more field, so the expected toasts show the order of the local
        // checks: phone, code, name, password, confirmation. These toasts are read right after the
        // click because no request is made.
        String[][] steps = {
                {"", "", "", "", "请输入手机号码"},
                {"13500000000", "", "", "", "请输入验证码"},
                {"13500000000", "1", "", "", "请输入用户名"},
                {"13500000000", "1", "张三", "", "请输入密码"},
                {"13500000000", "1", "张三", "a1", "请确认密码"},
        };
        for (String[] s : steps) {
            type(reg, R.id.et_regist_phone, s[0]);
            type(reg, R.id.et_regist_code, s[1]);
            type(reg, R.id.et_regist_name, s[2]);
            type(reg, R.id.et_regist_pwd, s[3]);
            click(reg, R.id.btn_regist_submit);
            assertEquals(s[4], toast());
        }
        // A mismatched confirmation is caught locally, before anything goes to the server.
        type(reg, R.id.et_regist_pwd_again, "a2");
        click(reg, R.id.btn_regist_submit);
        assertEquals("两次输入的密码不一致", toast());
        type(reg, R.id.et_regist_pwd_again, "a1");
        // "1" was never issued for this phone, so the server refuses it; clickForToast waits for
        // that reply.
        assertEquals("验证码错误", clickForToast(reg, R.id.btn_regist_submit));

        String phone = freshPhone();
        getCode(reg, R.id.et_regist_phone, R.id.tv_regist_get, phone);
        // Appending a digit turns the real code into a wrong one, and no user row may appear.
        fillRegist(reg, code(phone) + "0", "a1", "a1");
        assertEquals("验证码错误", clickForToast(reg, R.id.btn_regist_submit));
        assertNull(server().store.find("users", "phone", phone));
        String other = freshPhone();
        // The right code typed with a different phone is refused too: a code only counts for the
        // phone it was sent to.
        type(reg, R.id.et_regist_code, code(phone));
        type(reg, R.id.et_regist_phone, other);
        assertEquals("验证码错误", clickForToast(reg, R.id.btn_regist_submit));
        assertNull(server().store.find("users", "phone", other));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void registerRefusesAnExistingPhoneAndAnUnknownInviteCode() {
        RegistActivity reg = start(RegistActivity.class);
        type(reg, R.id.et_regist_phone, PHONE);
        // An already registered phone is refused at the code request, and the button stays enabled
        // because no countdown starts.
        assertEquals("该用户已存在", clickForToast(reg, R.id.tv_regist_get));
        assertTrue(reg.findViewById(R.id.tv_regist_get).isEnabled());

        String phone = freshPhone();
        getCode(reg, R.id.et_regist_phone, R.id.tv_regist_get, phone);
        fillRegist(reg, code(phone), "a1", "a1");
        // An invite code matching no user blocks registration.
        type(reg, R.id.et_regist_invate_code, "19999999999");
        assertEquals("邀请码不存在", clickForToast(reg, R.id.btn_regist_submit));
        type(reg, R.id.et_regist_invate_code, "");
        // With the invite code cleared but the phone switched to an existing one, submit is
        // refused as a duplicate, and the fresh phone never gets a user row.
        type(reg, R.id.et_regist_phone, PHONE);
        assertEquals("该用户已存在", clickForToast(reg, R.id.btn_regist_submit));
        assertFalse(reg.isFinishing());
        assertNull(server().store.find("users", "phone", phone));
    }

    @Test
    public void logInSavesTheAccountAndBindsThisDevicesPushChannel() {
        login();
        assertEquals("1", saved().getString("user_id", ""));
        // The saved token must equal the one the server issued for user 1.
        String token = server().store.find("users", "id", "1").get("token").getAsString();
        assertEquals(token, saved().getString("token", ""));
        String channel = saved().getString("channel_id", "");
        assertFalse(channel.isEmpty());
        // The device binding is sent after login, apart from it, so the test waits until the
        // server's devices row holds this channel id and token.
        waitUntil(() -> {
            JsonObject d = server().store.find("devices", "uid", "1");
            return d != null && channel.equals(d.get("channel_id").getAsString()) && token.equals(d.get("login_id").getAsString());
        });
    }

    @Test
    public void logInRefusesAWrongPasswordAndEmptyFields() {
        // With both fields empty the name is checked first, then the password; both checks are
        // local.
        LoginActivity login = typeLogin("", "");
        click(login, R.id.btn_login_submit);
        assertEquals("请输入您的用户名", toast());
        type(login, R.id.et_login_name, PHONE);
        click(login, R.id.btn_login_submit);
        assertEquals("请输入您的密码", toast());
        type(login, R.id.et_login_pwd, "654321");
        // A wrong password clears the password field, starts no screen and saves no token.
        assertEquals("手机号或密码错误", clickForToast(login, R.id.btn_login_submit));
        assertEquals("", text(login, R.id.et_login_pwd));
        assertNull(nextStarted());
        assertEquals("", saved().getString("token", ""));
    }

    @Test
    public void resetPasswordRefusesTheOldOneAndLogsInWithTheNew() {
        // Registers a new account with a known old password so the reset can be checked against
        // both passwords.
        String phone = register("old123");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_login_forget);
        ForgetActivity forget = follow();
        getCode(forget, R.id.et_forget_phone, R.id.tv_forget_get, phone);
        assertEquals("60秒", text(forget, R.id.tv_forget_get));
        type(forget, R.id.et_forget_code, code(phone));
        type(forget, R.id.et_forget_pwd, "new456");
        type(forget, R.id.et_forget_pwd_again, "new456");
        click(forget, R.id.btn_forget_submit);
        waitUntil(forget::isFinishing);
        assertEquals("重置密码成功", toast());

        // After the reset the old password is refused and the new one reaches the main screen.
        assertEquals("手机号或密码错误", clickForToast(typeLogin(phone, "old123"), R.id.btn_login_submit));
        click(typeLogin(phone, "new456"), R.id.btn_login_submit);
        assertTrue(follow() instanceof MainActivity);
    }

    @Test
    public void forgetValidationToasts() {
        ForgetActivity forget = start(ForgetActivity.class);
        click(forget, R.id.tv_forget_get);
        assertEquals("请输入手机号码", toast());
        type(forget, R.id.et_forget_phone, freshPhone());
        // A phone with no account is refused at the code request, and the button stays enabled.
        assertEquals("该用户不存在", clickForToast(forget, R.id.tv_forget_get));
        assertTrue(forget.findViewById(R.id.tv_forget_get).isEnabled());
        // Same idea as the register steps, without the name field: phone, code, password,
        // confirmation.
        String[][] steps = {
                {"", "", "", "请输入手机号码"},
                {"13900000000", "", "", "请输入验证码"},
                {"13900000000", "1", "", "请输入密码"},
                {"13900000000", "1", "a1", "请确认密码"},
        };
        for (String[] s : steps) {
            type(forget, R.id.et_forget_phone, s[0]);
            type(forget, R.id.et_forget_code, s[1]);
            type(forget, R.id.et_forget_pwd, s[2]);
            click(forget, R.id.btn_forget_submit);
            assertEquals(s[3], toast());
        }
        type(forget, R.id.et_forget_pwd_again, "a2");
        click(forget, R.id.btn_forget_submit);
        assertEquals("两次输入的密码不一致", toast());
        type(forget, R.id.et_forget_pwd_again, "a1");
        assertEquals("验证码错误", clickForToast(forget, R.id.btn_forget_submit));

        getCode(forget, R.id.et_forget_phone, R.id.tv_forget_get, "13900000000");
        type(forget, R.id.et_forget_code, code("13900000000") + "0");
        assertEquals("验证码错误", clickForToast(forget, R.id.btn_forget_submit));
        // A wrong code leaves the seeded user 2's password unchanged; after the phone swap below,
        // user 3's password is checked the same way.
        assertEquals("123456", server().store.find("users", "id", "2").get("pw").getAsString());
        type(forget, R.id.et_forget_code, code("13900000000"));
        type(forget, R.id.et_forget_phone, "13600000000");
        assertEquals("验证码错误", clickForToast(forget, R.id.btn_forget_submit));
        assertEquals("123456", server().store.find("users", "id", "3").get("pw").getAsString());
    }

    @Test
    public void theFiveTabsSwitchTheirFragmentsAndBackTwiceExits() {
        MainActivity main = login();
        // Home comes last, so every tab, home included, is reached by switching away from another
        // one.
        int[] tabs = {R.id.rb_main_market, R.id.rb_main_leagues, R.id.rb_main_score, R.id.rb_main_mine, R.id.rb_main_home};
        Class<?>[] shown = {AllTypeFragment.class, LeaguesFragment.class, ActivityFragment.class, MineFragment.class,
                HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).setChecked(true);
            // A condition that is already true makes waitUntil idle the main looper exactly once,
            // which runs the pending fragment transaction.
            waitUntil(() -> true);
            // All five fragments stay added; switching tabs only changes which one is visible, and
            // the inner loop checks that exactly the matching fragment is.
            assertEquals(5, main.getSupportFragmentManager().getFragments().size());
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                assertEquals(f.getClass().getSimpleName(), shown[i] == f.getClass(), f.isVisible());
            }
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only toasts; the second one finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出应用", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOutFromMineClearsTheAccountAndShowsLogin() {
        MainActivity main = login();
        ((RadioButton) main.findViewById(R.id.rb_main_mine)).setChecked(true);
        waitUntil(() -> true);
        click(main, R.id.tv_user_center_logout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗？", shadowOf(ask).getMessage().toString());
        // On this dialog the positive button cancels, so the account stays saved and the screen
        // stays open.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(main.isFinishing());
        assertEquals("1", saved().getString("user_id", ""));

        click(main, R.id.tv_user_center_logout);
        // The negative button confirms the logout: login opens, the main screen finishes and token
        // and user_id are cleared while first is saved as false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(follow() instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertEquals("", saved().getString("token", ""));
        assertEquals("", saved().getString("user_id", ""));
        assertFalse(saved().getBoolean("first", true));
    }

    @Test
    public void localPagesOpenFromTheirLinks() throws Exception {
        // The user agreement link works before login; the other pages need the main screen, so
        // they come after login().
        click(start(RegistActivity.class), R.id.tv_regist_rule);
        assertPage("用户协议", "reg_rule");
        MainActivity main = login();
        click(main, R.id.tv_home_vip);
        assertPage("会员权益", "vip");
        click(main, R.id.tv_home_market);
        assertPage("商城原则", "rule");
        click(main, R.id.tv_home_red);
        assertPage("红包说明", "red");
        ((RadioButton) main.findViewById(R.id.rb_main_mine)).setChecked(true);
        waitUntil(() -> true);
        click(main, R.id.tv_user_center_about);
        assertPage("关于我们", "about");
    }
}
