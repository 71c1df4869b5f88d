package com.veldafen.hxj.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps a row's child views in a SparseArray stored as the row's tag, so each id is looked up
 * with findViewById only once per row view.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static View getView(View convertView, int id) {
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return child;
	}
}
