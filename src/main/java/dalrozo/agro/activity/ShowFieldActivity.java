/*
 * Shows one field, looked up in DataStorage by the field id held in Params, inside a ShowFieldView
 * and drives it through a custom menu. onCreate sets the layout, finds the view and runs init
 * before the superclass onCreate, so the field and view already exist when that call runs.
 * loadMenu builds the item list, and menuItemSelectedEvent maps each item id to a view action, a
 * rename dialog or a switch to NewFieldActivity. Location fixes are forwarded to the view, and
 * both rename paths use ChangeValueDialog with a callback that writes the new text and saves.
 */
package dalrozo.agro.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.dalvotia.CustomMenuItem;

import java.util.ArrayList;

import dalrozo.agro.R;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.dao.Sample;
import dalrozo.agro.logic.ChangeValueDialog;
import dalrozo.agro.logic.ChangeValueEvent;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.view.ShowFieldView;

public class ShowFieldActivity extends AFieldActivity{
    protected ShowFieldView showFieldView;
    protected Field field;
    /**
     * Item ids handed to CustomMenuItem and matched again in menuItemSelectedEvent, so each value
     * must stay distinct.
     */
    protected final int MENU_CHANGE_NAME = 1;
    protected final int MENU_GENERATE_SAMPLES = 2;
    protected final int MENU_DELETE_SAMPLE = 3;
    protected final int MENU_RENAME_SAMPLE = 4;
    protected final int MENU_ADD_SAMPLE = 5;
    protected final int MENU_MOVE_SAMPLE = 6;
    protected final int MENU_MARK_SAMPLE = 7;


    protected final int MENU_WASTELAND = 8;

