package com.bravavan.threetree.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.RequestQueueFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 常用工具类
 */
public class Utils {
	private static final String TAG = "threetree";

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 保留两位小数
	 */
	public static String formatDouble2(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	/**
	 * 保留一位小数
	 */
	public static String formatDouble1(double d) {
		return String.format(Locale.US, "%.1f", d);
	}

	/**
	 * 加载网络图片，加载完成前显示默认图片
	 */
	public static void showImage(Context context, final String url, int defaultResId, final ImageView iv) {
		iv.setImageResource(defaultResId);
		iv.setTag(url);
		if (isEmpty(url)) {
			return;
		}
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				if (url.equals(iv.getTag())) {
					iv.setImageBitmap(bitmap);
				}
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		RequestQueueFactory.getInstance(context).getRequestQueue().add(request);
	}

	/**
	 * 格式化时间，t为毫秒
	 */
	public static String initTime(long t, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t));
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 为空时返回默认值
	 */
	public static String initStr(String s, String defaultStr) {
		return isEmpty(s) ? defaultStr : s;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void loge(String msg) {
		if (Const.DEBUG) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static String FileToBase64Str(byte[] data) {
		if (data == null) {
			return "";
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 打印完整的长文本
	 */
	public static void logAll(String msg) {
		if (!Const.DEBUG || msg == null) {
			return;
		}
		for (int i = 0; i < msg.length(); i += 3000) {
			Log.i(TAG, msg.substring(i, Math.min(msg.length(), i + 3000)));
		}
	}

	/**
	 * 获取验证码后60秒倒计时，倒计时期间不可点击
	 */
	public static void timerCount(Activity activity, final TextView tv) {
		tv.setEnabled(false);
		new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tv.setText((millisUntilFinished + 999) / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				tv.setText("获取验证码");
				tv.setEnabled(true);
			}
		}.start();
	}

	/**
	 * 生成二维码图片
	 */
	public static Bitmap createQRImage(String content, int width, int height) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 显示二维码弹窗，只有一个确定按钮
	 */
	public static void showQRDialogOneBtn(Context context, View view) {
		new AlertDialog.Builder(context).setView(view).setPositiveButton("确定", null).show();
	}
}
