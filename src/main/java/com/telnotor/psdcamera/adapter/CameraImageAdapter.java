/*
 * Binds a list of image file paths to grid cells, each a decoded bitmap with a checkbox whose
 * state mirrors the static GridViewGalleryActivity.selectedImages collection. In normal mode a tap
 * passes the cell's path to callBack.startActivity. A long press switches on checkbox mode through
 * setShowCheckBox and callBack.openSelectMode. In that mode a tap toggles the checkbox, and its
 * listener adds or removes the path in the shared selection, then reports through
 * callBack.select("") unless a select-all is in progress. Cells are recycled, with a ViewHolder
 * kept in each cell's tag.
 */
package com.telnotor.psdcamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.telnotor.psdcamera.GridViewGalleryActivity;
import com.telnotor.psdcamera.interfaces.SlectPhotoCallBack;
import com.telnotor.psdcamera.item.CameraAlbumItem;

import java.util.List;

public class CameraImageAdapter extends BaseAdapter {

	private Context context;
	private SlectPhotoCallBack callBack;

	private List<String> images;
	private boolean showCheckBox = false;
	/**
	 * While true, checkbox changes still update the selection but skip callBack.select, so a bulk
	 * check does not fire one callback per cell.
	 */
	private boolean isSelectAll = false;
	
	public CameraImageAdapter(Context context, SlectPhotoCallBack callBack, List<String> images) {

		this.context = context;
		this.callBack = callBack;
		this.images = images;
	}

	public int getCount() {
		// A null list reads as empty, so the grid shows nothing instead of failing.
		return images == null ? 0 : images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			CameraAlbumItem controlPanelItem = new CameraAlbumItem(context);
			// The holder rides on the cell's tag so a recycled convertView can hand back its image
			// and checkbox without looking them up again.
			controlPanelItem.setTag(viewHolder);
			viewHolder.imageView = controlPanelItem.getImageView();
			viewHolder.chekBox = controlPanelItem.getCheckBox();
			convertView = controlPanelItem;
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		if (images != null) {
			try {
				String path = images.get(position);

				// The whole file is decoded at full size on every bind; a missing or unreadable
				// file yields null, and the drawable is then cleared so a recycled cell does not
				// keep the previous image.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null)
					viewHolder.imageView.setImageBitmap(bitmap);
				else
					viewHolder.imageView.setImageDrawable(null);
				int visible = showCheckBox ? View.VISIBLE : View.GONE;
				viewHolder.chekBox.setVisibility(visible);
				// The old listener is removed before setChecked; otherwise re-binding a recycled
				// cell would fire the previous cell's listener and change the shared selection.
				viewHolder.chekBox.setOnCheckedChangeListener(null);
				// The path is kept on the checkbox tag, and both click handlers read it back, so
				// they always act on the path currently bound to this cell.
				viewHolder.chekBox.setTag(path);
				viewHolder.chekBox.setChecked(GridViewGalleryActivity.selectedImages.contains(path));

				final CheckBox cBox = viewHolder.chekBox;

				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						if (!showCheckBox) {
							String path = "";
							if (cBox.getTag() != null)
								path = cBox.getTag().toString();
							callBack.startActivity(path);
						} else {
							cBox.setChecked(!cBox.isChecked());
						}

					}
				});

				viewHolder.imageView
						.setOnLongClickListener(new View.OnLongClickListener() {

							public boolean onLongClick(View v) {
								setShowCheckBox(true);
								callBack.openSelectMode();
								// Returning false leaves the long press unconsumed.
								return false;
							}
						});

				viewHolder.chekBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {

								String path = "";
								if (cBox.getTag() != null)
									path = cBox.getTag().toString();

								if (cBox.isChecked()) {
									// An empty path is ignored and a path already present is not
									// added twice.
									if (!path.equals("") && !GridViewGalleryActivity.selectedImages.contains(path))
										GridViewGalleryActivity.selectedImages
												.add(path);
								} else {
									if (!path.equals(""))
										GridViewGalleryActivity.selectedImages
												.remove(path);
								}

								if (showCheckBox && !isSelectAll)
									callBack.select("");

								System.out
										.println("selectedImages:"
												+ GridViewGalleryActivity.selectedImages
														.size());
							}

						});

			} catch (Exception e) {
			}
		}

		return convertView;
	}

	/**
	 * notifyDataSetChanged re-binds every visible cell so checkboxes appear or vanish at once.
	 */
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
		this.notifyDataSetChanged();
	}

	/**
	 * Only stores the flag without refreshing; callers set it around a bulk check to silence
	 * per-item select callbacks.
	 */
	public void setSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
	}

	class ViewHolder {
		CheckBox chekBox;
		ImageView imageView;
	}

}
