/*
 * Checks the friends screen's counts against the fake server's users table, and checks that both
 * share buttons report a result. Direct friends are users whose inviter is user 1, and the second
 * tab counts the users those friends invited in turn; the expected header text is built from these
 * counts. The share test compares the toast count before and after the two taps.
 */
package com.bravavan.threetree.score;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;

import android.widget.BaseAdapter;

import com.bravavan.threetree.R;
import com.bravavan.threetree.response.GetFriendListResponse.Friend;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {

    /**
     * Returns the ids of users whose inviter is in ids; feeding the output back in goes one level
     * deeper, e.g. ["1"] gives user 1's invitees, then theirs. Every user row needs an inviter
     * field.
     */
    private static List<String> invitedBy(List<String> ids) {
        List<String> out = new ArrayList<>();
        for (JsonObject u : server().store.table("users"))
            if (ids.contains(u.get("inviter").getAsString())) out.add(u.get("id").getAsString());
        return out;
    }

    /**
     * Builds each row view and compares its name text, stopping at the first match.
     */
    private static boolean shows(BaseAdapter ad, String name) {
        for (int i = 0; i < ad.getCount(); i++) {
            if (text(ad.getView(i, null, null), R.id.tv_adapter_friend_name).equals(name)) return true;
        }
        return false;
    }

    @Test
    public void friendsAreCountedAndListedOnBothTabs() {
        FriendListActivity a = open(login(), R.id.rb_main_leagues, R.id.tv_score_friend);
        BaseAdapter ad = rows(a, R.id.xlv_friend_list);
        String near = "您的邻家好友数量为：" + invitedBy(List.of("1")).size() + "人";
        waitUntil(() -> text(a, R.id.tv_friend_total).equals(near));
        assertTrue(shows(ad, "李卖家"));
        // Only the first row's time text is checked, for its prefix.
        assertTrue(text(ad.getView(0, null, null), R.id.tv_adapter_friend_time).startsWith("注册时间：20"));

        click(a, R.id.rb_friend_floor);
        String floor = "您的社区好友数量为：" + invitedBy(invitedBy(List.of("1"))).size() + "人";
        // Waits for the new header and at least one row, so the name checks run on the second
        // tab's list.
        waitUntil(() -> text(a, R.id.tv_friend_total).equals(floor) && ad.getCount() > 0);
        assertTrue(shows(ad, "王邻居"));
        assertFalse(shows(ad, "李卖家"));
    }

    @Test
    public void bothShareButtonsReachTheShare() {
        InvateActivity a = open(login(), R.id.rb_main_leagues, R.id.tv_score_invate);
        // Sharing is tried only after the screen's progress dialog has closed.
        waitUntil(() -> !a.pd.isShowing());
        int shown = ShadowToast.shownToastCount();
        click(a, R.id.iv_invate_wechat);
        click(a, R.id.iv_invate_circle);
        // Expects one toast per button; the last toast shown is the one checked.
        waitUntil(() -> ShadowToast.shownToastCount() == shown + 2);
        assertEquals("分享已取消", toast());
    }
}
