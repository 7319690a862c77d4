/*
 * Shows one list screen whose contents and title depend on a ListType passed in the starting
 * intent under KEY_MODE. onCreate reads that type, lets init set the title and, for Fields and
 * Mixtures, pick the activities behind an optional bottom menu, and then fills the list from
 * getItems. getItems takes entities from the DataStorage singleton, filtered by the farmer or
 * field id held in the shared Params, or builds fixed navigation entries. Screens with
 * refreshOnResume rebuild the list in onResume, so items added in a child screen show up on
 * return.
 */
package dalrozo.agro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dalvotia.CustomMenu;
import com.dalvotia.CustomMenu.OnMenuItemSelectedListener;
import com.dalvotia.CustomMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dalrozo.agro.R;
import dalrozo.agro.dao.Farmer;
import dalrozo.agro.dao.Mixture;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.ListAdapter;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;

public class ListActivity extends ABaseActivity implements OnMenuItemSelectedListener {

	/**
	 * Intent extra key; its value must be a ListType, because onCreate casts it without a check.
	 */
	public static final String KEY_MODE = "KEY_MODE";

	public enum ListType {
		Farmers, Fields, Maps, Mixtures, SelectMixture, Fertilizations, MenuFertilizations
	}

	protected ListView listView;

	protected final int MENU_NEW_ITEM = 1;
	protected final int MENU_SHOW_ITEM = 2;
	protected CustomMenu menu;
	/**
	 * Set by init for Fields and Mixtures. When true, the adapter is built only in onResume, which
	 * also runs after onCreate, so the list is not built twice and is rebuilt each time the screen
	 * comes back.
	 */
	protected boolean refreshOnResume = false;
	/**
	 * Activity opened by the "new" menu item; null leaves that item out of the menu.
	 */
	protected Class<? extends Activity> onAddMenuItemInvokeClass;
	/**
	 * Activity opened by the "show" menu item; null leaves that item out of the menu.
	 */
	protected Class<? extends Activity> onShowMenuItemInvokeClass;

