/*
 * Shows the image whose file path arrives in the "sel_pic" extra, with a back button and a confirm
 * button. onCreate binds the views, decodes the file into the preview, and then wires the
 * listeners. Confirm returns RESULT_OK with an empty Intent, while back finishes with the default
 * cancelled result. The caller tells the two apart only by result code and already knows which
 * path it sent.
 */
package com.peltatec.applockex.locker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.ui.view.TitleView;

public class LockWallpaperPreviewActivity extends Activity implements
		View.OnClickListener {

	TitleView titleView;
	ImageView previewImage;
	View confirmButton;

	String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_wallpaper_preview);

		initViews();
		loadPreview();
		setListeners();
	}

	private void initViews() {
		titleView = (TitleView) findViewById(R.id.titleview);
		previewImage = (ImageView) findViewById(R.id.wallpaper_preview_iv);
		confirmButton = findViewById(R.id.wallpaper_preview_confirm);
	}

	private void loadPreview() {
		picPath = this.getIntent().getStringExtra("sel_pic");
		// decodeFile returns null when the file is missing or cannot be decoded, and
		// setImageBitmap(null) then leaves the preview blank instead of failing.
		Bitmap bmp = BitmapFactory.decodeFile(picPath);

		previewImage.setImageBitmap(bmp);

		titleView.setTitle("Wallpaper Preview");
	}

	private void setListeners() {
		titleView.setLeftButton(R.drawable.btn_back, this);

		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == titleView.getLeftView()) {
			finish();
		} else if (v == confirmButton) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

}
