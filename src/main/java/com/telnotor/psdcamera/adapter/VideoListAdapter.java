/*
 * Lists cameras by UID as centred, white, single-line text. The camera whose object is the same
 * instance as APList.selectedCamera gets a pressed-button background. References are copied into
 * the adapter's own list at construction, so later changes to the caller's list never appear here.
 */
package com.telnotor.psdcamera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnotor.psdcamera.APList;
import com.telnotor.psdcamera.MyCamera;
import com.telnotor.psdcamera.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Typed Object so getView can fall back to String.valueOf for any entry that is not a
	 * MyCamera.
	 */
	private List<Object> cameraList = new ArrayList<Object>();

	private boolean bAddCamera = true;

	public VideoListAdapter(Context context, List<MyCamera> myCameraList) {

		this.context = context;

		addList(myCameraList);
	}

	public int getCount() {
		return cameraList.size();
	}

	public Object getItem(int position) {
		return cameraList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object listObj;
		String strName = "";

		TextView txtView;
		if (convertView == null) {
			txtView = new TextView(context);
		} else {
			// Recycled views are cast directly, since every row this adapter creates is a
			// TextView.
			txtView = (TextView) convertView;
		}

		txtView.setPadding(5, 10, 5, 10);
		txtView.setTextColor(Color.WHITE);
		txtView.setGravity(Gravity.CENTER);
		txtView.setSingleLine();

		listObj = cameraList.get(position);
		if (listObj instanceof MyCamera) {
			MyCamera myCamera = (MyCamera) listObj;
			strName = myCamera.getUID();

			// Compared by reference, so only the very same MyCamera object is highlighted, not an
			// equal copy.
			if (APList.selectedCamera != null && myCamera==APList.selectedCamera) {
				txtView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.button_pressed));
			} else {
				// The background is cleared explicitly so a recycled row does not keep a previous
				// highlight.
				txtView.setBackgroundDrawable(null);
			}
		} else
			strName = String.valueOf(listObj);

		txtView.setText(strName);

		return txtView;
	}

	private void addList(List<MyCamera> list) {
		MyCamera myCamera = null;

		// A null or empty list leaves the adapter with no rows.
		if (list != null && list.size() > 0) {
			Iterator<MyCamera> it = list.iterator();
			while (it.hasNext()) {
				myCamera = it.next();
				cameraList.add(myCamera);
			}
		}
		System.out.println("addList:" + cameraList.size());
	}
}