	protected ListType type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_list);

		listView = (ListView) findViewById(R.id.lvMain);
		// getExtras() must not be null, so whoever starts this screen has to put KEY_MODE; the
		// enum travels as a Serializable extra.
		type = (ListType) getIntent().getExtras().get(KEY_MODE);

		// init must run before the adapter is set, because it decides refreshOnResume.
		init();

		if (!refreshOnResume) {
			listView.setAdapter(new ListAdapter(this, R.id.lvMain, getItems()));
		}
	}

	/**
	 * Builds a new list on each call from the current DataStorage contents. Fields, Maps and
	 * Fertilizations use the farmer or field id last stored in Params.
	 */
	protected List<AListItem> getItems() {
		List<AListItem> items = new ArrayList<AListItem>();

		switch (type) {
		case Farmers:
			// Farmers are kept in a map keyed by id; only the values are listed, in the map's
			// iteration order.
			Set<Map.Entry<Long, Farmer>> farmers = DataStorage.getInstance().getFarmers().entrySet();
			for (Map.Entry<Long, Farmer> farmer : farmers) {
				items.add(farmer.getValue());
			}
			break;
		case Fields:
			items.addAll(DataStorage.getInstance().getFields(Params.get().FarmerId));
			break;
		case Maps:
			items.addAll(DataStorage.getInstance().getMaps(Params.get().FieldId));
			break;
		case Mixtures:
			items.addAll(DataStorage.getInstance().getMixtures());
			break;
		case SelectMixture:
			// An anonymous Mixture flagged as empty goes first, ahead of the stored mixtures.
			items.add(new Mixture() {
				private static final long serialVersionUID = 1L;
				{
					setIsEmpty(true);
				}
			});
			items.addAll(DataStorage.getInstance().getMixtures());
			break;
		case Fertilizations:
			items.addAll(DataStorage.getInstance().getFertilizations(Params.get().FieldId));
			break;
		// Three fixed navigation entries instead of stored data. Each one sets Params.Mode before
		// it starts the next screen, so that screen's init can read it.
		case MenuFertilizations: {
			items.add(new AListItem() {
				@Override
				public String getText(Context context) {
					return getResources().getString(R.string.caption_seeder);
				}

				@Override
				public void click(Context context) {
					Intent intent = new Intent(context, ServomotorActivity.class);
					context.startActivity(intent);
				}
			});
			items.add(new AListItem() {
				@Override
				public String getText(Context context) {
					return getResources().getString(R.string.caption_fertilizers);
				}

				@Override
				public void click(Context context) {
					Intent intent = new Intent(context, ListActivity.class);
					intent.putExtra(KEY_MODE, ListType.Mixtures);
					// Mode Mixtures makes init add the "new" menu to the mixtures list that opens
					// next.
					Params.get().Mode = Params.FieldViewMode.Mixtures;
					context.startActivity(intent);
				}
			});
			items.add(new AListItem() {
				@Override
				public String getText(Context context) {
					return getResources().getString(R.string.caption_farmers);
				}

				@Override
				public void click(Context context) {
					Intent intent = new Intent(context, ListActivity.class);
					intent.putExtra(KEY_MODE, ListType.Farmers);
					Params.get().Mode = Params.FieldViewMode.Fertilization;
					context.startActivity(intent);
				}
			});
		}
			break;
		default:
			throw new UnsupportedOperationException("There is no such type implemented");
		}
		return items;
	}

	/**
	 * Sets the title for each type. For Fields the menu items depend on Params.Mode (Drafts gives
	 * "new", Maps gives "show"), so the invoke classes must be assigned before initMenu reads
	 * them.
	 */
	protected void init() {

		switch (type) {
		case Farmers:
			this.setTitle(R.string.caption_farmers);
			break;
		case Fields:
			this.setTitle(R.string.caption_field_choose);
			if (Params.get().Mode == Params.FieldViewMode.Drafts)
				onAddMenuItemInvokeClass = NewFieldActivity.class;
			if (Params.get().Mode == Params.FieldViewMode.Maps)
				onShowMenuItemInvokeClass = ShowFieldsActivity.class;
			initMenu();
			refreshOnResume = true;
			break;
		case Maps:
			this.setTitle(R.string.caption_maps);
			break;
		case Mixtures:
			this.setTitle(R.string.caption_fertilizers);
			// The "new" button is built only when Mode is Mixtures, not when choosing a mixture
			// to fertilize with.
			onAddMenuItemInvokeClass = MixtureActivity.class;
			if (Params.get().Mode == Params.FieldViewMode.Mixtures)
				initMenu();
			refreshOnResume = true;
			break;
		case SelectMixture:
			this.setTitle(R.string.caption_mixture_choose);
			break;
		case Fertilizations:
			this.setTitle(R.string.caption_fertilization);
			break;
		case MenuFertilizations:
			this.setTitle(R.string.caption_fertilization); 
			break;
		}
	}

	/**
	 * Builds the CustomMenu only when at least one invoke class is set, with one item for each
	 * class that is not null. For example, Fields in Maps mode gets only the show item, with id
	 * MENU_SHOW_ITEM.
	 */
	protected void initMenu() {
		if (onAddMenuItemInvokeClass != null || onShowMenuItemInvokeClass != null) {
			menu = new CustomMenu(this, this, getLayoutInflater());
			menu.setHideOnSelect(false);
			menu.setItemsPerLineInPortraitOrientation(4);
			menu.setItemsPerLineInLandscapeOrientation(8);

			// The 60-pixel bottom padding is added only when a menu exists, leaving room below the
			// last row.
			listView.setPadding(0, 0, 0, 60);

			ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
			if (onAddMenuItemInvokeClass != null)
				menuItems.add(new CustomMenuItem(MENU_NEW_ITEM, getResources().getString(R.string.button_new), R.drawable.icon1));
			if (onShowMenuItemInvokeClass != null)
				menuItems.add(new CustomMenuItem(MENU_SHOW_ITEM, getResources().getString(R.string.button_show), R.drawable.icon5));

			menu.setMenuItems(menuItems);
		}
	}

	/**
	 * Opens the activity stored for the chosen item's id; any other id is ignored.
	 */
	public void menuItemSelectedEvent(CustomMenuItem selection, boolean longClick) {
		switch (selection.getId()) {
		case MENU_NEW_ITEM: {
			Intent intent = new Intent(this, onAddMenuItemInvokeClass);
			startActivity(intent);
		}
			break;
		case MENU_SHOW_ITEM: {
			Intent intent = new Intent(this, onShowMenuItemInvokeClass);
			startActivity(intent);
		}
			break;
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// The menu is shown once the window exists and is anchored to the list view. It stays
			// null for types without menu items, and errors are only logged.
			if (menu != null)
				menu.show(findViewById(R.id.lvMain));
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (refreshOnResume)
				listView.setAdapter(new ListAdapter(this, R.id.lvMain, getItems()));
		} catch (Exception ex) {
		}
	}
}
