/*
 * Shows one of six bundled HTML pages in a WebView; the "index" extra picks both the title and the
 * asset file name from two parallel arrays, and the back key steps back through the WebView
 * history before leaving the screen.
 */
package com.bravavan.threetree.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;

public class HomeTextShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_home_text_show);
		findViewsInit();
	}

	private WebView webView;

	private void findViewsInit() {
		// Defaults to 0; the arrays allow index 0 to 5 only.
		int index = getIntent().getIntExtra("index", 0);
		String[] array = { "会员权益", "商城原则", "红包说明", "积分解封说明", "用户协议", "关于我们" };
		String[] htmls = { "vip", "rule", "red", "unlock","reg_rule","about" };
		setTitles(array[index]);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this WebView instead of an outside app, because returning true
				// marks the load as handled.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl("file:///android_asset/" + htmls[index] + ".htm");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
