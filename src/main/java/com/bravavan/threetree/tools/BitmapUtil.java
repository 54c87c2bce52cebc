package com.bravavan.threetree.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 图片工具类：拍照/相册选图结果、图片读取与回收
 */
public class BitmapUtil {
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 2;

	/**
	 * 拍照图片保存的位置
	 */
	public static File cameraFile(Context context) {
		return new File(context.getCacheDir(), "camera.jpg");
	}

	public static Bitmap readResourBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	public static void RecycleBitmaps(Bitmap[] bitmaps) {
		if (bitmaps == null) {
			return;
		}
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * 返回拍照或相册选中图片的本地路径，没有图片时返回null
	 */
	public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
			boolean flag) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		if (requestCode == REQUEST_CAMERA) {
			File file = cameraFile(activity);
			return file.exists() ? file.getPath() : null;
		}
		if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			File file = new File(activity.getCacheDir(), "gallery.jpg");
			try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return file.getPath();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public static Bitmap getImageViewBitmap(ImageView iv, String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		opt.inSampleSize = Math.max(1, Math.max(opt.outWidth, opt.outHeight) / 1024);
		opt.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		iv.setImageBitmap(bitmap);
		return bitmap;
	}

	public static byte[] getBytes(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return null;
		}
	}
}