    protected final int RENAME_SAMPLE_DIALOG_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_field_show);
        showFieldView = (ShowFieldView) findViewById(R.id.fieldView);
        init();
        super.onCreate(savedInstanceState);
    }
    
    protected void init(){
        // A failed lookup is only logged, leaving field null and the view without data.
        try{
            long fieldId = Params.get().FieldId;
            field = DataStorage.getInstance().getField(fieldId);
            showFieldView.setData(field);
        }catch(Exception ex){
            Logger.e(ex);
        }
    }
    
    @Override
    protected void loadMenu(){
        loadMenu(false);
    }
    
    protected void loadMenu(boolean forceRefresh){
        Resources r = this.getResources();
        ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
        
        menuItems.add(new CustomMenuItem(MENU_CHANGE_NAME, r.getString(R.string.button_change_name), R.drawable.m2_name));
        menuItems.add(new CustomMenuItem(MENU_GENERATE_SAMPLES, r.getString(R.string.button_generate_samples), R.drawable.m2_generate));
        // Sample items appear only when the field has at least one sample; a null or empty list
        // leaves just change name, generate and wasteland.
        if( field.Samples != null && !field.Samples.isEmpty() ){
            menuItems.add(new CustomMenuItem(MENU_DELETE_SAMPLE, r.getString(R.string.button_remove_sample), R.drawable.m2_remove));
            menuItems.add(new CustomMenuItem(MENU_RENAME_SAMPLE, r.getString(R.string.button_rename_sample), R.drawable.m2_point_name));
            menuItems.add(new CustomMenuItem(MENU_ADD_SAMPLE, r.getString(R.string.button_add_sample), R.drawable.m2_point_add));
            menuItems.add(new CustomMenuItem(MENU_MOVE_SAMPLE, r.getString(R.string.button_move_sample), R.drawable.m2_point_move));
            menuItems.add(new CustomMenuItem(MENU_MARK_SAMPLE, r.getString(R.string.button_mark_sample), R.drawable.m2_point_choose));
        }
        
        menuItems.add(new CustomMenuItem(MENU_WASTELAND, r.getString(R.string.button_wasteland), R.drawable.m2_wasteland));
        
        // With forceRefresh the inherited fieldView is passed along with the items; otherwise null
        // is passed.
        menu.setMenuItems(menuItems, forceRefresh ? fieldView : null);
    }
    

    @Override
    public void onLocationChanged(Location loc) {
        super.onLocationChanged(loc);
        
        // Longitude comes before latitude in this constructor, and the two trailing arguments are
        // fixed at 0.
        GpsPointEx currPosition = new GpsPointEx(loc.getLongitude(), loc.getLatitude(), 0, 0);
        showFieldView.positionChanged(currPosition);
    }
     

    protected void changeName(){
        ChangeValueEvent in = new ChangeValueEvent(){
            @Override
            public void invoke(boolean status, String value) {
                long farmerId = Params.get().FarmerId;
                // The new name is accepted only when the dialog returns true and no other field of
                // the current farmer, excluding this field's own id, already uses it; any other
                // outcome, including status false, shows the uniqueness toast.
                if( status && !DataStorage.getInstance().fieldNameInUse(value, farmerId, field.Id) ){
                    field.Name = value;
                    // The field is flagged changed before saveData runs, and the activity closes
                    // only after the save.
                    field.setAsChanged();
                    DataStorage.getInstance().saveData();
                    close();
                }else{
                    Toast.makeText(fieldView.getContext(), R.string.message_field_name_should_be_unique, Toast.LENGTH_SHORT).show();
                }
            }            
        };        
        String caption = getString(R.string.caption_field_name);
        ChangeValueDialog dialog = new ChangeValueDialog(fieldView.getContext(), in, caption);
        // The dialog opens prefilled with the current name.
        dialog.show(field.Name);
    }
    
    @Override
    public void onBackPressed() {
        close();
        
        super.onBackPressed();
    }

    @Override
    public void menuItemSelectedEvent(CustomMenuItem selection, boolean longClick) {
        switch(selection.getId()){
            case MENU_CHANGE_NAME:
                changeName();
                break;
            case MENU_GENERATE_SAMPLES:
                showFieldView.generateSamples();
                // Generating samples can turn an empty sample list into a non-empty one, so the
                // menu is rebuilt with forceRefresh to add the sample items.
                loadMenu(true);
                break;
            case MENU_DELETE_SAMPLE:
                showFieldView.deleteSample();
                break;
            case MENU_ADD_SAMPLE:
                // Add and move just switch the view's action mode; longClick is ignored for every
                // item.
                showFieldView.setAction(ShowFieldView.Action.AddSample);
                break;
            case MENU_MOVE_SAMPLE:
                showFieldView.setAction(ShowFieldView.Action.MoveSample);
                break;
            case MENU_RENAME_SAMPLE:
                renameSample();
                break;
            case MENU_MARK_SAMPLE:
                showFieldView.markSample();
                break;
            case MENU_WASTELAND:{
                // The activity finishes before NewFieldActivity starts, with the WastelandFor
                // extra set to true.
                finish();
                Intent intent = new Intent(this, NewFieldActivity.class);
                intent.putExtra(NewFieldActivity.IntentParam.WastelandFor.toString(), true);
                startActivity(intent);
                }
                break;            
            default:
                break;
        }
    }
    
    protected void renameSample(){
        // The target is the sample the view reports as nearest or selected; when it returns null
        // no dialog opens.
        final Sample sample = showFieldView.getNearestOrSelectedSample();
        if( sample != null ){
            ChangeValueEvent in = new ChangeValueEvent(){
                @Override
                public void invoke(boolean status, String value) {
                    // Cancelling leaves the label untouched; on confirm only the label changes and
                    // the view's save is called.
                    if( status ){
                        sample.Label = value;
                        showFieldView.save();
                    }
                }            
            };        
            String caption = getString(R.string.caption_sample_desc);
            ChangeValueDialog dialog = new ChangeValueDialog(fieldView.getContext(), in, caption);
            dialog.show(sample.Label);
        }
    }
}
