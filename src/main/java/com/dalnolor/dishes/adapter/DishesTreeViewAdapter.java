/*
 * Shows a two-level list of dish categories in an ExpandableListView: each TreeNode supplies one
 * group label and its child labels, and every row is a plain TextView built in code by getTextView
 * instead of being inflated. The node list is replaced wholesale through UpdateTreeNode or emptied
 * through RemoveAll, and all counts and labels are read from it on demand. Tapping a child clears
 * the host MainActivity's search box and reports the group and child positions to the registered
 * callback. It then moves the highlight to that child by first resetting every child row recorded
 * in childTextViews.
 */
package com.dalnolor.dishes.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.MainActivity;
import com.dalnolor.dishes.R;
import com.dalnolor.dishes.vo.DishCategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义TreeViewAdapter
 */
public class DishesTreeViewAdapter extends BaseExpandableListAdapter {
	/**
	 * List position here is the group position that every getter and the click callback use.
	 */
	List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	private LayoutInflater inflater;
	private MainActivity mContext;
	private IDishesCategoryAdapterCallback mCallback;

	public List<TreeNode> GetTreeNode() {
		return treeNodes;
	}

	public void UpdateTreeNode(List<TreeNode> nodes) {
		// Keeps the caller's list itself rather than a copy, so later changes the caller makes to
		// that list show through here.
		treeNodes = nodes;
	}

	public DishesTreeViewAdapter(Context context, List<DishCategoryInfo> cates,
			LayoutInflater inflater) {
		mCategoryInfos = cates;
		// The cast requires the context to be a MainActivity, whose mSearchText is cleared on
		// child clicks.
		mContext = (MainActivity) context;
		this.inflater = inflater;
	}

	public void RemoveAll() {
		treeNodes.clear();
	}

	private List<DishCategoryInfo> mCategoryInfos = null;

	// 自定义控件
	public static TextView getTextView(Context context) {
		// Screens narrower than 720 px lower the shared static ItemHeight to 50 for every row
		// built afterwards, and nothing here sets it back to 80.
		if (Constants.DISPLAY_METRICS.widthPixels < 720) {
			Log.d("像素宽度", String.valueOf(Constants.DISPLAY_METRICS.widthPixels));
			ItemHeight = 50;
		}
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ItemHeight);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		textView.setBackgroundResource(R.drawable.cate_unselect);
		textView.setTextColor(context.getResources().getColor(R.color.black));
		textView.getPaint().setFakeBoldText(true); // 加粗
		// Text size follows the same 720 px width split as the row height: 15 below it, 18 at or
		// above it.
		if (Constants.DISPLAY_METRICS.widthPixels < 720) {
			textView.setTextSize(15);
		} else {
			textView.setTextSize(18);
		}
		return textView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childsName.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, matching getGroupId; hasStableIds reports them as stable.
		return childPosition;
	}

	public List<TextView> childTextViews = new ArrayList<TextView>();

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled child row is reused; only a newly built row is added to childTextViews, so
		// the list holds each child row once.
		final TextView textView = convertView != null ? (TextView) convertView : getTextView(mContext);
		textView.setText(getChild(groupPosition, childPosition).toString());
		textView.setPadding(PaddingLeft, 0, 0, 0);
		textView.setBackgroundResource(R.drawable.unselect_child);
		if (convertView == null)
			childTextViews.add(textView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext.mSearchText.getText().length() > 0)
					mContext.mSearchText.setText(null);
				mCallback.onCatagoryClicked(groupPosition, childPosition);
				// Resetting all recorded child rows before highlighting this one leaves only the
				// clicked row highlighted; in the other order the reset would also clear the
				// clicked row.
				childClean();
				textView.setTextColor(mContext.getResources().getColor(R.color.black));
				textView.setBackgroundResource(R.drawable.select_child);
			}
		});

		return textView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childsName.size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return treeNodes.get(groupPosition).parentName;
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new row is built on every call instead of reusing convertView. Expanded groups get
		// category_select, while collapsed ones keep the cate_unselect background set by
		// getTextView.
		TextView textView = getTextView(mContext);
		textView.setText(getGroup(groupPosition).toString());
		// Group padding of 18 against PaddingLeft of 36 for children makes child rows appear
		// indented under their group.
		textView.setPadding(18, 0, 0, 0);
		if(isExpanded)
			textView.setBackgroundResource(R.drawable.category_select);
		return textView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public static final int PaddingLeft = 36;
	public static int ItemHeight = 80;

	/**
	 * Only rows first created by getChildView are recorded, so this resets every child row the
	 * list has built so far.
	 */
	public void childClean() {
		for (TextView t : childTextViews) {
			
			t.setBackgroundResource(R.drawable.unselect_child);
		}
	}

	public static class TreeNode {
		public Object parentName;
		public String parentCode;
		public Object parentParentCode;
		public List<Object> childsName = new ArrayList<Object>();
		public List<String> childCode = new ArrayList<String>();
	}

	public interface IDishesCategoryAdapterCallback {
		void onCatagoryClicked(int groupPosition);

		void onCatagoryClicked(int groupPosition, int childPosition);
	}

	/**
	 * Must be set before any child is clicked, since the click handler calls onCatagoryClicked on
	 * it without a null check.
	 */
	public void setCallback(IDishesCategoryAdapterCallback callback) {
		mCallback = callback;
	}

	public IDishesCategoryAdapterCallback getCallback() {
		return mCallback;
	}
}
