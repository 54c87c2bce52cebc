/*
 * Base for the app's plain activities. onCreate makes the status bar translucent on KitKat and
 * later, builds a loading dialog and fetches the NationalSave instance. The helpers then pad and
 * fill a shared title bar found by fixed view ids. Subclasses call super.onCreate, then
 * setContentView, then setTitles or the right-menu helpers, because those helpers look views up in
 * the current content. Title-bar clicks go to the empty onClick, and the remaining helpers show
 * toasts and dialogs, settle an XListView after a page load, and report page start and end through
 * MobclickAgent.
 */
package com.bravavan.threetree;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavan.threetree.tools.NationalSave;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.SystemBarTintManager;
import com.bravavan.threetree.view.XListView;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate with a loading message, and not dismissed by outside taps; this class
     * never shows it itself.
     */
    public ProgressDialog pd;
   /**
    * Single reused toast, created on the first showToast call.
    */
   public Toast toast;
    /**
     * Stays null below KitKat; every reader checks the same SDK level first.
     */
    public SystemBarTintManager tintManager;
    /**
     * Filled by setTitles and by setRightMenu or setRightIcon, and null until those run; rightTv2
     * is never assigned here.
     */
    public TextView rightTv, titleTV, rightTv2;
    public NationalSave nationalSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar and the tint manager exist only from KitKat on; below that
        // the window keeps its normal status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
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

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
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
        // Pushes the title bar down by the status-bar height so its content is not drawn under the
        // translucent bar. Requires llayout_view_title to be a LinearLayout in the current content
        // view.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            LinearLayout llayout = (LinearLayout) findViewById(R.id.llayout_view_title);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

            llayout.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }
    /**
     * Same as the no-argument form, but it searches inside the given view, such as an inflated
     * layout not yet set as content.
     */
    public void setStatusBarHeight(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            LinearLayout llayout = (LinearLayout) view.findViewById(R.id.llayout_view_title);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

            llayout.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * 按状态栏高度设置指定布局的顶部内边距
     */
    public void setStatusBarHeight(int id) {
        // Any LinearLayout id may be passed; the cast fails for other layout types.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            LinearLayout llayout = (LinearLayout) findViewById(id);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

            llayout.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Call after setContentView; it pads the title bar and then sets the title text.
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
        // Clicks anywhere on the flayout_view_title container, not just on the text, reach this
        // activity's onClick.
        rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
        rightTv.setText(right);
        findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * Only valid after setRightMenu or setRightIcon has assigned rightTv.
     */
    public String getRightText() {
       return rightTv.getText().toString();
    }

    /**
     * 设置右边图标
     *
     * @param rid
     */
    public void setRightIcon(int rid) {
        rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
        // Puts the drawable to the left of the menu text at its own size; a rid of 0 removes it.
        rightTv.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * 类似手机上的返回键
     *
     * @param view
     */
    public void back(View view) {
        // The view argument is ignored, so any clicked view can call this to close the activity.
        finish();
    }


    /**
     * Empty so subclasses can override it to handle the title-bar menu clicks registered by
     * setRightMenu and setRightIcon.
     */
    @Override
    public void onClick(View v) {

    }

    public void showToast(String message) {
        // Reusing one toast replaces the text of a toast still on screen instead of queueing
        // another.
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        // An empty message still updates the stored text but shows nothing.
        if (!Utils.isEmpty(message)) {
            toast.show();
        }
    }

    public void showAskDialog(String msg, DialogInterface.OnClickListener ok) {
        // The cancel label sits on the positive button with no listener, so it only dismisses. ok
        // runs from the negative button and receives DialogInterface.BUTTON_NEGATIVE as which.
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(msg).setPositiveButton("取消", null).setNegativeButton("确定", ok).show();
    }
    public void showAskDialogOneBtn(String msg, DialogInterface.OnClickListener ok) {
        // Not cancelable, so the back key and outside taps cannot dismiss it; only the confirm
        // button closes it.
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(msg).setNegativeButton("确定", ok).setCancelable(false).show();
    }

    public void showAskDialog(String title, String msg, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("取消", null).setNegativeButton("确定", ok).show();
    }

    /**
     * The field starts with the TextView's current text. Confirm copies the edit back, and cancel
     * leaves the TextView unchanged.
     */
    public void showEditDialog(String title, final TextView textView, boolean isPhone) {
        final EditText editText = new EditText(this);
        if (isPhone) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            InputFilter[] filters = new InputFilter[1];
            // With isPhone the field uses the phone keypad and accepts at most 11 characters.
            filters[0] = new InputFilter.LengthFilter(11);
            editText.setFilters(filters);
        }
        editText.setText(textView.getText().toString());
        new AlertDialog.Builder(this).setTitle(title).setView(editText).setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                textView.setText(editText.getText().toString());

            }

        }).show();
    }

    /**
     * 加载出来后更新标签
     *
     * @param unMore
     * @param size
     * @param mListView
     */
    public void onLoad(boolean unMore, int size, XListView mListView) {
        // Both indicators are stopped, whichever one triggered the load.
        mListView.stopRefresh();
         mListView.stopLoadMore();
            if (unMore) {

                // A page of fewer than 20 items is taken as the last: 12 results turn
                // pull-to-load-more off, and 20 keep it on. With unMore false the setting is left
                // as it was.
                if (size < 20) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
            }
    }


    //友盟统计使用
    @Override
    public void onResume() {
        super.onResume();
        // The runtime subclass name is used as the page name, so each screen is reported
        // separately; onPause ends the same name.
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
