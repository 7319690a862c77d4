/*
 * Shows a row of zoom buttons inflated from a layout and keeps the chosen zoom level. init gives
 * every button one click listener, which turns the button's resource name into a zero-based level.
 * levelChanged stores that level and shades buttons below it gray and the rest dark gray. It then
 * posts the level as arg1 of a Message to zoomChangeHandler when one is set. setZoomLevel takes
 * the same path from code.
 */
package dalrozo.agro.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import dalrozo.agro.AgroConfig;
import dalrozo.agro.R;

public class ZoomView extends LinearLayout {
    /**
     * Starts at 0, so a first setZoomLevel(0) without forceMessage changes nothing and sends no
     * message.
     */
    protected int level = 0;
    public Handler zoomChangeHandler;

    protected Button[] buttons;

    public ZoomView(Context context) {
        super(context);
        init(context);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_zoom, this);

        OnClickListener zoomItemClick =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a button with id btnZoom3 yields "3", and minus one gives level 2.
                    int level = Integer.parseInt(getResources().getResourceEntryName(v.getId()).replace("btnZoom", "")) - 1;
                    levelChanged(level, false);
                }
            };

        buttons = new Button[AgroConfig.ZoomValues.length];

        // Button i is looked up as "btnZoom(i+1)" in package "dalrozo.agro", so the layout must
        // hold one button for each ZoomValues entry, or the listener call fails on a null button.
        for (int i = AgroConfig.ZoomValues.length - 1; i >= 0; i--) {
            buttons[i] = getZoomButtonById(i);
            buttons[i].setOnClickListener(zoomItemClick);
        }
    }

    public void setZoomLevel(int zoomLevel) {
        setZoomLevel(zoomLevel, false);
    }

    public void setZoomLevel(int zoomLevel, boolean forceMessage) {
        levelChanged(zoomLevel, forceMessage);
    }

    public int getZoomLevel() {
        return level;
    }

    protected void levelChanged(int zoomLevel, boolean forceMessage) {
        // A forced request for level 0 first sends the current level. If the level was 2, the
        // handler gets 2 and then 0. If it was already 0, it gets a single 0.
        if (forceMessage && zoomLevel == 0 && zoomChangeHandler != null) {
            Message message = new Message();
            message.arg1 = level;
            zoomChangeHandler.sendMessage(message);
        }
        if (level != zoomLevel) {
            level = zoomLevel;
            for (int i = 0; i < buttons.length; i++) {
                // With level 2, buttons 0 and 1 are gray and the rest dark gray. zoomLevel is not
                // range-checked, so a level at or beyond the button count grays every button.
                if (i < level) {
                    buttons[i].setBackgroundColor(Color.GRAY);
                } else {
                    buttons[i].setBackgroundColor(Color.DKGRAY);
                }
            }
            if (zoomChangeHandler != null) {
                Message message = new Message();
                message.arg1 = level;
                zoomChangeHandler.sendMessage(message);
            }
        }
    }

    protected Button getZoomButtonById(int id) {
        String resourceStr = String.format("btnZoom%d", id + 1);
        int resourceId = getResources().getIdentifier(resourceStr, "id", "dalrozo.agro");
        return (Button) findViewById(resourceId);
    }
}
