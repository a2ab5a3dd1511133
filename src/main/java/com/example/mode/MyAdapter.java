/*
 * ArrayAdapter shows each MyListItem through its toString, which is the item's name, in both the
 * closed spinner and its drop-down list.
 */
package com.example.mode;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 下拉列表的适配器，每项是一个 MyListItem，显示它的名称。
 */
public class MyAdapter extends ArrayAdapter<MyListItem> {

	public MyAdapter(Context context, List<MyListItem> list) {
		super(context, android.R.layout.simple_spinner_item, list);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
