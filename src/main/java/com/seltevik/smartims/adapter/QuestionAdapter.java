/*
 * Feeds an ExpandableListView from two parallel lists: mGroups holds the group titles and
 * mChildren.get(i) holds the child strings under group i. Null constructor lists become empty
 * lists. Each view method reuses a given convertView and only resets its one TextView.
 */
package com.seltevik.smartims.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.seltevik.smartims.R;

import java.util.ArrayList;

/**
 * 常见问题列表：a group row per question title, its child rows are the answers.
 */
public class QuestionAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater mInflater;
    private final ArrayList<String> mGroups;
    private final ArrayList<ArrayList<String>> mChildren;

    public QuestionAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<String>> children) {
        mInflater = LayoutInflater.from(context);
        mGroups = groups == null ? new ArrayList<String>() : groups;
        mChildren = children == null ? new ArrayList<ArrayList<String>>() : children;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Tolerates fewer child lists than groups, or a null entry. With groups [A, B] and
        // children [[a1]], group B reports 0 children.
        if (groupPosition >= mChildren.size() || mChildren.get(groupPosition) == null) {
            return 0;
        }
        return mChildren.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Indexes both lists directly, so it relies on being called with positions within
        // getChildrenCount.
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, so a child id is unique only within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated without attaching them to parent; the list view adds each returned
            // row itself.
            convertView = mInflater.inflate(R.layout.item_question_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.question_group_tv)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_question_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.question_child_tv)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display only and report themselves as not selectable.
        return false;
    }
}
