/*
 * Shows a list of strings in a focusable PopupWindow that drops below an anchor view. setItems
 * copies the given strings into mDataList, which the inner adapter reads for its row count and row
 * text, and notifyDataSetChanged makes the ListView redraw. A tap on a row goes to the ListView's
 * listener, which first dismisses the window and then passes the row position to the
 * MyOnItemClickListener, if one is set. showAsDropDown sets the window width to the anchor's
 * current width each time it opens.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.common.utils.MyOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of strings in a PopupWindow. A tap on an item closes the list and reports the
 * item's position; a touch outside closes it too.
 */
public class PopListView {

	private final Context mContext;
	private final PopupWindow mPopupWindow;
	private final ListView mListView;
	private final List<String> mDataList = new ArrayList<String>();
	private final ItemAdapter mAdapter = new ItemAdapter();
	private MyOnItemClickListener mItemClickListener;

	public PopListView(Context context) {
		mContext = context;
		// Inflated with a null root, so the layout params on the root of popmenu are not applied;
		// the window size comes from the PopupWindow constructor below.
		View content = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		mListView = (ListView) content.findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing before the callback means a listener that calls isShow already sees
				// false and can open another popup without this one still showing.
				mPopupWindow.dismiss();
				if (mItemClickListener != null) {
					// position is the index into mDataList at the time of the tap.
					mItemClickListener.onItemClick(position);
				}
			}
		});

		// The tap listener above reads this final field only when a tap happens, which is always
		// after the constructor has assigned it.
		mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for touches outside to close the window.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		// Focusable lets the window take key events such as back while it is shown.
		mPopupWindow.setFocusable(true);
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	/**
	 * Replaces the shown entries with a copy of items; null empties the list.
	 */
	public void setItems(List<String> items) {
		mDataList.clear();
		if (items != null) {
			mDataList.addAll(items);
		}
		mAdapter.notifyDataSetChanged();
	}

	public List<String> getDataList() {
		// Returns the live list rather than a copy; changes made through it reach the adapter only
		// on the next notifyDataSetChanged, for example through setItems.
		return mDataList;
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public boolean isShow() {
		return mPopupWindow.isShowing();
	}

	/**
	 * Opens the list below anchor, as wide as anchor.
	 */
	public void showAsDropDown(View anchor) {
		// The width is read at show time, so an anchor that has not been laid out yet gives a
		// width of 0.
		mPopupWindow.setWidth(anchor.getWidth());
		mPopupWindow.showAsDropDown(anchor);
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they are not stable across setItems.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; only its text is rebound below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.login_number_drop_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(mDataList.get(position));
			return convertView;
		}
	}
}
