/*
 * Shows a grid of lock-screen wallpapers and adds new ones picked from the gallery. Position 0 is
 * always an "add" tile. Tapping it fires request 1, a gallery pick, and its result is sent to the
 * system crop action as request 2. Whatever crop writes is opened in LockWallpaperPreviewActivity
 * as request 3. When the user confirms there, the cropped file is inserted into the grid.
 * outputPath and cropOutputUri are shared across these round trips and name the file the current
 * crop should produce.
 */
package com.peltatec.applockex.locker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.model.WallpaperItem;
import com.peltatec.applockex.locker.ui.view.TitleView;
import com.sisfun.util.log.LogUtil;
import com.sisfun.util.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LockWallpaperSelectActivity extends Activity implements
		View.OnClickListener {

	TitleView titleView;
	GridView gridView;

	WallpaperAdapter adapter;

	List<WallpaperItem> wallpapers;

	/**
	 * Grid position that shows the check mark. It starts at 1, which is the first built-in
	 * wallpaper after the add tile at 0.
	 */
	int selectedIndex = 1;

	private String outputPath = null;
	/**
	 * Stays null when no storage is found. The add tile checks this and shows the SD-card toast
	 * instead of opening the gallery.
	 */
	private Uri cropOutputUri;

	// requestCode
	// 1 for image select, 2 for crop, 3 for preview.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lock_wallpaper_select);

		initViews();
		initData();
		setListeners();
	}

	private void initViews() {
		titleView = (TitleView) findViewById(R.id.titleview);
		gridView = (GridView) findViewById(R.id.gridview);
	}

	/**
	 * Builds four fixed entries first: the add tile and three copies of the same built-in
	 * drawable, all with type 0 so the adapter draws them from resId. It then prepares an output
	 * file under the first storage root's AppLock folder.
	 */
	private void initData() {
		titleView.setTitle("Wallpaper");
		wallpapers = new ArrayList<WallpaperItem>();

		WallpaperItem item = new WallpaperItem();
		item.path = null;
		item.type = 0;
		item.resId = R.drawable.wallpaper_add_selector;

		wallpapers.add(item);
		for (int i = 0; i < 3; ++i) {
			item = new WallpaperItem();
			item.path = null;
			item.type = 0;
			item.resId = R.drawable.wallpaper_bg;

			wallpapers.add(item);
		}

		adapter = new WallpaperAdapter();
		gridView.setAdapter(adapter);

		List<StorageUtils.StorageInfo> storageList = StorageUtils.getStorageList();
		if (storageList != null && storageList.size() > 0) {
			String storagePath = storageList.get(0).path;
			String appLockPath = storagePath + "/AppLock";
			File file = new File(appLockPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			// output path: <dir>/<timestamp>.jpeg
			outputPath = appLockPath + "/"
					+ System.currentTimeMillis()
					+ ".jpeg";
			cropOutputUri = Uri.fromFile(new File(outputPath));
		}
	}

	private void setListeners() {
		titleView.setLeftButton(R.drawable.btn_back, this);
	}

	/**
	 * Any result other than RESULT_OK, or one with no Intent, is ignored. Cancelling the gallery,
	 * crop or preview therefore leaves the grid and the output path unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (RESULT_OK != resultCode || null == intent) {
			return;
		}

		// Each pick gets a fresh timestamped file in the folder of the previous output, so earlier
		// crops are not overwritten. intent.getData() is the Uri the gallery returned for the
		// chosen image.
		if (requestCode == 1) {
			// a new output file for each crop, in the same folder
			outputPath = new File(cropOutputUri.getPath()).getParent() + "/"
					+ System.currentTimeMillis()
					+ ".jpeg";
			cropOutputUri = Uri.fromFile(new File(outputPath));
			startCrop(intent.getData(), cropOutputUri);
		} else if (requestCode == 2) {
			// Some crop apps answer with extras and have written to the EXTRA_OUTPUT file, which
			// is checked here by path. Others return the written file as the Intent's data,
			// handled in the else branch.
			if (intent.getExtras() != null) {
				if (cropOutputUri != null) {
					if (new File(cropOutputUri.getPath()).exists()) {
						Intent previewIntent = new Intent();
						previewIntent.putExtra("sel_pic", outputPath);
						previewIntent.setClass(getApplicationContext(),
								LockWallpaperPreviewActivity.class);
						startActivityForResult(previewIntent, 3);
					} else {
						Toast.makeText(getApplicationContext(), "Set failed",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (intent.getData() != null && intent.getData().getPath() != null) {
					String cropOutputPath = intent.getData().getPath();
					if (new File(cropOutputPath).exists()) {
						// outputPath is replaced so that request 3 later inserts the file the crop
						// app actually reported.
						outputPath = cropOutputPath;
						Intent previewIntent = new Intent();
						previewIntent.putExtra("sel_pic", outputPath);
						previewIntent.setClass(getApplicationContext(),
								LockWallpaperPreviewActivity.class);
						startActivityForResult(previewIntent, 3);
						
					} else {
						Toast.makeText(getApplicationContext(), "Set failed",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (requestCode == 3) {
			// type 1 makes the adapter decode item.path instead of using resId. Inserting at index
			// 1 places the new wallpaper right after the add tile, ahead of older entries.
			WallpaperItem item = new WallpaperItem();
			item.path = outputPath;
			item.type = 1;
			item.resId = 0;

			wallpapers.add(1, item);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks the platform crop action to crop imageUri to the size from computeCropSize and write it
	 * to outputUri. If no activity handles the action, the user sees a toast instead of a crash.
	 */
	public void startCrop(Uri imageUri, Uri outputUri) {
		try {
			Intent intent = new Intent(
					"com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");

			// The aspect ratio and the output size both use the same pair, so the crop keeps the
			// screen's shape. For example, a 720x1280 screen gives aspect 720:1280 and output
			// 720x1280.
			int[] imageWH = computeCropSize();
			intent.putExtra("aspectX", imageWH[0]);
			intent.putExtra("aspectY", imageWH[1]);

			intent.putExtra("outputX", imageWH[0]);
			intent.putExtra("outputY", imageWH[1]);
			intent.putExtra("scale", true);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			Toast.makeText(this, "Image crop not found!", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Get image failed!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// Compute Max picture
	private int[] computeCropSize() {
		int width = 0;
		int height = 0;
		int[] whPixel = new int[2];

		// get screen pixel
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;

		// screens above 1280*720 pixels are scaled down to 70%
		if (height * width <= 921600) {
			whPixel[0] = width;
			whPixel[1] = height;
		} else {
			// For example, 1080x1920 is 2,073,600 pixels, which is above the limit, so the result
			// is 756x1344. A 720x1280 screen is exactly 921,600 and keeps its full size.
			whPixel[0] = width * 7 / 10;
			whPixel[1] = height * 7 / 10;
		}
		LogUtil.log("size: " + whPixel[0] + ", " + whPixel[1]);

		return whPixel;
	}

	@Override
	public void onClick(View v) {
		if (v == titleView.getLeftView()) {
			finish();
		}
	}

	class WallpaperAdapter extends BaseAdapter {

		/**
		 * 15dp converted to pixels once, for example 30 px at density 2. Each tile's width
		 * subtracts it.
		 */
		private final int padding = (int) TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						15,
						getResources().getDisplayMetrics());

		public WallpaperAdapter() {
		}

		@Override
		public int getCount() {
			return wallpapers.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each tile is half the screen width minus padding, with a 3:4 width-to-height ratio. For
		 * example, a 720 px width with 30 px padding gives 330 wide and 330/3*4 = 440 high. The
		 * division runs first, so a width of 331 also gives 440.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			final WallpaperItem item = wallpapers.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(
						LockWallpaperSelectActivity.this).inflate(
						R.layout.layout_wallpaper_item, null);

				holder = new ViewHolder();
                holder.thumbnail = (ImageView)convertView.findViewById(R.id.wallpaper_bg);
                holder.selectFlag = convertView.findViewById(R.id.select_flag);
                holder.listSelector = convertView.findViewById(R.id.list_selector);
                convertView.setTag(holder);

				int width = getResources().getDisplayMetrics().widthPixels / 2 - padding;
				int height = width / 3 * 4;

				convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A recycled view can move between positions, so both branches set listSelector's
			// clickability. Only position 0 opens the gallery, and only when an output location
			// exists.
			if (position == 0) {
				holder.thumbnail.setImageResource(item.resId);
				holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
				holder.thumbnail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (cropOutputUri != null) {
							try {
								Intent chooseGallery = new Intent();
								chooseGallery.setType("image/*");
								chooseGallery.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(chooseGallery, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"Please check the SD Card!",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				holder.listSelector.setClickable(false);
			} else {	
				holder.listSelector.setClickable(true);
				// A tap on any other tile moves the check mark there. notifyDataSetChanged redraws
				// every visible tile so the previous mark is hidden.
				holder.listSelector.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedIndex = position;
						adapter.notifyDataSetChanged();
					}
				});
				
				holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
				if (item.type == 0) {
					holder.thumbnail.setImageResource(item.resId);
				} else {
					// Decodes the full file on every bind, with no scaling or caching.
					Bitmap bmp = BitmapFactory.decodeFile(item.path);
					holder.thumbnail.setImageBitmap(bmp);
				}
			}
			
			if (selectedIndex == position) {
				holder.selectFlag.setVisibility(View.VISIBLE);
			} else {
				holder.selectFlag.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView thumbnail;
			View selectFlag;
			View listSelector;
		}
	}

}
