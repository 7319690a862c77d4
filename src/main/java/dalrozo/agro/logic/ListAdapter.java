/*
 * Binds a list of AListItem objects to rows inflated from R.layout.list_item, and reuses a
 * recycled row when the framework passes one. For each position, the item supplies the main text,
 * the details text and an image resource id. The row passes taps and long taps back to that item,
 * together with the adapter's context. The list given to the constructor is kept and read directly
 * by getView, so the adapter and its caller share it.
 */
package dalrozo.agro.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import dalrozo.agro.R;

public class ListAdapter extends ArrayAdapter<AListItem> {
   
    /**
     * Same list that is handed to the superclass; getView indexes it by position.
     */
    private List<AListItem> list;

    private Context context;

    /*
     * Constructor 
     */
    public ListAdapter(Context context, int textViewResourceId, List<AListItem> items) {
        super(context, textViewResourceId, items);

        this.list = items;
        this.context = context;
    }

    /*
     * Item view generation 
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        try {
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the layout root's own layout params are not
                // applied.
                v = vi.inflate(R.layout.list_item, null);
            }
            final AListItem item = list.get(position);           
            
            if (item != null) {
                // fill text
                TextView textView = (TextView) v.findViewById(R.id.tvText);
                textView.setText(item.getText(getContext()));

                textView = (TextView) v.findViewById(R.id.tvDetails);
                textView.setText(item.getDetails(getContext()));

                ImageView imgView = (ImageView) v.findViewById(R.id.imageView);
                // An id of -1 hides the image; an item with an image shows it again in a recycled
                // row.
                if (item.getImageId() == -1) {
                    imgView.setVisibility(View.GONE);
                } else {
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setImageResource(item.getImageId());
                }

                // fill events
                v.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        item.click(context);
                    }
                });

                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return item.longClick(context);
                    }
                });
            }
        } catch (Exception ex) {
        }
        return v;
    }    
}
