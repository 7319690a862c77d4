/*
 * Shows a list of menu items as a grid in a popup anchored to the bottom of a given view and as
 * wide as the display. show inflates the layout, picks how many items fit on a line from the
 * display's orientation, and fills table rows with one inflated cell per item. Each cell is kept
 * in a map by item id so refresh can bind it again later. Clicks and long clicks on a cell go to
 * the listener and hide the popup unless hiding is turned off. Items must be set before show, and
 * show does nothing while a popup already exists.
 */
package com.dalvotia;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import dalrozo.agro.R;

public class CustomMenu {
	private boolean isLandscape;
	private int divisor;
	
	private OnMenuItemSelectedListener mListener = null;
	private ArrayList<CustomMenuItem> mMenuItems;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private PopupWindow mPopupWindow = null;
	private boolean mIsShowing = false;
	private boolean mHideOnSelect = true;
	private int mRows = 0;
	private int mItemsPerLineInPortraitOrientation = 3;
	private int mItemsPerLineInLandscapeOrientation = 6;

	/**
	 * Holds the inflated cell for each item id; show fills it and refresh reads it. A later cell
	 * with the same id replaces an earlier one.
	 */
	private Map<Integer, View> mMenuCells;
	
	public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater lo) {
		mListener = listener;
		mMenuItems = new ArrayList<CustomMenuItem>();
		mMenuCells = new HashMap<Integer, View>();
		mContext = context;
		mLayoutInflater = lo;
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}
	
	public void setHideOnSelect(boolean doHideOnSelect) {
		mHideOnSelect = doHideOnSelect;
	}
	
	/**
	 * The count must be at least 1, because show divides the item count by it; the same holds for
	 * the landscape setter.
	 */
	public void setItemsPerLineInPortraitOrientation(int count) {
		mItemsPerLineInPortraitOrientation = count;
	}
	
	public void setItemsPerLineInLandscapeOrientation(int count) {
		mItemsPerLineInLandscapeOrientation = count;
	}
	
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> items) {
		setMenuItems(items, null);
	}
	
	/**
	 * With a view, any open popup is closed and rebuilt from the new list at that view, and an
	 * empty list leaves it hidden. Without a view, the list is only stored for the next show.
	 */
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> items, View v) {
		mMenuItems = items;
		
		if(v != null) {
			hide();
			show(v);
		}
	}
	
	public synchronized void show(View v) {
		// hide clears this field, which lets the next call build the popup again.
		if(mPopupWindow == null) {
			final int itemCount = mMenuItems.size();
			if(itemCount < 1) 
				return;
			
			Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// A square display counts as portrait.
			isLandscape = display.getWidth() > display.getHeight(); 
			
			View mView = mLayoutInflater.inflate(R.layout.control_menu, null);
			mPopupWindow = new PopupWindow(mView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
			mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			mPopupWindow.setWidth(display.getWidth());
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			
			divisor = mItemsPerLineInPortraitOrientation; 
			if(isLandscape)
				divisor = mItemsPerLineInLandscapeOrientation;
			
			// Rows are the item count divided by the line size, rounded up. For example, 7 items
			// with 3 per line give 7 / 3 = 2, plus one for the remainder of 1, so 3 rows.
			if(itemCount < divisor) 
				mRows = 1;
			else {
				mRows = itemCount / divisor;
				if(itemCount % divisor != 0) {
					mRows++;
				}
			}
			
			TableLayout table = (TableLayout) mView.findViewById(R.id.custom_menu_table);
			table.removeAllViews();
			
			for(int i = 0; i < mRows; i++) {
				TableRow row = new TableRow(mContext);
				row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
				// Add menu items to this row
				for(int j = 0; j < divisor; j++) {
					// The flat index divisor * i + j walks the list row by row. Once it passes the
					// end, the last row stops short, so with 7 items in rows of 3 the third row
					// holds only index 6.
					if(divisor * i + j < itemCount) {
						final CustomMenuItem cmi = mMenuItems.get(divisor * i + j);
	
						final View itemLayout = mLayoutInflater.inflate(R.layout.control_menu_item, null);
						fillCell(cmi, itemLayout);
						mMenuCells.put(cmi.getId(), itemLayout);
						
						row.addView(itemLayout);
					} else {
						break;
					}
				}
				
				table.addView(row);
			}
			
			mIsShowing = true;
		}
	}
	
	/**
	 * 
	 * @param menuItemId
	 * @return Custom Menu Item or null 
	 */
	public CustomMenuItem getMenuItem(int menuItemId) {
		// With duplicate ids, the first match wins.
		for(CustomMenuItem cmi : mMenuItems) {
			if(cmi.getId() == menuItemId) {
				return cmi;
			}
		}
		return null;
	}
	
	/**
	 * The id must belong to a cell built by show, since the cell comes from the map and the item
	 * from a search of the current list.
	 */
	public void refresh(int menuItemId) {
		final CustomMenuItem cmi = getMenuItem(menuItemId);
		View itemLayout = mMenuCells.get(menuItemId);
		fillCell(cmi, itemLayout);
	}
	
	/**
	 * Sets the caption and icon and replaces both click listeners, which capture this item, so
	 * after a refresh, clicks report the item now in the list.
	 */
	protected void fillCell(final CustomMenuItem cmi, final View itemLayout) {
		TextView tv = (TextView)itemLayout.findViewById(R.id.custom_menu_item_caption);
		tv.setText(cmi.getCaption());
		
		
		ImageView iv = (ImageView) itemLayout.findViewById(R.id.custom_menu_item_icon); 
		iv.setImageResource(cmi.getImageResourceId());
		
		itemLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener given to the constructor must be non-null by the time a cell is
				// clicked.
				mListener.menuItemSelectedEvent(cmi, false);
				
				if(mHideOnSelect) {
					hide();
				}
			}
		});
		
		itemLayout.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				mListener.menuItemSelectedEvent(cmi, true);
				
				if(mHideOnSelect) {
					hide();
				}
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});
	}
	
	public synchronized void hide() {
		// With no popup open, only this flag changes.
		mIsShowing = false;

		if(mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	public static interface OnMenuItemSelectedListener {
		/**
		 * 
		 * @param customMenuItem
		 * @param longPress true for a long click, false for a normal click
		 */
		public void menuItemSelectedEvent(CustomMenuItem customMenuItem, boolean longPress);
	}
}
