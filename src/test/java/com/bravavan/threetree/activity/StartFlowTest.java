/*
 * Starts the app the way the launcher does, through the manifest's launch intent, and checks where
 * each start leads. On the first start the welcome screen opens the guide, whose confirm button
 * appears only on its third page and opens login. Later starts skip the guide: without a saved
 * token they open login, and after a successful login they open the main screen. launch() idles 2
 * s so the welcome screen's delayed start can fire before follow() picks it up.
 */
package com.bravavan.threetree.activity;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravavan.threetree.R;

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
        // The first launch in this test still shows the guide; the later launches must not.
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
}
