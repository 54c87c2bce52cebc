package com.bravavan.threetree.home;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.MainActivity;
import com.bravavan.threetree.response.GetMerchantListResponse;
import com.bravavan.threetree.view.DecoratorViewPager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void homeShowsPagedCategoriesNearbyMerchantsAndTheVersionPrompt() {
        List<JsonObject> serves = server().store.table("serves");
        JsonObject version = server().store.find("versions", "type", "1");
        for (int i = 5; i <= 12; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("svid", String.valueOf(i));
            s.addProperty("servename", "分类" + i);
            serves.add(s);
        }
        version.addProperty("version", "v9.0");
        System.setProperty("threetree.lat", "39.9139");
        System.setProperty("threetree.lon", "116.4105");
        MainActivity main;
        try {
            main = login();
            waitUntil(() -> ((DecoratorViewPager) main.findViewById(R.id.viewpager2)).getAdapter() != null);
            ListView list = (ListView) main.findViewById(R.id.wlv_home_store);
            waitUntil(() -> list.getAdapter().getCount() > 1);
        } finally {
            serves.subList(4, serves.size()).clear();
            version.addProperty("version", "1.0");
            System.clearProperty("threetree.lat");
            System.clearProperty("threetree.lon");
        }
        DecoratorViewPager pager = (DecoratorViewPager) main.findViewById(R.id.viewpager2);
        System.out.println("pages " + pager.getAdapter().getCount() + " dots " + ((LinearLayout) main.findViewById(R.id.ll_dot)).getChildCount() + " children " + pager.getChildCount());
        ListView list = (ListView) main.findViewById(R.id.wlv_home_store);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            GetMerchantListResponse.MerchantList m = (GetMerchantListResponse.MerchantList) list.getItemAtPosition(i);
            System.out.println(m.shopsname + " " + m.distance);
        }
        System.out.println("list children " + list.getChildCount() + " h " + list.getHeight());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog " + (d == null ? null : shadowOf(d).getMessage()));
        View header = list.getChildAt(0);
        System.out.println("header " + header + " " + header.getTop() + " " + header.getHeight());
        long t = SystemClock.uptimeMillis();
        View dots = main.findViewById(R.id.ll_dot);
        float y = dots.getTop() + dots.getHeight() / 2;
        System.out.println("y " + y);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
        idleFor(1000);
        System.out.println("after tap " + nextStarted() + " hasF " + header.hasFocusable() + " " + header.hasExplicitFocusable());
        list.setSelection(2);
        idleFor(100);
        View row = list.getChildAt(0);
        System.out.println("row " + row + " first " + list.getFirstVisiblePosition());
        t = SystemClock.uptimeMillis();
        y = row.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
        idleFor(1000);
        Intent n = nextStarted();
        System.out.println("after row tap " + n + " " + (n == null ? "" : n.getExtras()));
    }
}
