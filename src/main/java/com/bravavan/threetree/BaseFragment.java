/*
 * Fragment counterpart of the activity base. onCreate caches the host activity, turns on the
 * translucent status bar for that activity's window from KitKat on, and prepares the loading
 * dialog and NationalSave. Because a fragment has no findViewById, the title-bar helpers take the
 * fragment's inflated root view, so subclasses call them from their own onCreateView after
 * inflating. Toasts, a confirm dialog, XListView load settling and page analytics work as in the
 * activity base.
 */
package com.bravavan.threetree;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavan.threetree.tools.NationalSave;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.SystemBarTintManager;
import com.bravavan.threetree.view.XListView;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements View.OnClickListener {

    public ProgressDialog pd;
    public Toast toast;
    public TextView rightTv, titleTv;
    /**
     * Cached in onCreate and used for dialogs and analytics; null before onCreate runs.
     */
    public FragmentActivity activity;

    public NationalSave nationalSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by the time onCreate runs, so getActivity returns the host
        // here.
        activity = getActivity();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // This flags the host activity's whole window, not only the area the fragment covers.
            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(android.R.color.transparent);
        }
           pd = new ProgressDialog(activity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("正在加载，请稍候...");
        nationalSave = NationalSave.getInstance(activity);
    }
    /**
     * Assigned in onCreate only from KitKat on; it stays null below that, where every reader skips
     * it.
     */
    public SystemBarTintManager tintManager;
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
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
     * 按状态栏高度设置指定布局的顶部内边距
     */
    public void setStatusBarHeight(View view,int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout llayout = (LinearLayout) view.findViewById(id);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            llayout.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }
    /**
     * FrameLayout variant of the method above; the cast fails for other layout types.
     */
    public void setStatusBarHeightF(View view, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout llayout = (FrameLayout) view.findViewById(id);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            llayout.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }
/**
 * 按状态栏高度设置标题栏的顶部内边距
 */
public void setStatusBarHeight(View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        LinearLayout llayout = (LinearLayout) view.findViewById(R.id.llayout_view_title);
        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
        llayout.setPadding(0, config.getStatusBarHeight(), 0, 0);
    }
}


    /**
     * Pads the title bar and sets its text, both looked up in the given root view.
     */
    public void setTitles(View view, String titles) {

       this.setStatusBarHeight(view);
        //设置标题
        titleTv = (TextView) view.findViewById(R.id.tv_view_title);
        titleTv.setText(titles);
    }
    /**
     * 设置右边图标
     * @param rid
     */
    public void setRightIcon(View view,int rid) {
        rightTv = (TextView) view.findViewById(R.id.tv_view_title_menu);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(rid,0 ,0,0);
        // Clicks on the title-bar menu land in this fragment's onClick.
        view.findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


    public void showToast(String message) {
        if (toast == null) {
            // Uses getActivity rather than the cached field. One toast is reused, and empty
            // messages are not shown.
            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        if (!Utils.isEmpty(message)) {
            toast.show();
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void showAskDialog(String msg, DialogInterface.OnClickListener ok) {
        // Cancel only dismisses; ok runs from the negative button.
        new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage(msg).setPositiveButton("取消", null).setNegativeButton("确定", ok).show();
    }

    /**
     * 加载出来后更新标签
     *
     * @param unMore
     * @param size
     * @param mListView
     */
    public void onLoad(boolean unMore, int size, XListView mListView) {

        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (unMore) {

            // Fewer than 20 items turns pull-to-load-more off, and 20 or more keeps it on; unMore
            // false leaves the setting alone.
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
        // Reports under the subclass name using the cached activity; onPause closes the same page.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(activity);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(activity);
    }
}
