/*
 * Feeds a two-level expandable list in which each group is a ServiceCategory and its children come
 * from that group's childCategories list. setGroups hands over the backing list, and every count
 * and lookup reads from it. The count and lookup methods return 0 or null when the list is null,
 * when a position is past the end, or when a group entry is null. Group and child rows are each
 * inflated once and then reused, with their views kept in a holder stored as the row's tag. A
 * group row shows a plus or minus icon that follows its expansion state, while a child row keeps
 * its icon hidden.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.ServiceCategory;

import java.util.ArrayList;

public class CategoryAdapter extends BaseExpandableListAdapter {
    /**
     * Raw list whose elements are cast to ServiceCategory when read. It stays null until setGroups
     * is called, and every reader handles that case.
     */
    private ArrayList groups;
    private Context context;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference as given. The adapter does not call notifyDataSetChanged here, so the
     * caller must refresh the list after swapping groups.
     */
    public void setGroups(ArrayList groups) {
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Both lookups return null rather than throw when the group index or child index is too
        // large. For example, with 2 groups, groupPosition 2 gives null.
        if (groups == null || groups.size() <= groupPosition) {
            return null;
        }
        ServiceCategory group = (ServiceCategory) groups.get(groupPosition);
        if (group == null) {
            return null;
        }
        return group.childCategories == null || group.childCategories.size() <= childPosition ? null
                : group.childCategories.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is its index within its own group, so the first child of every group has id
        // 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final CategoryViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_service_category_child, null);

            holder = new CategoryViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            // INVISIBLE hides the child icon but, unlike GONE, keeps its space in the row.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        // This goes through getChild, so a child index past the end gives null and the text is not
        // set on this bind.
        ServiceCategory child = (ServiceCategory) getChild(groupPosition, childPosition);
        if (child != null) {
            holder.text.setText(child.name);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups == null || groups.size() <= groupPosition) {
            return 0;
        }
        // A null group, or a group whose childCategories is null, reports 0 children.
        ServiceCategory child = (ServiceCategory) groups.get(groupPosition);
        if (child == null) {
            return 0;
        }
        return (child.childCategories == null) ? 0 : child.childCategories.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups == null || groups.size() <= groupPosition) {
            return null;
        }
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final CategoryViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_service_category_group, null);

            holder = new CategoryViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        ServiceCategory group = (ServiceCategory) getGroup(groupPosition);
        if (group != null) {
            // A group with no children always shows the plus icon whatever isExpanded is. A group
            // with children shows minus when expanded and plus when collapsed.
            if (group.childCategories.size() == 0) {
                holder.icon.setImageResource(R.drawable.ic_expand_plus);
                holder.text.setText(group.name);
            } else {
                holder.text.setText(group.name);
                holder.icon.setImageResource(isExpanded ? R.drawable.ic_expand_minus : R.drawable.ic_expand_plus);
            }
        }

        return convertView;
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
     * Caches the row's views so that a reused row skips findViewById. getGroupView and
     * getChildView both use it.
     */
    private static class CategoryViewHolder {
        TextView text;
        ImageView icon;
    }
}
