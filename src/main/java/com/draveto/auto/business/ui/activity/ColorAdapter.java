/*
 * Feeds a list widget a fixed palette of six colors built in the constructor, each row showing a
 * text label and a swatch tinted with that color. Rows are inflated once and then recycled through
 * a holder kept in the view's tag, and getColor lets callers read back the ColorItem at a chosen
 * position.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import com.draveto.auto.R;

public class ColorAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Raw list of ColorItem entries, filled once in the constructor and never changed afterwards,
	 * so positions stay fixed.
	 */
	private ArrayList colors;

	public ColorAdapter(Context context) {
		this.context = context;

		colors = new ArrayList();
		colors.add(new ColorItem(0, 0, 0, "黑色"));
		colors.add(new ColorItem(255, 255, 255, "白色"));
		colors.add(new ColorItem(255, 0, 0, "红色"));
		colors.add(new ColorItem(255, 255, 0, "黄色"));
		colors.add(new ColorItem(192, 192, 192, "灰色"));
		colors.add(new ColorItem(166, 125, 61, "棕色"));
	}

	/**
	 * Plain cast of the entry at the position; an out-of-range position throws from the list
	 * rather than returning null.
	 */
	public ColorItem getColor(int position) {
		return (ColorItem) colors.get(position);
	}

	@Override
	public int getCount() {
		return (colors != null) ? colors.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return colors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ColorViewHolder tag;
		// Only a fresh view is inflated and wired to a holder; a recycled view already carries its
		// holder in its tag.
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.item_color, null);
			tag = new ColorViewHolder();
			tag.swatch = (TextView) view.findViewById(R.id.color);
			tag.label = (TextView) view.findViewById(R.id.name);
			view.setTag(tag);
		} else {
			tag = (ColorViewHolder) view.getTag();
		}

		ColorItem ci = (ColorItem) colors.get(position);

		tag.item = ci;

		tag.label.setText(ci.name);
		// Tints the swatch's existing background drawable instead of replacing it; SRC_ATOP paints
		// the item color only where that drawable is opaque, so the layout's swatch must have a
		// background.
		tag.swatch.getBackground().setColorFilter(ci.color,
				PorterDuff.Mode.SRC_ATOP);

		return view;
	}

	class ColorViewHolder {
		ColorAdapter.ColorItem item;
		TextView label;
		TextView swatch;
	}

	public class ColorItem {
		public int color;

		public String name;

		public ColorItem(int r, int g, int b, String name) {
			// Packs the three 0–255 channels into one opaque ARGB int, e.g. (255, 0, 0) becomes
			// 0xFFFF0000.
			this.color = Color.rgb(r, g, b);
			this.name = name;
		}
	}
}
