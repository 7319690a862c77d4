/*
 * Main menu screen whose list entries open the drafts and maps flows, the fertilization flow when
 * that functionality is present, synchronization, the station, configuration and logout. Each
 * entry is an anonymous AListItem whose click either starts another activity or shows one of the
 * two confirmation dialogs built in onCreateDialog. When the setting asks for it, the screen
 * subscribes to GPS updates for its lifetime and drops them in onDestroy. Synchronization runs on
 * a worker thread and reports back on the UI thread through the shared progress field.
 */
package dalrozo.agro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import dalrozo.agro.R;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.ListAdapter;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.logic.service.ServiceClient;

public class MainActivity extends ABaseActivity implements LocationListener {

	protected LocationManager locManager;
	private final int DIALOG_LOGOUT = 1;
	private final int DIALOG_SYNCHRONIZE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;

		ArrayList<AListItem> list = new ArrayList<AListItem>();

		// Drafts and Maps are always added and Fertilization only with that functionality, so the
		// list has six or seven entries.
		list.add(getFarmersMenuItem(Params.FieldViewMode.Drafts));
		list.add(getFarmersMenuItem(Params.FieldViewMode.Maps));
		if (hasFunctionality(Functionality.Fertilization))
			list.add(getFarmersMenuItem(Params.FieldViewMode.Fertilization));
		list.add(getSynchronizeMenuItem());
		list.add(getStationMenuItem());
		list.add(getConfigurationMenuItem());
		list.add(getExitMenuItem());

