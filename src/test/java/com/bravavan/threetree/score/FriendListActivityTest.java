package com.bravavan.threetree.score;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.MainActivity;
import com.bravavan.threetree.leagues.LeaguesFragment;
import com.bravavan.threetree.response.GetFriendListResponse.Friend;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {

    private static <T extends Activity> T open(int link) {
        MainActivity main = login();
        click(main, R.id.rb_main_leagues);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof LeaguesFragment) f.getView().findViewById(link).performClick();
        return follow();
    }

    private static List<String> invitedBy(List<String> ids) {
        List<String> out = new ArrayList<>();
        for (JsonObject u : server().store.table("users"))
            if (ids.contains(u.get("inviter").getAsString())) out.add(u.get("id").getAsString());
        return out;
    }

    private static boolean shows(BaseAdapter ad, String name) {
        for (int i = 0; i < ad.getCount(); i++) {
            if (((TextView) ad.getView(i, null, null).findViewById(R.id.tv_adapter_friend_name)).getText().toString().equals(name)) return true;
        }
        return false;
    }

    @Test
    public void friendsAreCountedAndListedOnBothTabs() {
        FriendListActivity a = open(R.id.tv_score_friend);
        BaseAdapter ad = (BaseAdapter) ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.xlv_friend_list)).getAdapter()).getWrappedAdapter();
        String near = "您的邻家好友数量为：" + invitedBy(List.of("1")).size() + "人";
        waitUntil(() -> text(a, R.id.tv_friend_total).equals(near));
        assertTrue(shows(ad, "李卖家"));
        assertTrue(((TextView) ad.getView(0, null, null).findViewById(R.id.tv_adapter_friend_time)).getText().toString().startsWith("注册时间：20"));

        click(a, R.id.rb_friend_floor);
        String floor = "您的社区好友数量为：" + invitedBy(invitedBy(List.of("1"))).size() + "人";
        waitUntil(() -> text(a, R.id.tv_friend_total).equals(floor) && ad.getCount() > 0);
        assertTrue(shows(ad, "王邻居"));
        assertFalse(shows(ad, "李卖家"));
    }

    @Test
    public void bothShareButtonsReachTheShareAndTheInviteLinkAnswersWithAPage() throws Exception {
        InvateActivity a = open(R.id.tv_score_invate);
        waitUntil(() -> !a.pd.isShowing());
        int shown = ShadowToast.shownToastCount();
        click(a, R.id.iv_invate_wechat);
        click(a, R.id.iv_invate_circle);
        waitUntil(() -> ShadowToast.shownToastCount() == shown + 2);
        assertEquals("分享已取消", toast());

        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port()
                + "/jsy/api/v1/user/inviteShare.htm?UID=1").openConnection();
        assertTrue(c.getContentType().startsWith("text/html"));
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("演示用户 邀请您注册") && page.contains("13800000000"));
    }
}
