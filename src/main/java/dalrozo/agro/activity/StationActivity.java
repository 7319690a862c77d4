/*
 * Records a fixed station: the user enters a name and coordinates, which a GPS fix fills in while
 * both coordinate boxes are empty, then Start validates them and begins collecting fixes. Fixes
 * that differ from the previous one are buffered, and Stop, or a buffer of 50 points, writes a
 * StationDao row plus one GpsDao row per point through AgroDatabase and clears the buffer. Fixes
 * come from the GPS provider or, when the simulate setting is on, from a provider named fake fed
 * by FakeLocationManager. A timer uploads stations through ServiceClient every 30 seconds until
 * onDestroy cancels it along with location updates.
 */
package dalrozo.agro.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import dalrozo.agro.R;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.logic.FakeLocationManager;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.logic.service.ServiceClient;
import dalrozo.agro.model.AgroDatabase;
import dalrozo.agro.model.dao.GpsDao;
import dalrozo.agro.model.dao.StationDao;

public class StationActivity extends ABaseActivity implements LocationListener {

    protected Button startButton;
    protected Button stopButton;
    protected TextView nameText;
    protected TextView longituedText;
    protected TextView latitudeText;
    protected TextView gpsStateText;
    /**
     * Buffer size that triggers an automatic write; each write of a full buffer adds another
     * StationDao row with the same name and coordinates.
     */
    protected final int pointsMaxCount = 50;
    protected boolean isRunning = false;
    protected LocationManager locManager;
    protected FakeLocationManager fakeLocManager;
    /**
     * Created fresh on each Start and after each addStation; it is null before the first Start.
     */
    protected List<GpsPoint> points;
    protected volatile Object locker = new Object();
    protected Timer timer = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while recording; the flag is added before the superclass onCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_station);
        
        keepOrientation();

        startButton = (Button) findViewById(R.id.btnStartStation);
        stopButton = (Button) findViewById(R.id.btnStopStation);
        nameText = (TextView) findViewById(R.id.txtName);
        longituedText = (TextView) findViewById(R.id.txtLongitude);
        latitudeText = (TextView) findViewById(R.id.txtLatitude);
        gpsStateText = (TextView) findViewById(R.id.txtGpsState);
        
        try{
            locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            fakeLocManager = new FakeLocationManager(locManager);
            if( Settings.getInstance().getSimulateGps() ){
                // The simulated path registers for a provider named fake and starts the fake
                // manager; failures in either branch are only logged, so the screen still opens
                // without location updates.
                locManager.requestLocationUpdates("fake", 0, 0, this);
                fakeLocManager.start();
            }else{
                // Real GPS updates are requested with a 100 ms minimum interval and a 0 m minimum
                // distance.
                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0, this);
            }
        }catch(Exception ex){
            Logger.e(ex);
        }
        
        // The value is in milliseconds: the first upload runs 30000 ms after creation and then
        // every 30000 ms, on the Timer's own background thread.
        int secondsInterval = 30 * 1000;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new ServiceClient().uploadStations(false);
            }
        }, secondsInterval, secondsInterval);
        
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts one or two digits, a dot or comma, then 1 to 15 digits, so 45.123 and
                // 7,5 pass while 123.4, 45 and -45.1 fail.
                String regex = "^\\d{1,2}(\\.|,)\\d{1,15}$"; //^\d{1,2}(\.|,)\d{1,15}$
                
                // Checks run in order name, latitude, longitude; only the first failing one shows
                // a toast.
                if( nameText.getText().toString().length() == 0 ){
                    Toast.makeText(v.getContext(), getString(R.string.message_name_cant_be_empty), Toast.LENGTH_LONG).show();
                }else if( !Pattern.matches(regex, latitudeText.getText().toString()) ){
                    Toast.makeText(v.getContext(), getString(R.string.message_latitude_cant_be_empty), Toast.LENGTH_LONG).show();
                }else if( !Pattern.matches(regex, longituedText.getText().toString()) ){
                    Toast.makeText(v.getContext(), getString(R.string.message_longitude_cant_be_empty), Toast.LENGTH_LONG).show();
                }else{
                    isRunning = true;
                    points = new ArrayList<GpsPoint>();
                    changeControlsState();
                }
            }
        });
        
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop writes the current buffer even when it is empty, which still adds a
                // StationDao row with no GpsDao rows.
                isRunning = false;
                addStation();
                changeControlsState();
            }
        });

    }
    
    protected void changeControlsState(){
        if( isRunning ){
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            gpsStateText.setText(R.string.label_started);
        }else{
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            gpsStateText.setText(R.string.label_stopped);
        }
        // Inputs are locked while running, so the text that passed validation at Start is what
        // addStation later parses.
        nameText.setEnabled(!isRunning);
        longituedText.setEnabled(!isRunning);
        latitudeText.setEnabled(!isRunning);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Disabling a provider sends the user to the system location settings screen.
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void onProviderEnabled(String provider) {
        
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        
    }
    
    /**
     * Updates and the upload timer are stopped when the activity ends, however it is left.
     */
    @Override
    protected void onDestroy() {
        try{
            locManager.removeUpdates(this);
            fakeLocManager.stop();
            timer.cancel();
            timer = null;
        }catch(Exception ex){
            Logger.e(ex);
        }
        super.onDestroy();
    }
    
    protected void addStation(){
        // Commas are turned into dots because the Start check allows either separator but
        // Double.parseDouble needs a dot, so 45,25 becomes 45.25.
        double longitude = Double.parseDouble(longituedText.getText().toString().replace(',', '.'));
        double latitude = Double.parseDouble(latitudeText.getText().toString().replace(',', '.'));
        
        StationDao station = new StationDao();
        station.setName(nameText.getText().toString());
        station.setLa(latitude);
        station.setLo(longitude);
        // The id returned for the new station links every GpsDao row written below.
        long stationId = AgroDatabase.getInstance().add(StationDao.class, station);
        
        for( GpsPoint item : points ){
            GpsDao gpsItem = new GpsDao();
            gpsItem.setTime(item.Time);
            gpsItem.setLo(item.Lo);
            gpsItem.setLa(item.La);
            gpsItem.setStationId(stationId);
            
            AgroDatabase.getInstance().add(GpsDao.class, gpsItem);
        }
        points = new ArrayList<GpsPoint>();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Prefill happens only while both coordinate boxes are empty, so a value the user typed in
        // either one is not overwritten.
        if( longituedText.getText().length() == 0 && latitudeText.getText().length() == 0 ){
            longituedText.setText(String.valueOf(location.getLongitude()));
            latitudeText.setText(String.valueOf(location.getLatitude()));
        }
        
        if( isRunning ){
            final GpsPoint currPosition = new GpsPoint(location.getLongitude(), location.getLatitude(), location.getTime());
            
            // check duplicates
            if( points.size() <= 0 ||(points.get(points.size()-1).La != currPosition.La
                    || points.get(points.size()-1).Lo != currPosition.Lo) ){
                
                points.add(currPosition);
                // Reaching 50 points writes them out at once and restarts the buffer while
                // recording continues.
                if( points.size() >= pointsMaxCount ){
                    addStation();
                }
                
                try{
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // The status shows latitude then longitude with six decimals in
                            // English format, so 45.5 and 9.25 display as (45.500000, 9.250000).
                            gpsStateText.setText(String.format(Locale.ENGLISH, "(%f, %f)",
                                            currPosition.La, currPosition.Lo));
                        }
                    });
                }catch(Exception ex){
                    Logger.e(ex);
                }
            }
        }
    }
    
}
