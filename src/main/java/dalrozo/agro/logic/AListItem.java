/*
 * Base for list entries: subclasses supply click handling and text, while details default to null,
 * the image id to -1, and long click to false.
 */
package dalrozo.agro.logic;

import android.content.Context;

/**
 * List item
 */
public abstract class AListItem {

	public abstract void click(Context context);
	public abstract String getText(Context context);
	
	public String getDetails(Context context) {
		return null;
	}
	
	public int getImageId() {
		return -1;
	}
	
	public boolean longClick(Context context) {
		return false;
	}
}
