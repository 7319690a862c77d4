/*
 * Shows an alert dialog holding a MarginView and reports the chosen margin to the event given at
 * construction. MarginView reports each change through a local ChangeMarginEvent, which only
 * stores the margin and rewrites the dialog title. The caller's event fires only when OK is
 * pressed, and it gets the last stored value. show must run before setNewMargin, because the title
 * is written to the dialog that show creates.
 */
package dalrozo.agro.logic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import dalrozo.agro.R;
import dalrozo.agro.view.MarginView;

public class MarginDialog {
    
    protected Context context = null;
    protected Dialog dialog = null;
    protected double margin = 0;
    protected ChangeMarginEvent event = null;
    
    public MarginDialog(Context context, ChangeMarginEvent event) {
        this.context =context;
        this.event = event;
    }
    
    public void show(double marginInit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        final ChangeMarginEvent event = new ChangeMarginEvent() {
            @Override
            public void invoke(double margin) {
                setNewMargin(margin);
            }
        };
        final MarginView marginView = new MarginView(this.context);
        marginView.init(marginInit, event);
        
        builder.setView(marginView);
        builder.setTitle("x");
        builder.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                MarginDialog.this.event.invoke(MarginDialog.this.margin);
            }
        });
        this.dialog = builder.show();
        // setNewMargin needs this.dialog, so the first real title can only be set after
        // builder.show() has returned.
        setNewMargin(marginInit);
    }
    
    protected void setNewMargin(double margin) {
        this.margin = margin;
        String text = "";
        // The sign picks the label: 0 is off, negative is right and positive is left. The label is
        // formatted with the absolute value, so -1.5 and 1.5 both show 1.5.
        if (this.margin == 0) {
            text = this.context.getResources().getString(R.string.label_margin_off);
        } else if (this.margin < 0) {
            text = this.context.getResources().getString(R.string.label_margin_right);
        } else {
            text = this.context.getResources().getString(R.string.label_margin_left);
        }
        this.dialog.setTitle(String.format(text, Math.abs(this.margin)));
       
    }
}
