/*
 * Renders each ListColorItem as a caption and a button filled with the Settings color for the
 * item's type, and lets the user change that color. Tapping the button opens an AmbilWarnaDialog
 * seeded with the stored color. OK writes the choice back to Settings and repaints the button,
 * while Cancel changes nothing. Colors are read from and written to Settings, not stored in the
 * items.
 */
package dalrozo.agro.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import dalrozo.agro.R;
import dalrozo.agro.logic.data.Settings;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorListAdapter extends ArrayAdapter<ListColorItem> {
	private List<ListColorItem> list;
	private Context context;
	
	public ColorListAdapter(Context context, int textViewResourceId, List<ListColorItem> objects) {
		super(context, textViewResourceId, objects);
		list = objects;
		this.context = context;
	}
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		String typeCaption = null;
		
		try {
		    // Reuses a recycled row when the list passes one in, and otherwise inflates a new one.
		    if (v == null) {
				LayoutInflater inflater = 
					(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_color_item, null);
				
		    }
			final ListColorItem item = list.get(position);
		    if (item != null) {
		    	typeCaption = context.getString(item.getCaptionId());
		    	
		    	TextView caption = (TextView) v.findViewById(R.id.tvText);
		    	caption.setText(typeCaption);
		    	final Settings settings = Settings.getInstance();
		    	final int color = settings.getColor(item.getType());
		    	final Button button = (Button)v.findViewById(R.id.btColor);
		    	button.setBackgroundColor(color);
		    	button.invalidate();
		    	// The listener is replaced on every bind, so a recycled row's button always edits
		    	// the item now at this position.
		    	button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker starts from the color read at click time, not the one
						// captured at bind, so it reflects edits made since then.
						AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, settings.getColor(item.getType()), new AmbilWarnaDialog.OnAmbilWarnaListener() {
            			        @Override
            			        public void onOk(AmbilWarnaDialog dialog, int color) {
            			        	settings.setColor(item.getType(), color);
            			        	button.setBackgroundColor(color);
            			        }

            			        @Override
            			        public void onCancel(AmbilWarnaDialog dialog) {
            			                // cancel was selected by the user
            			        }
            			});

            			dialog.show();
					}
		    		
		    	});
		    }
		}
		catch (Exception e) {
			// Errors are printed and the row is returned as it stands.
			e.printStackTrace();
		}
	    return v;
	}
}
