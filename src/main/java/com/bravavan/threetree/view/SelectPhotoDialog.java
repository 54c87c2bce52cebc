package com.bravavan.threetree.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravavan.threetree.R;
import com.bravavan.threetree.tools.BitmapUtil;

/**
 * 拍照或从相册选择图片，结果回到宿主Activity的onActivityResult
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {

	private Activity activity;

	public SelectPhotoDialog(Activity activity) {
		super(activity, R.style.ShareDialog);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myinfo_photo);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.ly_myinfo_photo).setOnClickListener(this);
		findViewById(R.id.ly_myinfo_photo_child).setOnClickListener(this);
		findViewById(R.id.tv_myinfo_photo_take).setOnClickListener(this);
		findViewById(R.id.tv_myinfo_photo_photos).setOnClickListener(this);
		findViewById(R.id.tv_myinfo_photo_cancel).setOnClickListener(this);
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_myinfo_photo_child:
			return;
		case R.id.tv_myinfo_photo_take:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".photo", BitmapUtil.cameraFile(activity)));
			activity.startActivityForResult(camera, BitmapUtil.REQUEST_CAMERA);
			break;
		case R.id.tv_myinfo_photo_photos:
			Intent gallery = new Intent(Intent.ACTION_PICK);
			gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(gallery, BitmapUtil.REQUEST_GALLERY);
			break;
		default:
			break;
		}
		dismiss();
	}
}
