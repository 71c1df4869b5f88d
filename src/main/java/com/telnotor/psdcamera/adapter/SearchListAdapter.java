/*
 * Shows a list of strings as plain black TextView rows, one per entry. The adapter keeps its own
 * copy of the entries, so later changes to the caller's list show only after Reset, which replaces
 * the copy and refreshes the list.
 */
package com.telnotor.psdcamera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter
{
	private Context context;
	
	/**
	 * Never null; a null list from the constructor or Reset just leaves it empty.
	 */
	private List<String> searchList = new ArrayList<String>();
	
	public SearchListAdapter(Context context,List<String> searchList)
	{
		this.context = context;
		this.searchList.clear();
		if(searchList != null)
			this.searchList.addAll(searchList);
	}
	
	/**
	 * Passing null clears every row.
	 */
	public void Reset(List<String> searchList)
	{
		this.searchList.clear();
		if(searchList != null)
			this.searchList.addAll(searchList);
		this.notifyDataSetChanged();
	}
	
	public int getCount() 
	{
		return searchList.size();
	}

	public Object getItem(int position) 
	{
		return searchList.get(position);
	}

	public long getItemId(int position)
	{
		
		return position;
	}
	
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Object listObj;
		String strVal ="";
		
		TextView txtView;
		if(convertView == null)
		{
			txtView = new TextView(context);
		}
		else
		{
			// Recycled views are cast directly, since every row this adapter creates is a
			// TextView.
			txtView = (TextView)convertView;
		}
		
		// Layout params are set on every bind, making each row full width and as tall as its text.
		AbsListView.LayoutParams LP = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		txtView.setLayoutParams(LP);
		
		txtView.setPadding(5, 10, 5, 10);
		txtView.setTextColor(Color.BLACK);
		
		listObj = searchList.get(position);
		if(listObj instanceof String)
		{
			// A null entry fails instanceof and falls to String.valueOf, which shows the text
			// "null".
			strVal = (String)listObj;
		}
		else
			strVal = String.valueOf(listObj);
		
		txtView.setText(strVal);
		
		return txtView;
	}
}
