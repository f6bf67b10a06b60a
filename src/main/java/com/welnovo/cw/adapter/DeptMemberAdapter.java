/*
 * Backs an expandable list whose groups are labels shown after deptName, each with the
 * DepartmentEmployees at the same index of children. Group and child rows share one layout through
 * row. A child's button text depends on whether getLeader is 1, and a click calls
 * DeptMemberActivity.setRole with the row's positions and that leader value, so the adapter must
 * be made with that activity as its context.
 */
package com.welnovo.cw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.DeptMemberActivity;
import com.welnovo.cw.response.ContactListResponse.DepartmentEmployees;

import java.util.List;

/**
 * 部门成员: the department's groups (principals, members) and their people. Every row carries its
 * group position under R.id.list_item_dm_tv_title and its child position (-1 for a group) under
 * R.id.list_item_dm_v_div; a member's button makes them the principal or a plain member again.
 */
public class DeptMemberAdapter extends BaseExpandableListAdapter {

	private Context context;
	private String deptName;
	private List<String> groups;
	/**
	 * Must hold one list per entry of groups, in the same order; getChildrenCount indexes it by
	 * group position.
	 */
	private List<List<DepartmentEmployees>> children;

	public DeptMemberAdapter(Context context, String deptName, List<String> groups,
			List<List<DepartmentEmployees>> children) {
		this.context = context;
		this.deptName = deptName;
		// Goes through setDatas so the two lists are always set together.
		setDatas(groups, children);
	}

	public void setDatas(List<String> groups, List<List<DepartmentEmployees>> children) {
		this.groups = groups;
		this.children = children;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Both tags are written on every bind, so a recycled view always carries the positions of what
	 * it now shows.
	 */
	private View row(View convertView, int groupPosition, int childPosition, String text) {
		View view = convertView != null ? convertView : View.inflate(context, R.layout.list_item_deptmember, null);
		view.setTag(R.id.list_item_dm_tv_title, groupPosition);
		view.setTag(R.id.list_item_dm_v_div, childPosition);
		((TextView) view.findViewById(R.id.list_item_dm_tv_title)).setText(text);
		return view;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Child position -1 marks a group row; e.g. department "Sales" and group "Members" read
		// "Sales · Members".
		View view = row(convertView, groupPosition, -1, deptName + " · " + groups.get(groupPosition));
		// Hidden on group rows; since child rows use the same layout, getChildView sets the button
		// visible again.
		view.findViewById(R.id.list_item_dm_btn_role).setVisibility(View.GONE);
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final DepartmentEmployees member = children.get(groupPosition).get(childPosition);
		View view = row(convertView, groupPosition, childPosition, member.getUserBaseInfo().getName());
		TextView role = (TextView) view.findViewById(R.id.list_item_dm_btn_role);
		role.setVisibility(View.VISIBLE);
		// A leader value of 1 offers to unset; any other value offers to set.
		role.setText(member.getLeader() == 1 ? R.string.unset_principal : R.string.set_principal);
		// The leader value passed is the one at bind time; the cast fails if the context is not a
		// DeptMemberActivity.
		role.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DeptMemberActivity) context).setRole(groupPosition, childPosition, member.getLeader());
			}
		});
		return view;
	}
}
