/*
 * Edits one mixture. When Params holds a positive MixtureId it loads that mixture from
 * DataStorage; otherwise it starts a blank one showing a value of 0.00. Child screens add or
 * remove items through the shared Params.get().MixtureItem slot. A menu choice puts a New item
 * there and starts a child screen, and on return onResume applies the item by its status, clears
 * the slot and rebuilds the list. Save checks the name, the items and the value before sorting and
 * storing, and Delete removes a stored mixture.
 */
package dalrozo.agro.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvotia.CustomMenu;
import com.dalvotia.CustomMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

import dalrozo.agro.R;
import dalrozo.agro.dao.Mixture;
import dalrozo.agro.dao.MixtureItem;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.ListAdapter;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;

public class MixtureActivity extends AMenuBaseActivity implements CustomMenu.OnMenuItemSelectedListener
{
	/**
	 * The whole mixture, not only its items, goes under this key, so a recreated screen keeps
	 * unsaved additions and removals.
	 */
	protected final String KEY_MIXTURE = "KEY_ITEMS";

	/**
	 * These ids are matched in menuItemSelectedEvent, so each menu entry must use a different one.
	 */
	protected final int MENU_SAVE = 1;
	protected final int MENU_DELETE = 2;
	protected final int MENU_ADD = 3;
	protected final int MENU_ADD_MANUAL = 4;

	protected ListView listView;
	protected Mixture mixture = new Mixture();

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.dialog_mixture);

		listView = (ListView) findViewById(R.id.lvMain);
		
		// Zero or below means a new mixture, and the empty Mixture from the field initializer
		// stays in use.
		if (Params.get().MixtureId > 0)
		{
			mixture = DataStorage.getInstance().getMixture(Params.get().MixtureId);

			((TextView)findViewById(R.id.etMixtureName)).setText(mixture.Name);
			((TextView)findViewById(R.id.etMixtureValue)).setText(String.format("%.2f", mixture.Value));
		}
		else
		{
			((TextView)findViewById(R.id.etMixtureValue)).setText(String.format("%.2f", 0.0));
		}
	}

	@Override
    protected void onSaveInstanceState(Bundle outState)
    {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_MIXTURE, mixture);
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this after onCreate and before onResume, so the restored mixture replaces
		// the one loaded from storage and the list shows the unsaved state.
		mixture = (Mixture) savedInstanceState.getSerializable(KEY_MIXTURE);
	}
    
    @Override
    public void finish()
    {
        super.finish();
        // Reset on Back, Save and Delete alike, so the next opening of this screen starts a new
        // mixture instead of reloading this one.
        Params.get().MixtureId = 0;
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A child screen leaves the item here; only Add and Remove change the list, and any other
		// status is dropped.
		final MixtureItem mixtureItem = Params.get().MixtureItem;

		if (mixtureItem != null)
		{
			if (mixtureItem.getStatus() == MixtureItem.Status.Add)
			{
				mixture.Items.add(mixtureItem);
			}
			else if (mixtureItem.getStatus() == MixtureItem.Status.Remove)
			{
				mixture.Items.remove(mixtureItem);
			}
			
			// Clearing the slot keeps a later resume, such as after a rotation, from applying the
			// same item twice.
			Params.get().MixtureItem = null;
		}

		// The adapter is rebuilt from a fresh copy of the items on every resume, so it always
		// reflects the latest add or remove.
		listView.setAdapter(new ListAdapter(this, R.id.lvMain, new ArrayList<AListItem>(mixture.Items)));
	}	

	@Override
	protected void loadMenu()
	{
		Resources r = getResources();

		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
		menuItems.add(new CustomMenuItem(MENU_SAVE, r.getString(R.string.button_save), R.drawable.icon1));
		menuItems.add(new CustomMenuItem(MENU_DELETE, r.getString(R.string.button_remove), R.drawable.icon1));
		menuItems.add(new CustomMenuItem(MENU_ADD_MANUAL, r.getString(R.string.button_add_manual), R.drawable.icon1));
		menuItems.add(new CustomMenuItem(MENU_ADD, r.getString(R.string.button_add_auto), R.drawable.icon1));
		menu.setMenuItems(menuItems);
	}

	@Override
	public void menuItemSelectedEvent(CustomMenuItem selection, boolean longClick)
	{
		switch (selection.getId())
        {
        case MENU_DELETE:

            // A mixture that was never stored has Id 0 and is just closed, with no message.
            if (mixture.Id > 0)
            {
	            DataStorage.getInstance().deleteMixture(mixture.Id);
				Toast.makeText(MixtureActivity.this, R.string.message_delete_successful, Toast.LENGTH_LONG).show();
            }

			finish();

            break;

		case MENU_SAVE:

			String name = ((TextView)findViewById(R.id.etMixtureName)).getText().toString();
			// A comma is taken as the decimal separator. For example, "0,35" becomes "0.35" and
			// passes the pattern, while ".5", "1." or "-0.2" fail it.
			String valueStr = ((TextView)findViewById(R.id.etMixtureValue)).getText().toString().replace(',', '.');
			boolean isValid = true;
			
			if (name.length() == 0 || mixture.Items.size() == 0 || !Pattern.matches("^\\d+(\\.\\d+)?$", valueStr))
			{
				isValid = false;
			}

			if (isValid)
			{
				mixture.Name = name;
				mixture.Value = Double.valueOf(valueStr);

				// The pattern accepts any non-negative number, so this range check is what limits
				// the value to 0..1. For example, "1.5" is rejected here with the same message.
				if (mixture.Value < 0.0 || mixture.Value > 1)
				{
					isValid = false;
				}
			}
			
			if (isValid)
			{
				// Items are stored in ascending Weight order; equal weights keep their order.
				Collections.sort(mixture.Items, new Comparator<MixtureItem>()
				{
					public int compare(MixtureItem lhs, MixtureItem rhs)
					{
						return Double.compare(lhs.Weight, rhs.Weight);
					};
				});

				DataStorage.getInstance().saveMixture(mixture);

				finish();
			}
			else
			{
				Toast.makeText(MixtureActivity.this, R.string.message_mixture_wrong_params, Toast.LENGTH_LONG).show();
			}

			break;
			
		case MENU_ADD:
			{
				// The child screen receives a fresh item in the New state and marks it Add on
				// save, which onResume then appends.
				Intent startActivity = new Intent(MixtureActivity.this, MixtureAutoItemActivity.class);
				MixtureItem mixtureItem = new MixtureItem();
				mixtureItem.setStatus(MixtureItem.Status.New);
				Params.get().MixtureItem = mixtureItem; 
				startActivity(startActivity);
			}
			
			break;

		case MENU_ADD_MANUAL:
			{
				Intent startActivity = new Intent(this, MixtureItemActivity.class);
				MixtureItem mixtureItem = new MixtureItem();
				mixtureItem.setStatus(MixtureItem.Status.New);
				Params.get().MixtureItem = mixtureItem; 
				startActivity(startActivity);
			}
			
			break;
        }
	}
}
