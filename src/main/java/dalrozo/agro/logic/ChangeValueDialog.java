/*
 * Asks for one text value in an AlertDialog titled with caption and optionally prefilled, then
 * reports the result through the ChangeValueEvent given at construction. Only the positive button
 * calls the event. The negative button cancels the dialog without any callback.
 */
package dalrozo.agro.logic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import dalrozo.agro.R;

public class ChangeValueDialog {
	protected ChangeValueEvent event;
	protected Context context;
	protected String caption;
	
	public ChangeValueDialog(Context context, ChangeValueEvent event, String caption) {
		this.context = context;
		this.event = event;
		this.caption = caption;
	}
	
	public void show(String defaultValue) {
		final EditText input = new EditText(context);
		input.setImeOptions(EditorInfo.IME_ACTION_GO);
		input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		// With a null default the field starts empty.
		if (defaultValue != null)
			input.setText(defaultValue);
		dialogBuilder.setTitle(caption);
		dialogBuilder.setView(input);
		dialogBuilder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String trackName= input.getText().toString().trim();
                // Input of only whitespace trims to "" and is reported with valid false, so the
                // event still fires and must check the flag.
                boolean valid = trackName.length() > 0;
            	event.invoke(valid, trackName); 
            }
	    });
		dialogBuilder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
		AlertDialog alert;

	    try {
	    	alert = dialogBuilder.show();
	    	// Forces the soft keyboard open so the user can type at once.
	    	alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	    }
    	catch (Exception e) {
			// A failure while showing the dialog is logged and swallowed, so the caller gets no
			// signal and the event is never called.
			Logger.e(e);
		}
	}
}
