/*
 * Shows all fields of the farmer whose id is in Params in a ShowFieldsView and forwards each
 * location fix to it as a GpsPointEx. init fills the view before the superclass onCreate runs; the
 * menu stays empty and menu selections are ignored.
 */
package dalrozo.agro.activity;

import android.location.Location;
import android.os.Bundle;

import com.dalvotia.CustomMenuItem;

import java.util.List;

import dalrozo.agro.R;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.view.ShowFieldsView;

public class ShowFieldsActivity extends AFieldActivity{
    protected ShowFieldsView showFieldView;
    protected Field field;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_fields_show);
        showFieldView = (ShowFieldsView) findViewById(R.id.fieldView);
        init();
        super.onCreate(savedInstanceState);
    }
    
    protected void init(){
        // If the farmer lookup throws, the error is only logged and the view gets no fields.
        try{
            long farmerId = Params.get().FarmerId;
            List<Field> fields = DataStorage.getInstance().getFarmer(farmerId).Fields;
            showFieldView.setData(fields);
        }catch(Exception ex){
            Logger.e(ex);
        }
    }
    
    @Override
    protected void loadMenu(){
        loadMenu(false);
    }
    
    /**
     * No items are built, whatever forceRefresh is.
     */
    protected void loadMenu(boolean forceRefresh){
    }
    

    @Override
    public void onLocationChanged(Location loc) {
        super.onLocationChanged(loc);
        
        // Longitude is passed first, latitude second, with both extra arguments at 0.
        GpsPointEx currPosition = new GpsPointEx(loc.getLongitude(), loc.getLatitude(), 0, 0);
        showFieldView.positionChanged(currPosition);
    }
    
    @Override
    public void onBackPressed() {
        close();
        
        super.onBackPressed();
    }

    @Override
    public void menuItemSelectedEvent(CustomMenuItem selection, boolean longClick) {
    }
}
