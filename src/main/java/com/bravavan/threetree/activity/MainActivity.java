/*
 * Hosts five tab fragments in a single container and switches between them from a radio group. All
 * five are added once at creation with only the home fragment shown. Each tab change then runs a
 * new transaction that shows the chosen fragment and hides the other four, so the fragments are
 * kept rather than rebuilt when switching. A static instance field exposes the running activity
 * and is cleared in onDestroy. Back is intercepted so that two presses within two seconds are
 * needed to finish.
 */
package com.bravavan.threetree.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseFragmentActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.home.HomeFragment;
import com.bravavan.threetree.leagues.LeaguesFragment;
import com.bravavan.threetree.market.AllTypeFragment;
import com.bravavan.threetree.mine.MineFragment;
import com.bravavan.threetree.score.ActivityFragment;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {


    private FragmentTransaction ft;
    private FragmentManager fm;
    private HomeFragment homeFragment;
    private AllTypeFragment allTypeFragment;
    private LeaguesFragment leaguesFragment;
    private ActivityFragment activityFragment;
    private MineFragment mineFragment;
    /**
     * Set in onCreate and cleared in onDestroy: while the activity is alive it points to it, and
     * afterwards it is null.
     */
    public static MainActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        instance = this;
        setContentView(R.layout.activity_main);
        findViewsInit();
    }

    private void findViewsInit() {
        homeFragment = new HomeFragment();
        allTypeFragment = new AllTypeFragment();
        leaguesFragment = new LeaguesFragment();
        activityFragment = new ActivityFragment();
        mineFragment = new MineFragment();
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // Adding every fragment up front means each one is created once; tab changes only toggle
        // visibility.
        ft.add(R.id.flayout_main_content, homeFragment)
                .add(R.id.flayout_main_content, allTypeFragment)
                .add(R.id.flayout_main_content, leaguesFragment)
                .add(R.id.flayout_main_content, activityFragment)
                .add(R.id.flayout_main_content, mineFragment);
        ft.show(homeFragment).hide(allTypeFragment).hide(leaguesFragment).hide(activityFragment).hide(mineFragment);
        ft.commit();
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_main);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Neither super nor any saving is called, so nothing goes into outState, including the
     * fragment state the superclass would save. After recreation, findViewsInit builds fresh
     * fragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        fm = getSupportFragmentManager();
        // A fresh transaction is needed on every change because a committed transaction cannot be
        // reused.
        ft = fm.beginTransaction();
        // An unknown id matches no case, so an empty transaction is committed and the current tab
        // stays visible.
        switch (checkedId) {
            case R.id.rb_main_home:
                MobclickAgent.onEvent(getApplicationContext(), "click_tab1");
                ft.show(homeFragment).hide(allTypeFragment).hide(leaguesFragment).hide(activityFragment).hide(mineFragment);
                break;
            case R.id.rb_main_market:
                MobclickAgent.onEvent(getApplicationContext(), "click_tab2");
                ft.show(allTypeFragment).hide(homeFragment).hide(leaguesFragment).hide(activityFragment).hide(mineFragment);
                break;
            case R.id.rb_main_leagues:
                MobclickAgent.onEvent(getApplicationContext(), "click_tab3");
                ft.show(leaguesFragment).hide(homeFragment).hide(allTypeFragment).hide(activityFragment).hide(mineFragment);
                break;
            case R.id.rb_main_score:
                MobclickAgent.onEvent(getApplicationContext(), "click_tab4");
                ft.show(activityFragment).hide(homeFragment).hide(allTypeFragment).hide(leaguesFragment).hide(mineFragment);
                break;
            case R.id.rb_main_mine:
                MobclickAgent.onEvent(getApplicationContext(), "click_tab5");
                ft.show(mineFragment).hide(homeFragment).hide(allTypeFragment).hide(leaguesFragment).hide(activityFragment);
                break;
        }
        ft.commit();
    }

    /**
     * Starting at 0 makes the first back press always see a gap greater than 2000 ms.
     */
    private long exitTime = 0;

    // A second back press within two seconds closes the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a press at 10000 ms sees a gap of 10000 ms, so it toasts and sets exitTime
            // to 10000. A press at 11500 ms sees a gap of 1500 ms and finishes. A press at 12500
            // ms instead would see a gap of 2500 ms and toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出应用");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Both branches consume the back key-down, so the default back handling never runs for
            // it.
            return true;
        } else {
            // Other keys fall through to the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