		ListView listView = (ListView) findViewById(R.id.lvMain);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
		// The bottom margin of the shared list layout is cleared; unlike ListActivity, this screen
		// builds no bottom menu.
		params.bottomMargin = 0;
		listView.setLayoutParams(params);
		listView.setAdapter(new ListAdapter(this, R.id.lvMain, list));
		try{
			locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// GPS updates are asked for at most every 100 ms with no minimum distance.
			// onLocationChanged ignores them, and the subscription ends in onDestroy; failures
			// here are only logged.
			if (Settings.getInstance().getGpsStartWithApp() == true)
				locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0, this);
		}
		catch (Exception ex){
			Logger.e(ex);
		}
	}

	/**
	 * One factory serves three modes; the text and icon fall back to the fertilization ones for
	 * any mode other than Drafts or Maps.
	 */
	protected AListItem getFarmersMenuItem(final Params.FieldViewMode mode) {
		return new AListItem() {
			@Override
			public String getText(Context context) {
				int titleID;
				if (mode == Params.FieldViewMode.Drafts)
					titleID = R.string.caption_drafts;
				else if (mode == Params.FieldViewMode.Maps)
					titleID = R.string.caption_maps;
				else
					titleID = R.string.caption_fertilization;
				
				return getResources().getString(titleID);
			}

			@Override
			public int getImageId() {
				return (mode == Params.FieldViewMode.Drafts) ? R.drawable.m1_drafts	: ((mode == Params.FieldViewMode.Maps) ? R.drawable.m1_maps : R.drawable.m1_fertilization);
			}

			@Override
			public void click(Context context) {
				// With no farmers stored, the user is told to synchronize first instead of getting
				// an empty list.
				if (DataStorage.getInstance().getFarmers().size() == 0)
					Toast.makeText(MainActivity.this, R.string.message_no_data_synchronize_first, Toast.LENGTH_LONG).show();
				else {
					Intent intent = new Intent(MainActivity.this, ListActivity.class);
					// Fertilization opens the MenuFertilizations list and Drafts and Maps open the
					// farmer list. Mode is written to Params before the start, so
					// ListActivity.init can read it.
					intent.putExtra(ListActivity.KEY_MODE, mode == Params.FieldViewMode.Fertilization ? ListActivity.ListType.MenuFertilizations : ListActivity.ListType.Farmers);
					Params.get().Mode = mode;
					startActivity(intent);
				}
			}
		};
	}

	protected AListItem getSynchronizeMenuItem() {
		return new AListItem() {
			@Override
			public String getText(Context context) {
				return getResources().getString(R.string.button_synchronization);
			}

			@Override
			public int getImageId() {
				return R.drawable.m1_synchronization;
			}

			@Override
			public void click(Context context) {
				showDialog(DIALOG_SYNCHRONIZE);
			}
		};
	}

	protected AListItem getConfigurationMenuItem() {
		return new AListItem() {
			@Override
			public String getText(Context context) {
				return getResources().getString(R.string.button_configuration);
			}

			@Override
			public int getImageId() {
				return R.drawable.m1_config;
			}

			@Override
			public void click(Context context) {
				Intent intent = new Intent(MainActivity.this, ConfigActivity.class);
				startActivity(intent);
			}
		};
	}

	protected AListItem getExitMenuItem() {
		return new AListItem() {
			@Override
			public String getText(Context context) {
				return getResources().getString(R.string.button_logout);
			}

			@Override
			public int getImageId() {
				return R.drawable.m1_logout;
			}

			@Override
			public void click(Context context) {
				showDialog(DIALOG_LOGOUT);
			}
		};
	}

	protected AListItem getStationMenuItem() {
		return new AListItem() {
			@Override
			public String getText(Context context) {
				return getResources().getString(R.string.button_station);
			}

			@Override
			public int getImageId() {
				return R.drawable.m1_station;
			}

			@Override
			public void click(Context context) {
				Intent intent = new Intent(MainActivity.this, StationActivity.class);
				startActivity(intent);
			}
		};
	}

	@Override
	public void onBackPressed() {
		showDialog(DIALOG_LOGOUT);
	}

	/**
	 * Synchronizes on its own thread, then shows the result and dismisses the progress dialog,
	 * which must have been shown first, on the UI thread.
	 */
	protected void Synchronize() {
		// The same client is read again on the UI thread for its error message after synchronize
		// returns.
		final ServiceClient client = new ServiceClient();
		new Thread() {
			public void run() {
				final boolean success = client.synchronize();
				runOnUiThread(new Runnable() {
					public void run() {
						if (success)
							Toast.makeText(MainActivity.this, R.string.message_synchronization_successfully, Toast.LENGTH_LONG).show();
						else
						{
							String message = getResources().getString(R.string.message_synchronization_fault);
							if (client.getErrorMessage() != null)
								message += "\n" + client.getErrorMessage();
							Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
						}
						progress.dismiss();
					}
				});
			}
		}.start();
	}

	/**
	 * Assigned by the synchronize dialog's yes handler and dismissed when synchronization ends;
	 * Synchronize expects it to be set already.
	 */
	private ProgressDialog progress;
	
	/**
	 * Android calls this once per dialog id and reuses the result. Both dialogs go through one
	 * builder that differs only in message and yes action; neither can be cancelled with Back, and
	 * No just cancels.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		String message = null;
		DialogInterface.OnClickListener onYesClick = null;
		switch (id) {
			case DIALOG_LOGOUT :
				message = getResources().getString(R.string.message_sure_to_exit);
				onYesClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Settings.logOut is called, LoginActivity is started, and this screen
						// finishes, so Back cannot lead to it.
						Settings.getInstance().logOut();
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
						MainActivity.this.finish();
					}
				};
				break;
			case DIALOG_SYNCHRONIZE : {
				message = getResources().getString(R.string.message_sure_to_synchronize);
				onYesClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						runOnUiThread(new Runnable() {
							public void run() {
								progress = ProgressDialog.show(MainActivity.this, "", getString(R.string.message_synchronization_please_wait), true);
							}
						});
						// The 1000 ms delay lets the progress dialog appear before Synchronize
						// starts.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								Synchronize();
							}
						}, 1000);
					}
				};
			}
				break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(message).setCancelable(false)
			.setPositiveButton(R.string.button_yes, onYesClick)
			.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		return builder.create();
	}

	@Override
	protected void onDestroy() {
		// locManager is set in onCreate even when updates were never requested, so removeUpdates
		// may run without a subscription. Clearing the field makes this run at most once.
		try{
			if (locManager != null){
				locManager.removeUpdates(this);
				locManager = null;
			}
		}
		catch (Exception ex){
			Logger.e(ex);
		}
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		// When a provider is turned off, the system location settings screen is opened.
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Logs the "satellites" value from the status extras, or null when there are no extras.
		Log.w("onStatusChanged", String.valueOf(extras != null ? extras.get("satellites") : null));
	}

}
