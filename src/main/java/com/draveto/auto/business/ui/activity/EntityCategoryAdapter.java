/*
 * Backs a two-level expandable list of EntityCategory objects: each top-level category is a group
 * and its childCategories are that group's children. The lookups getGroup, getChild and
 * getChildrenCount guard against a missing list, a short list or a null category and return null
 * or zero instead of throwing, and getChildView relies on getChild for that. Group rows show an
 * arrow that depends on whether the group has children and is expanded, while child rows keep
 * their icon hidden. The categories list is supplied by the caller and replaced without notifying
 * the widget.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.draveto.auto.business.data.model.EntityCategory;

import java.util.ArrayList;

public class EntityCategoryAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList categories;
	
	public EntityCategoryAdapter(Context context) {
		this.context = context;
	}
	
	public void setCategories(ArrayList categories) {
		this.categories = categories;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A group position past the end, or no list at all, yields null instead of an exception.
		if (categories == null || categories.size() <= groupPosition) {
			return null;
		}
		
		EntityCategory category = (EntityCategory) categories.get(groupPosition);
		if (category == null || category.childCategories == null || category.childCategories.size() <= childPosition) {
			return null;
		}
		
		return category.childCategories.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Both id methods return positions, so an id refers to a slot in the list, not to a
		// particular category.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CategoryViewHolder tag;
		View view;
		// Child rows use their own layout; INVISIBLE, unlike GONE, keeps the icon's space in the
		// layout while hiding it.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_entity_category, null);
			tag = new CategoryViewHolder();
			
			tag.icon = (ImageView) view.findViewById(R.id.icon);
			tag.icon.setVisibility(View.INVISIBLE);
			tag.text = (TextView) view.findViewById(R.id.text);
			
			view.setTag(tag);
		}else {
			tag = (CategoryViewHolder) convertView.getTag();
			view = convertView;
		}
		
		EntityCategory category = (EntityCategory) getChild(groupPosition, childPosition);
		// When the lookup gives null the recycled row keeps whatever text it showed before.
		if (category != null) {
			tag.text.setText(category.name);
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returning zero for unknown groups or missing child lists keeps the widget from asking
		// for children that getChild could not supply.
		if (categories == null || categories.size() <= groupPosition) {
			return 0;
		}
		
		EntityCategory category = (EntityCategory) categories.get(groupPosition);
		if (category == null || category.childCategories == null) {
			return 0;
		}
		
		return category.childCategories.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (categories == null || categories.size() <= groupPosition) {
			return null;
		}
		
		return categories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return (categories == null) ? 0 : categories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		CategoryViewHolder tag;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_entity_category_2, null);
			tag = new CategoryViewHolder();
			
			tag.icon = (ImageView) view.findViewById(R.id.icon);
			tag.text = (TextView) view.findViewById(R.id.text);
			
			view.setTag(tag);
		}else {
			tag = (CategoryViewHolder) convertView.getTag();
			view = convertView;
		}
		
		EntityCategory category = (EntityCategory) getGroup(groupPosition);
		if (category != null) {
			// Unlike getChildrenCount, this reads childCategories directly, so every category
			// shown as a group needs a non-null child list.
			final int childrenCount = category.childCategories.size();
			// A childless group always shows the closed arrow, so it never looks open; groups with
			// children switch arrows with isExpanded.
			if (childrenCount == 0) {
				// No children.
				tag.icon.setImageResource(R.drawable.qx_list_close_arrow);
				tag.text.setText(category.name);
			}else {
				tag.text.setText(category.name);
				// Expanded?
				tag.icon.setImageResource(isExpanded ? R.drawable.qx_list_open_arrow : R.drawable.qx_list_close_arrow);
			}
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * One holder type serves both row kinds; each layout fills it with its own icon and text
	 * views, and the tag cast relies on the widget returning group views to getGroupView and child
	 * views to getChildView.
	 */
	private static class CategoryViewHolder {
		ImageView icon;
		TextView text;
	}

}
