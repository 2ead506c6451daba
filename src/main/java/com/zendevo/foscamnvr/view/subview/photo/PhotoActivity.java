/*
 * Shows the snapshots and recordings saved under the ZendevoNVR folder for every device folder
 * found, newest first, each row with a thumbnail, file name, type and device name. loadFiles walks
 * the folders once in onCreate and fills mFileList, which the adapter and the item click both
 * index into. Tapping a row decodes the full image into iv_photo_show; tapping that view or
 * pressing back hides it and drops the bitmap. mDevNames maps a device folder to a name so rows
 * can be labelled.
 */
package com.zendevo.foscamnvr.view.subview.photo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 本地图片与录像：列出实时视频保存的抓拍图片和录像（录像显示其缩略图），点击显示图片。
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<File> mFileList = new ArrayList<File>();
	/** 设备目录 -> 设备名 */
	private HashMap<String, String> mDevNames = new HashMap<String, String>();
	private ImageView iv_photo_show = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.photo_title);
		iv_photo_show = (ImageView) findViewById(R.id.iv_photo_show);
		iv_photo_show.setOnClickListener(this);
		// Files are loaded before the list and the empty tip are set up, since both read
		// mFileList.
		loadFiles();
		ListView lv_photo = (ListView) findViewById(R.id.lv_photo);
		lv_photo.setAdapter(new PhotoAdapter(this));
		lv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For a recording the ".jpg" beside it is shown, not the video; a file that cannot
				// be decoded gives null and leaves the view blank.
				iv_photo_show.setImageBitmap(BitmapFactory.decodeFile(imagePath(mFileList.get(position))));
				iv_photo_show.setVisibility(View.VISIBLE);
			}
		});
		// The empty tip is set once; mFileList is not reloaded while the screen stays open.
		findViewById(R.id.tv_photo_empty).setVisibility(mFileList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 读取所有设备目录下的 Snapshot/*.jpg 和 Record/ 录像，新的在前 */
	private void loadFiles() {
		// Names come from both lists; dbNVRInfoList is added last, so for a folder in both its
		// name wins.
		ArrayList<NVRInfo> devs = new ArrayList<NVRInfo>(Global.mNVRInfoList);
		devs.addAll(Global.dbNVRInfoList);
		for (NVRInfo t : devs) {
			// The key is the snapshot folder's parent, the device folder, which getView finds
			// again as a file's grandparent.
			mDevNames.put(new File(FileUtil.getSnapPath(t, 0)).getParent(), t.devName);
		}
		// With no NVR the mac part is empty and java.io.File folds the double separator, so the
		// parent is the ZendevoNVR root whose subfolders are the device folders.
		File[] nvrDirs = new File(FileUtil.getSnapPath(null, 0)).getParentFile().listFiles();
		if (nvrDirs != null) {
			for (File dir : nvrDirs) {
				File[] snaps = new File(dir, "Snapshot").listFiles();
				if (snaps != null) {
					for (File f : snaps) {
						// Only .jpg files count as snapshots.
						if (f.getName().endsWith(".jpg")) {
							mFileList.add(f);
						}
					}
				}
				File[] records = new File(dir, "Record").listFiles();
				if (records != null) {
					for (File f : records) {
						// Record also holds each recording's .jpg thumbnail, which is left out so
						// every recording is listed once.
						if (!f.getName().endsWith(".jpg")) {
							mFileList.add(f);
						}
					}
				}
			}
		}
		Collections.sort(mFileList, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing b to a sorts by descending modification time, newest first.
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});
	}

	/**
	 * Anything not ending in .jpg is treated as a recording, matching how loadFiles picks files
	 * from Record.
	 */
	private static boolean isRecord(File f) {
		return !f.getName().endsWith(".jpg");
	}

	/** 图片本身，或录像旁的缩略图 */
	private static String imagePath(File f) {
		return isRecord(f) ? f.getAbsolutePath() + ".jpg" : f.getAbsolutePath();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			finish();
			break;
		case R.id.iv_photo_show:
			iv_photo_show.setVisibility(View.GONE);
			// Dropping the bitmap lets the full-size image be freed while the view is hidden.
			iv_photo_show.setImageBitmap(null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open image and only leaves the screen when none is shown.
		if (iv_photo_show.getVisibility() == View.VISIBLE) {
			iv_photo_show.setVisibility(View.GONE);
			iv_photo_show.setImageBitmap(null);
			return;
		}
		super.onBackPressed();
	}

	private class PhotoAdapter extends BaseAdapter {
		private Context mContext;

		PhotoAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mFileList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_adapter, parent, false);
			}
			File f = mFileList.get(position);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Thumbnails are decoded at 1/8 of the width and height, 1/64 of the pixels, to keep
			// the list light.
			opt.inSampleSize = 8;
			((ImageView) convertView.findViewById(R.id.iv_photo_thumb)).setImageBitmap(BitmapFactory.decodeFile(imagePath(f), opt));
			((TextView) convertView.findViewById(R.id.tv_photo_name)).setText(f.getName());
			// File, then its Snapshot or Record folder, then the device folder: the same key
			// loadFiles stored; unknown folders get no name suffix.
			String devName = mDevNames.get(f.getParentFile().getParent());
			((TextView) convertView.findViewById(R.id.tv_photo_type)).setText(getString(isRecord(f) ? R.string.photo_type_record : R.string.photo_type_snap)
					+ (devName == null ? "" : "  " + devName));
			return convertView;
		}
	}
}
