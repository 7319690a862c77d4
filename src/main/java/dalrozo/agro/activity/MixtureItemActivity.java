/*
 * Edits the one item shared through Params.get().MixtureItem, with its fields prefilled from that
 * item. Save checks the input and writes it back, turning a New item into Add so the mixture
 * screen appends it. For a New item the Delete button reads Cancel and just closes, leaving the
 * status New so the parent ignores it. For an Edit item it sets Remove.
 */
package dalrozo.agro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import dalrozo.agro.R;
import dalrozo.agro.dao.MixtureItem;
import dalrozo.agro.logic.data.Params;

public class MixtureItemActivity extends ABaseActivity
{
	protected MixtureItem mixtureItem;

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mixture_item);

		keepOrientation();

		mixtureItem = Params.get().MixtureItem;

		((TextView)findViewById(R.id.etWeight)).setText(String.format("%.2f", mixtureItem.Weight));
		((TextView)findViewById(R.id.etOpenPercent)).setText(String.format("%d", mixtureItem.OpenPercent));

		((Button)findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
                String weight = ((TextView)findViewById(R.id.etWeight)).getText().toString().replace(',', '.');
                String openPercent = ((TextView)findViewById(R.id.etOpenPercent)).getText().toString();

                // The weight may be a decimal with a comma separator, for example "12,5" becomes
                // "12.5". The percent must be plain digits with no sign or fraction.
                if (weight.length() == 0 || openPercent.length() == 0 || !Pattern.matches("^\\d+(\\.\\d+)?$", weight) || !Pattern.matches("^\\d+$", openPercent))
				{
					Toast.makeText(MixtureItemActivity.this, R.string.message_wrong_params, Toast.LENGTH_LONG).show();
				}
				else
				{
					// Fields are written only after the range check, so a percent over 100 leaves
					// the shared item as it was.
					int openPercentValue = Integer.valueOf(openPercent);
					// For example, "150" passes the pattern but is rejected here with the same
					// message as malformed input.
					if (openPercentValue < 0 || openPercentValue > 100)
					{
						Toast.makeText(MixtureItemActivity.this, R.string.message_wrong_params, Toast.LENGTH_LONG).show();
					}
					else
					{
						mixtureItem.OpenPercent = openPercentValue;
						mixtureItem.Weight = Double.valueOf(weight);

						if (mixtureItem.getStatus() == MixtureItem.Status.New)
						{
							mixtureItem.setStatus(MixtureItem.Status.Add);
						}
						
						finish();
					}
				}
			}
		});

		// Only the label changes; the click handler below decides by status what happens.
		if (mixtureItem.getStatus() == MixtureItem.Status.New)
		{
			((Button)findViewById(R.id.btnDelete)).setText(getResources().getString(R.string.button_cancel));
		}
		
		((Button)findViewById(R.id.btnDelete)).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view)
			{
				// Only an item being edited can be marked for removal. A New or Add item is left
				// as it is when the screen closes.
				if (mixtureItem.getStatus() == MixtureItem.Status.Edit)
				{
					mixtureItem.setStatus(MixtureItem.Status.Remove);
				}
				
				finish();
			}
		});
	}
}
