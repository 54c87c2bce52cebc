package com.bravavan.threetree;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.threetree.activity.LoginActivity;
import com.bravavan.threetree.activity.MainActivity;
import com.bravavan.threetree.activity.RegistActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Drives the app in Robolectric against the stub server: starts screens as the app does, types, clicks, waits. */
public final class AppDriver {
    public static final String PHONE = "13800000000", PWD = "123456";
    private static StubServer server;

    private AppDriver() {
    }

    /** The stub server of this JVM, started once on a free loopback port; the app's requests go to it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("threetree.server", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        server();
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** Runs the main looper, letting the server's replies arrive, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the main looper's clock run on, for delayed posts. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the replies to the screen's requests arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 700;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The next activity the app started (from any context), or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and brings that activity up as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        try {
            Class<T> c = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(c, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the tab whose radio button is given; returns its fragment. */
    public static <F extends Fragment> F tab(MainActivity main, int radio, Class<F> c) {
        click(main, radio);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError(c.getName());
    }

    /** Taps a link on a tab and brings up the screen it opens. */
    public static <T extends Activity> T open(MainActivity main, int radio, int link) {
        click(main, radio);
        click(main, link);
        return follow();
    }

    /** The list's own adapter (without header and footer), once it holds rows. */
    public static BaseAdapter rows(Activity a, int id) {
        BaseAdapter ad = (BaseAdapter) ((HeaderViewListAdapter) ((ListView) a.findViewById(id)).getAdapter()).getWrappedAdapter();
        waitUntil(() -> ad.getCount() > 0);
        return ad;
    }

    /** Confirms the latest dialog (确定 is its negative button), after typing input into it. */
    public static void ok(String input) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (input != null) {
            ((EditText) shadowOf(d).getView()).setText(input);
        }
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitToast(String text) {
        waitUntil(() -> text.equals(toast()));
    }

    /** Logs in through the login screen with the seed's demo account; returns the main screen it opens. */
    public static MainActivity login() {
        return login(PHONE, PWD);
    }

    public static MainActivity login(String phone, String pwd) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_name, phone);
        type(login, R.id.et_login_pwd, pwd);
        click(login, R.id.btn_login_submit);
        return follow();
    }

    /** Registers a new account through the register screen, with the code the server sent. */
    public static void register(String phone, String pwd) {
        RegistActivity reg = start(RegistActivity.class);
        type(reg, R.id.et_regist_phone, phone);
        click(reg, R.id.tv_regist_get);
        waitUntil(() -> !reg.findViewById(R.id.tv_regist_get).isEnabled());
        type(reg, R.id.et_regist_code, server().store.find("codes", "phone", phone).get("code").getAsString());
        type(reg, R.id.et_regist_name, "新用户");
        type(reg, R.id.et_regist_pwd, pwd);
        type(reg, R.id.et_regist_pwd_again, pwd);
        click(reg, R.id.btn_regist_submit);
        waitUntil(reg::isFinishing);
    }
}
