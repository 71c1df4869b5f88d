/*
 * Lists video names, each row with a checkbox that mirrors the static
 * VideoHighlightsActivity.selectedVideos collection. Tapping anywhere in the row's checkbox layout
 * toggles the checkbox. The checkbox listener adds or removes the video in the shared collection,
 * then calls setDeleteLayoutState on the activity. Because the listener casts the activity, the
 * activity passed in must be a VideoHighlightsActivity. Rows are recycled through a ViewHolder
 * kept in each row's tag.
 */
package com.telnotor.psdcamera.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotor.psdcamera.VideoHighlightsActivity;
import com.telnotor.psdcamera.item.VideoHighlightsItem;

import java.util.List;

public class VideoHighlightsAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> videos;

	public VideoHighlightsAdapter(Activity activity, List<String> videos) {

		this.activity = activity;
		this.videos = videos;
	}

	public int getCount() {
		// A null list reads as empty.
		return videos == null ? 0 : videos.size();
	}

	public Object getItem(int position) {
		return videos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			VideoHighlightsItem controlPanelItem = new VideoHighlightsItem(
					activity);
			controlPanelItem.setTag(viewHolder);
			viewHolder.chekBoxLayout = controlPanelItem.getCbLayout();
			viewHolder.txtView = controlPanelItem.getTxtView();
			viewHolder.chekBox = controlPanelItem.getCheckBox();
			convertView = controlPanelItem;
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		if (videos != null) {
			try {
				String video = videos.get(position);
				// The old listener is removed first so setChecked on a recycled row does not
				// rewrite the shared selection for the previously bound video.
				viewHolder.chekBox.setOnCheckedChangeListener(null);
				// The checkbox tag carries the current video name; the listener reads it instead
				// of capturing position, so it stays correct after recycling.
				viewHolder.chekBox.setTag(video);
				viewHolder.chekBox.setChecked(VideoHighlightsActivity.selectedVideos.contains(video));
				viewHolder.txtView.setText(video);

				final CheckBox cBox = viewHolder.chekBox;

				// The whole layout acts as a larger tap target that toggles the checkbox and so
				// runs the same listener.
				viewHolder.chekBoxLayout
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								cBox.setChecked(!cBox.isChecked());
							}
						});

				viewHolder.chekBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {

								// An empty or missing tag leaves the selection unchanged, but the
								// activity is still told to refresh its delete controls.
								String path = "";
								if (cBox.getTag() != null)
									path = cBox.getTag().toString();

								if (cBox.isChecked()) {
									if (!path.equals(""))
										VideoHighlightsActivity.selectedVideos
												.add(path);
								} else {
									if (!path.equals(""))
										VideoHighlightsActivity.selectedVideos
												.remove(path);
								}

								((VideoHighlightsActivity) activity)
										.setDeleteLayoutState();

								System.out
										.println("selectedVideos:"
												+ VideoHighlightsActivity.selectedVideos
														.size());

							}

						});

			} catch (Exception e) {
				// On a failure the row keeps whatever it showed from its last binding.
				e.printStackTrace();
			}
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout chekBoxLayout;
		CheckBox chekBox;
		TextView txtView;
	}

}
