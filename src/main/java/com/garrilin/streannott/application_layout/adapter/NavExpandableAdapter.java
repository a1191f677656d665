/*
 * Feeds an ExpandableListView with group titles from a List and child titles from a SparseArray
 * keyed by group index. Every row is a simple_list_item_1 TextView that is reused through
 * convertView, in the font colour given to the constructor. A group that has children shows an up
 * or down arrow at its end edge. getGroupView redraws the arrow on each bind, and expand and
 * collapse redraw it on an existing view. The last expanded position is only stored here for the
 * caller to read and write.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garrilin.streannott.R;

import java.util.List;

/**
 * Navigation drawer menu: one group per layout, with the layout's dropdown category names as
 * children. A group with children shows an arrow that expand/collapse turn.
 */
public class NavExpandableAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<String> mGroups;
    /**
     * A group index with no entry counts as a group without children.
     */
    private final SparseArray<List<String>> mChildren;
    private final int mFontColor;
    /**
     * -1 means no group position has been recorded yet.
     */
    private int mLastExpandedPosition = -1;

    public NavExpandableAdapter(Context context, List<String> groups, SparseArray<List<String>> children, int fontColor) {
        mContext = context;
        mGroups = groups;
        mChildren = children;
        mFontColor = fontColor;
    }

    /**
     * Inserts a group at index; children may be null for a group without children.
     */
    public void addItem(String title, List<String> children, int index) {
        // The title goes into the list at index and later titles move up by one. SparseArray.put
        // replaces only the children stored under that exact key.
        mGroups.add(index, title);
        mChildren.put(index, children);
        // Rebuilds the visible rows so the new group and its arrow appear.
        notifyDataSetChanged();
    }

    /**
     * Only the arrow on the given view changes; the list's own expanded state is not touched here.
     */
    public void expand(int position, View groupView) {
        setArrow(position, groupView, true);
    }

    public void collapse(int position, View groupView) {
        setArrow(position, groupView, false);
    }

    public int getLastExpandedPosition() {
        return mLastExpandedPosition;
    }

    public void setLastExpandedPosition(int lastExpandedPosition) {
        mLastExpandedPosition = lastExpandedPosition;
    }

    /**
     * Any view that is not a TextView is ignored. The end slot is relative, so it is right in LTR
     * and left in RTL. Resource 0 clears the drawable, so a group with no children never gets an
     * arrow, expanded or not.
     */
    private void setArrow(int position, View groupView, boolean expanded) {
        if (groupView instanceof TextView) {
            ((TextView) groupView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    getChildrenCount(position) == 0 ? 0 : expanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down, 0);
        }
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = mChildren.get(groupPosition);
        // A missing key makes SparseArray.get return null, which counts as zero children.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change when addItem inserts a group, and hasStableIds
        // below reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = getTextView((String) getGroup(groupPosition), convertView, parent);
        // The arrow is set again on every bind because convertView may come from a group whose
        // expanded state or child count differs.
        setArrow(groupPosition, view, isExpanded);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Start padding is rebuilt from the end padding, so repeated binds of a reused view do not
        // add up. For example, an end padding of 16 px gives a start padding of 32 px each time.
        TextView view = getTextView((String) getChild(groupPosition, childPosition), convertView, parent);
        // Children are indented by twice the list item's end padding.
        view.setPaddingRelative(2 * view.getPaddingEnd(), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        return view;
    }

    private TextView getTextView(String text, View convertView, ViewGroup parent) {
        // The cast holds because the root of simple_list_item_1 is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(text);
        view.setTextColor(mFontColor);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so child clicks reach the list's child click listener.
        return true;
    }
}
