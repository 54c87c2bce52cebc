/*
 * FragmentActivity version of the plain activity base, for screens that host fragments. onCreate
 * sets a translucent status bar from KitKat on, builds the loading dialog and fetches
 * NationalSave, and the helpers pad and fill the shared title bar by fixed ids. It has no dialog
 * or list-loading helpers. Subclasses call super.onCreate before setContentView and before the
 * title helpers.
 */
package com.bravavan.threetree;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavan.threetree.tools.NationalSave;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    public ProgressDialog pd;

    public Toast toast;
    /**
     * Null below KitKat, where every status-bar helper returns before touching it.
     */
    public SystemBarTintManager tintManager;
    public TextView rightTv, titleTV;
    public NationalSave nationalSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Applies to the whole window, so fragments hosted here also draw under the status
            // bar.
            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(android.R.color.transparent);
        }

        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在加载，请稍候...");
        nationalSave = NationalSave.getInstance(this);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 按状态栏高度设置标题栏的顶部内边距
     */
    public void setStatusBarHeight() {
        // Pads llayout_view_title by the status-bar height so the title clears the translucent
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout llayout = (LinearLayout) findViewById(R.id.llayout_view_title);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

            llayout.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Same, but it searches the given view, such as an inflated header.
     */
    public void setStatusBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            LinearLayout llayout = (LinearLayout) view.findViewById(R.id.llayout_view_title);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

            llayout.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * 按状态栏高度设置指定布局的顶部内边距
     */
    public void setStatusBarHeight(int id) {
        // Any LinearLayout id may be padded this way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout llayout = (LinearLayout) findViewById(id);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            llayout.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Call after setContentView; it pads the title bar and then sets its text.
     */
    public void setTitles(String titles) {

        this.setStatusBarHeight();
        //设置标题
        titleTV = (TextView) findViewById(R.id.tv_view_title);
        titleTV.setText(titles);
    }

    /**
     * 设置右边标题
     *
     * @param right
     */
    public void setRightMenu(String right) {
        rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
        rightTv.setText(right);
        // The whole flayout_view_title container forwards clicks to onClick.
        findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * 设置右边图标
     *
     * @param rid
     */
    public void setRightIcon(int rid) {
        rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
        // Puts the drawable on the left at its intrinsic size; 0 clears it.
        rightTv.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * 类似手机上的返回键
     *
     * @param view
     */
    public void back(View view) {
        // Ignores the view and closes this activity, like the back key.
        finish();
    }


    /**
     * Left empty for subclasses to handle title-bar menu clicks.
     */
    @Override
    public void onClick(View v) {

    }

    public void showToast(String message) {
        // One toast is reused, so repeated calls replace its text; empty text is stored but not
        // shown.
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        if (!Utils.isEmpty(message)) {
            toast.show();
        }
    }

    //友盟统计使用
    @Override
    public void onResume() {
        super.onResume();
        // The page name is the subclass's simple name; onPause ends the same page.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }


}
