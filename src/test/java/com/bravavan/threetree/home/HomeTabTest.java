package com.bravavan.threetree.home;

import static com.bravavan.threetree.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.MainActivity;
import com.bravavan.threetree.response.GetHomeStoreListResponse;
import com.bravavan.threetree.response.GetMerchantListResponse;
import com.bravavan.threetree.response.Model;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private static ListView homeList(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.wlv_home_store);
        // Header views already count, so more than one row means the first data has come in.
        waitUntil(() -> list.getCount() > 1);
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Skips header and footer rows; the index runs from the first data row to the last.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // The home list mixes merchants (shopsname) and alliance stores (storename).
            out.add(o instanceof GetMerchantListResponse.MerchantList ? ((GetMerchantListResponse.MerchantList) o).shopsname
                    : ((GetHomeStoreListResponse.HomeStore) o).storename);
        }
        return out;
    }

    /** The list screen opened from home, once its first page came. */
    private static ListView merchantList(MerchantListActivity a) {
        ListView list = (ListView) a.findViewById(R.id.xlv_order_details_list);
        // With the header and footer counted, more than two rows means the first page has arrived.
        waitUntil(() -> list.getCount() > 2);
        return list;
    }

    /** Types a keyword in the home search box and presses the keyboard's search key. */
    private static void search(MainActivity main, String key) {
        EditText search = (EditText) main.findViewById(R.id.et_home_search);
        // The view is given focus before the editor action, as a keyboard search would find it.
        shadowOf(main).setCurrentFocus(search);
        search.setText(key);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void tap(View v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Down and up at x = 100, 50 ms apart; the 1 s idle lets the click handling run on the
        // looper.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
        idleFor(1000);
    }

    @Test
    public void homeShowsPagedCategoriesNearbyMerchantsAndTheVersionPrompt() {
        List<JsonObject> serves = server().store.table("serves");
        JsonObject version = server().store.find("versions", "type", "1");
        // Adds categories 5 to 12 after the 4 kept ones: 12 in total, 10 on the first grid page
        // and 2 on the second.
        for (int i = 5; i <= 12; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("svid", String.valueOf(i));
            s.addProperty("servename", "分类" + i);
            serves.add(s);
        }
        String installed = version.get("version").getAsString();
        // A newer server version makes the app show its update prompt.
        version.addProperty("version", "v9.0");
        System.setProperty("threetree.lat", "39.9139");
        System.setProperty("threetree.lon", "116.4105");
        MainActivity main;
        ListView list;
        try {
            main = login();
            list = homeList(main);
            waitUntil(() -> ((ViewPager) main.findViewById(R.id.viewpager2)).getAdapter() != null
                    && ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Restores the store and clears the properties before any assertion, so a failure
            // can't leave them behind for other tests.
            serves.subList(4, serves.size()).clear();
            version.addProperty("version", installed);
            System.clearProperty("threetree.lat");
            System.clearProperty("threetree.lon");
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否立即更新？", shadowOf(prompt).getMessage().toString());
        // The negative button accepts the update and opens a VIEW intent for the download URL.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling for 0 ms runs the posts that are already due.
        idleFor(0);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.shop.example/upload/app/threetree.apk", view.getDataString());

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager2);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.ll_dot);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        AdapterView<?> page1 = (AdapterView<?>) pager.getChildAt(0), page2 = (AdapterView<?>) pager.getChildAt(1);
        assertEquals(10, page1.getCount());
        assertEquals("异界联盟", ((Model) page1.getItemAtPosition(0)).getName());
        assertEquals(2, page2.getCount());
        pager.setCurrentItem(1, false);
        // Position 1 on page 2 is the twelfth category, so the intent carries id "12" and its
        // name.
        page2.performItemClick(null, 1, 1);
        Intent cat = nextStarted();
        assertEquals(MerchantListActivity.class.getName(), cat.getComponent().getClassName());
        assertEquals("12", cat.getStringExtra("type_id"));
        assertEquals("分类12", cat.getStringExtra("type_name"));

        List<String> near = names(list);
        assertEquals(6, near.size());
        assertEquals("老北京涮肉", near.get(0));
        assertEquals("星光KTV", near.get(5));
        assertEquals("0.00", ((GetMerchantListResponse.MerchantList) list.getItemAtPosition(1)).distance);
        View dotRow = main.findViewById(R.id.ll_dot);
        // A tap on the header's dot row is not a list item, so nothing opens.
        tap(list, dotRow.getTop() + dotRow.getHeight() / 2);
        assertNull(nextStarted());
        // After scrolling to position 2, child 0 is that row; tapping it opens the details of
        // exactly that merchant.
        list.setSelection(2);
        idleFor(100);
        tap(list, list.getChildAt(0).getTop() + 10);
        Intent open = nextStarted();
        assertEquals(MerchantDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(((GetMerchantListResponse.MerchantList) list.getItemAtPosition(2)).spid, open.getStringExtra("id"));
    }

    @Test
    public void categorySearchAndAllianceListsOpenTheirMerchants() {
        MainActivity main = login();
        homeList(main);
        AdapterView<?> grid = (AdapterView<?>) ((ViewPager) main.findViewById(R.id.viewpager2)).getChildAt(0);
        grid.performItemClick(null, 1, 1);
        MerchantListActivity food = follow();
        assertEquals("美食", text(food, R.id.tv_view_title));
        ListView list = merchantList(food);
        assertTrue(names(list).containsAll(List.of("老北京涮肉", "川味小馆")) && names(list).size() == 2);
        // Two results fit on one page, so the load-more footer stays hidden.
        assertEquals(View.GONE, food.findViewById(R.id.xlistview_footer_content).getVisibility());
        list.performItemClick(null, 1, 1);
        assertEquals(((GetMerchantListResponse.MerchantList) list.getItemAtPosition(1)).spid, nextStarted().getStringExtra("id"));

        // A keyword of blanks is refused locally with a toast.
        search(main, "  ");
        assertEquals("请输入搜索关键字", toast());
        search(main, "川菜");
        MerchantListActivity found = follow();
        assertEquals(List.of("川味小馆"), names(merchantList(found)));
        // This search leads to an alliance store, whose row opens the store details rather than
        // the merchant details.
        search(main, "联盟旗舰");
        list = merchantList(follow());
        list.performItemClick(null, 1, 1);
        assertEquals(StoreDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Grid item 0 opens the alliance store list, whose rows carry the store id into the
        // details screen.
        grid.performItemClick(null, 0, 0);
        MerchantListActivity stores = follow();
        list = merchantList(stores);
        assertEquals(2, names(list).size());
        GetHomeStoreListResponse.HomeStore store = (GetHomeStoreListResponse.HomeStore) list.getItemAtPosition(1);
        list.performItemClick(null, 1, 1);
        Intent open = nextStarted();
        assertEquals(StoreDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(store.id, open.getStringExtra("id"));
    }

    @Test
    public void aShortPageTurnsLoadMoreOff() {
        List<JsonObject> shops = server().store.table("shops");
        int seeded = shops.size();
        // Copies the first shop 25 times with ids 101 to 125 and names that only this search
        // matches.
        for (int i = 1; i <= 25; i++) {
            JsonObject s = shops.get(0).deepCopy();
            s.addProperty("id", 100 + i);
            s.addProperty("name", "分页测试店" + i);
            shops.add(s);
        }
        try {
            MainActivity main = login();
            homeList(main);
            search(main, "分页测试");
            MerchantListActivity a = follow();
            ListView list = merchantList(a);
            View more = a.findViewById(R.id.xlistview_footer_content);
            // The first page holds 20 rows and shows the footer; loading more brings the other 5,
            // and a page shorter than 20 hides the footer.
            assertEquals(20, names(list).size());
            assertEquals(View.VISIBLE, more.getVisibility());
            more.performClick();
            waitUntil(() -> names(list).size() == 25);
            assertEquals(View.GONE, more.getVisibility());
        } finally {
            shops.subList(seeded, shops.size()).clear();
        }
    }

    @Test
    public void payCodeShowsTheUsersIdAsAQrCode() throws Exception {
        MainActivity main = login();
        click(main, R.id.tv_home_pay);
        HomePayActivity pay = follow();
        String id = server().store.find("users", "phone", PHONE).get("id").getAsString();
        assertEquals(id, text(pay, R.id.tv_home_pay_code));
        Bitmap code = ((BitmapDrawable) ((ImageView) pay.findViewById(R.id.iv_home_pay_code)).getDrawable()).getBitmap();
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // Reads the drawn bitmap back as pixels and decodes it, proving the QR code holds the
        // user's id.
        assertEquals(id, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText());
    }

    @Test
    public void scanOpensThePreviewAndShowsTheDecodedCode() throws Exception {
        // The permission is granted before the scan screen opens so that the camera can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = login();
        click(main, R.id.tv_home_qr);
        CaptureActivity scan = follow();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The fake holder never creates a surface by itself, so its callbacks are fired by hand to
        // start the preview.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR is drawn as a square with the side of the preview height, so it fits on the left
        // of the frame.
        BitMatrix qr = new QRCodeWriter().encode("threetree-coupon-C42", BarcodeFormat.QR_CODE, size.height, size.height);
        // A YUV frame: a luma plane of width × height bytes followed by chroma of half that size,
        // e.g. 640 × 480 gives 460800 bytes. Chroma 128 means no colour.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Left of x = height, black QR modules become luma 0 and the rest 255; the strip
                // beyond the square stays white.
                frame[y * size.width + x] = (byte) (x < size.height && qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals("threetree-coupon-C42", text(scan, R.id.viewfinder_view));
    }
}
