package dalrozo.agro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import dalrozo.agro.R;
import dalrozo.agro.dao.MixtureItem;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.SeederException;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.logic.service.SeederDriver;

/**
 * Measures one mixture item: opens the seeder to a given percent over a test area, then derives
 * the item weight from the weight the user collected.
 */
public class MixtureAutoItemActivity extends ABaseActivity
{
	protected boolean testRunning = false;

	protected MixtureItem mixtureItem;
	protected double area;

	protected SeederDriver driver;

	protected EditText etOpenPercent;
	protected EditText etWeight;
	protected EditText etArea;
	protected Button btnStart;
	protected Button btnSave;

    public MixtureAutoItemActivity()
    {
        // The driver is built when the activity object is created, before onCreate.
        driver = new SeederDriver(null, false);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mixture_auto);
		keepOrientation();

		mixtureItem = Params.get().MixtureItem;

		etOpenPercent = (EditText) findViewById(R.id.etOpenPercent);

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setEnabled(false);

		etWeight = (EditText) findViewById(R.id.etWeight);
		etWeight.setEnabled(false);

		etArea = (EditText) findViewById(R.id.etArea);

		btnStart = (Button) findViewById(R.id.btnStart);

		((Button) findViewById(R.id.btnStart)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
                // Stays 0 on the second press, so the same call that opens the seeder at the start
                // closes it at finish.
                int driverValue = 0;

				if (!testRunning)
				{
					String openPercentStr = etOpenPercent.getText().toString().replace(',', '.');
					String areaStr = etArea.getText().toString().replace(',', '.');

					// Percent must be plain digits up to 100; area may be a decimal, with a comma
					// accepted as separator.
					if (!Pattern.matches("^\\d+$", openPercentStr) || Integer.valueOf(openPercentStr) > 100 || !Pattern.matches("^\\d+(\\.\\d+)?$", areaStr))
					{
						Toast.makeText(MixtureAutoItemActivity.this, R.string.message_wrong_params, Toast.LENGTH_LONG).show();

						return;
					}
					else
					{
						((Button) findViewById(R.id.btnStart)).setText(R.string.button_finish);

						mixtureItem.OpenPercent = Integer.valueOf(openPercentStr);

                        driverValue = mixtureItem.OpenPercent;
						area = Double.valueOf(areaStr);

						etOpenPercent.setEnabled(false);
						etArea.setEnabled(false);

						testRunning = true;
					}
				}
				else
				{
					// Second press ends the test: only now can a weight be entered and saved, and
					// the test cannot be started again.
					btnSave.setEnabled(true);
					etWeight.setEnabled(true);
					btnStart.setEnabled(false);
				}

                // A seeder that refuses the request ends the test screen with its message, so no
                // weight is recorded; failures on the way to the device are only logged.
                try
                {
                    driver.setOpenPercent(driverValue);
                }
                catch (SeederException ex)
                {
                    Toast.makeText(MixtureAutoItemActivity.this, R.string.message_seeder_bad_calibration, Toast.LENGTH_LONG).show();
                    finish();
                }
                catch (Exception ignored)
                {
                }
            }
		});

		btnSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				String weightStr = etWeight.getText().toString().replace(',', '.');

				if (!Pattern.matches("^\\d+(\\.\\d+)?$", weightStr))
				{
					Toast.makeText(MixtureAutoItemActivity.this, R.string.message_wrong_params, Toast.LENGTH_LONG).show();

					return;
				}
				else
				{
					// Scales the collected weight from the test area in square meters to a hectare;
					// for example 0.5 kg collected over 100 m² gives 0.5 / 100 * 10000 = 50 kg/ha.
					mixtureItem.Weight = Double.valueOf(weightStr) / area * 10000;

					// Only a New item becomes Add; an item being edited keeps its status.
					if (mixtureItem.getStatus() == MixtureItem.Status.New)
					{
						mixtureItem.setStatus(MixtureItem.Status.Add);
					}
	
					
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A test left before Finish closes the seeder; after Finish it is closed already.
		if (testRunning)
		{
			try
			{
				driver.setOpenPercent(0);
			}
			catch (Exception ex)
			{
				Logger.e(ex);
			}
		}
	}
}
