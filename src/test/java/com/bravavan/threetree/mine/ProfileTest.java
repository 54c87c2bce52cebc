/*
 * Checks the profile screen and the ID upload against the fake server, registering a fresh user
 * per test so that lookups by phone find only that user. Pictures are supplied by answering the
 * camera or gallery intent with a tiny generated JPEG, and the server's files table is decoded to
 * prove that the same bytes arrived. Birthdays are set by dragging the three wheel views with
 * synthetic touch events, then read back from the server's millisecond timestamp. The last test
 * follows the withdraw button through three certification states: none, pending after upload, and
 * state "3" set in the store, each answered by its own dialog.
 */
package com.bravavan.threetree.mine;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.MainActivity;
import com.bravavan.threetree.wheeltime.WheelView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set by newUser and read by user() and the tests' waits, so every test must call newUser
     * first.
     */
    private String phone;

    /** Registers a new user through the register screen and logs in as it. */
    private MainActivity newUser() {
        // "136" plus the last eight digits of the microsecond clock, zero-padded, gives eleven
        // digits that differ between runs; e.g. 123456789012 µs gives "13656789012".
        phone = "136" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        register(phone, "abc123");
        return login(phone, "abc123");
    }

    private JsonObject user() {
        return server().store.find("users", "phone", phone);
    }

    /**
     * Only the top-left pixel gets rgb, so different colours encode to different bytes and the
     * front and back pictures can be told apart.
     */
    private static byte[] jpeg(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Picks a picture in the photo dialog; the camera writes its EXTRA_OUTPUT file, the gallery answers a content Uri. */
    private static byte[] pick(Activity a, int rgb, boolean camera) throws Exception {
        // The photo dialog must be the latest dialog, opened by the caller's click just before.
        Dialog photo = ShadowDialog.getLatestDialog();
        photo.findViewById(camera ? R.id.tv_myinfo_photo_take : R.id.tv_myinfo_photo_photos).performClick();
        // The intent the screen launched; for the camera, its EXTRA_OUTPUT tells where the picture
        // must be written.
        Intent req = nextStarted();
        byte[] jpg = jpeg(rgb);
        Intent data = null;
        if (camera) {
            Uri out = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The file goes into the cache dir under the Uri's last path segment, so the screen
            // has to look for its camera file there under that name.
            Files.write(new File(a.getCacheDir(), out.getLastPathSegment()).toPath(), jpg);
        } else {
            // rgb in the Uri keeps the gallery Uri of each colour distinct.
            Uri uri = Uri.parse("content://media/external/images/media/" + rgb);
            shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpg));
            data = new Intent().setData(uri);
        }
        // For the camera, data stays null, and the screen reads the file written above.
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, data);
        return jpg;
    }

    private static byte[] stored(String path) {
        // The files table keeps each upload Base64-encoded under its path, so decoding yields the
        // raw bytes to compare.
        return Base64.getDecoder().decode(server().store.find("files", "path", path).get("data").getAsString());
    }

    /** Drags the wheel by n items (up is forward), as a finger would. */
    private static void spin(WheelView w, int n) {
        // A row is taken as a seventh of the wheel height and the drag starts mid-wheel; moving up
        // n rows goes n items forward, and a negative n goes back.
        int h = w.getHeight() / 7, y = w.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y - n * h, 0));
        // Holds the finger still for 800 ms before lifting, so the release carries no recent
        // motion.
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 10, y - n * h, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y - n * h, 0));
    }

    /** Turns the birthday wheels to the date cal and taps done. */
    private static void pickDate(UserInfoActivity a, Calendar cal) {
        click(a, R.id.llayout_user_info_birthday);
        Dialog d = ShadowDialog.getLatestDialog();
        // The wheels need a laid-out height before spin divides it.
        idleFor(100);
        int[] wheels = {R.id.wheel_year, R.id.wheel_month, R.id.wheel_day};
        // Items are the year minus 1950, the zero-based Calendar month and the day minus one; e.g.
        // 15 March 1992 gives 42, 2 and 14.
        int[] items = {cal.get(Calendar.YEAR) - 1950, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 1};
        for (int i = 0; i < 3; i++) {
            WheelView w = (WheelView) d.findViewById(wheels[i]);
            // Spinning by the difference from the current item makes the result independent of
            // where each wheel started.
            spin(w, items[i] - w.getCurrentItem());
        }
        d.findViewById(R.id.tv_wheel_date_done).performClick();
    }

    private String birthday() {
        // The server keeps the birthday as epoch milliseconds, formatted here in the default time
        // zone to match the screen text.
        return new SimpleDateFormat("yyyy-MM-dd").format(user().get("birthday").getAsLong());
    }

    @Test
    public void profileChangesAvatarBirthdayAndSex() throws Exception {
        UserInfoActivity a = open(newUser(), R.id.rb_main_mine, R.id.tv_user_center_info);
        // The phone appearing shows that the profile has loaded.
        waitUntil(() -> phone.equals(text(a, R.id.tv_user_info_phone)));
        click(a, R.id.llayout_user_info_head);
        byte[] jpg = pick(a, 0x3366CC, false);
        waitToast("修改成功");
        // The photo field holds a path into the files table, and the bytes stored there must equal
        // the picked JPEG exactly.
        assertArrayEquals(jpg, stored(user().get("photo").getAsString()));

        Calendar cal = Calendar.getInstance();
        cal.set(1992, Calendar.MARCH, 15);
        pickDate(a, cal);
        assertEquals("1992-03-15", text(a, R.id.tv_user_info_birthday));
        waitUntil(() -> "1992-03-15".equals(birthday()));

        click(a, R.id.llayout_user_info_sex);
        // Item 1 of the sex chooser is stored on the server as "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(a, R.id.tv_user_info_sex));
        waitUntil(() -> "1".equals(user().get("sex").getAsString()));
    }

    @Test
    public void birthdayMayBeTodayButNotLater() {
        UserInfoActivity a = open(newUser(), R.id.rb_main_mine, R.id.tv_user_center_info);
        waitUntil(() -> phone.equals(text(a, R.id.tv_user_info_phone)));
        Calendar cal = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        pickDate(a, cal);
        assertEquals(today, text(a, R.id.tv_user_info_birthday));
        waitUntil(() -> today.equals(birthday()));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // Skipped when tomorrow is 1 January; otherwise the future date must be refused and the
        // shown birthday stay today.
        if (cal.get(Calendar.DAY_OF_YEAR) > 1) {
            pickDate(a, cal);
            assertEquals("设置的日期不能超过今日日期", toast());
            assertEquals(today, text(a, R.id.tv_user_info_birthday));
        }
    }

    @Test
    public void idPicturesMakeTheCertificationPendingAndWithdrawFollowsItsState() throws Exception {
        MoneyManageActivity m = open(newUser(), R.id.rb_main_mine, R.id.tv_user_center_manage);
        settle();
        click(m, R.id.btn_money_manage_out);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提现需进行真实身份认证", shadowOf(ask).getMessage().toString());
        // The negative button of this dialog is the one that leads to the upload screen.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        UploadIDActivity up = follow();
        click(up, R.id.iv_upload_zheng);
        // Front from the camera and back from the gallery, so one upload covers both picture
        // sources.
        byte[] front = pick(up, 0xCC0000, true);
        click(up, R.id.iv_upload_fan);
        byte[] back = pick(up, 0x00CC00, false);
        click(up, R.id.btn_upload_submit);
        waitUntil(up::isFinishing);
        assertEquals("上传成功，请等待审核", toast());
        // After upload the flag is "1", the pending state that the money screen reports next.
        assertEquals("1", user().get("iscertify").getAsString());
        assertArrayEquals(front, stored(user().get("idcard_front").getAsString()));
        assertArrayEquals(back, stored(user().get("idcard_back").getAsString()));

        // Result passed back by hand, and settle lets the screen's reload finish before the button
        // is tapped again.
        shadowOf(m).receiveResult(up.getIntent(), shadowOf(up).getResultCode(), null);
        settle();
        click(m, R.id.btn_money_manage_out);
        assertEquals("身份证审核中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Changes the stored user row in place; a newly started money screen is used so the state
        // is loaded again.
        user().addProperty("iscertify", "3");
        MoneyManageActivity again = start(MoneyManageActivity.class);
        settle();
        click(again, R.id.btn_money_manage_out);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("身份证未通过审核，请重新认证", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(follow() instanceof UploadIDActivity);
    }
}
