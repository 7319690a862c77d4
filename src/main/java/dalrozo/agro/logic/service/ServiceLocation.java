/*
 * Runs as an Android service that collects location fixes from the GPS and network providers, plus
 * a "fake" provider when GPS simulation is on in the settings. Each distinct fix is buffered. Once
 * more than ten are held, they are uploaded together as one station through ServiceClient on a
 * background thread, and the buffer is cleared. onStart registers the listeners and starts
 * SubmitLocationTask. That task arms a 12-second timer, waits in the background until the volatile
 * flag flips, then removes the location updates. The file helpers write to data.txt on external
 * storage, and writes are serialized on locker.
 */
package dalrozo.agro.logic.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.dao.Station;
import dalrozo.agro.logic.FakeLocationManager;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.Settings;

public class ServiceLocation extends Service implements LocationListener {

    private LocationManager locationManager;
    private FakeLocationManager fakeLocManager;
    private String filePath = null;
    /**
     * Set by the Handler runnable on the main looper and polled by the AsyncTask's background
     * thread, so it must be volatile.
     */
    private volatile boolean locationTimeExpired = false;
    private List<GpsPoint> points = new ArrayList<>();
    /**
     * An upload starts when the buffer exceeds this count, that is, on the eleventh point.
     */
    private final int maxCount = 10;

    @Override
    public void onLocationChanged(Location location) {
        GpsPoint currPosition = new GpsPoint(location.getLongitude(), location.getLatitude(), location.getTime());

        // A fix is dropped only when its latitude and longitude exactly equal those of the last
        // buffered point. Its time is not compared.
        if (points.size() <= 0 ||
                points.get(points.size() - 1).La != currPosition.La ||
                points.get(points.size() - 1).Lo != currPosition.Lo) {
            Log.d("Agro", String.format("Lo: %f,  La: %f", currPosition.Lo, currPosition.La));
            points.add(currPosition);

            if (points.size() > maxCount) {
                // The buffer is copied because it is cleared right after. The background task
                // keeps the snapshot, for example all eleven points.
                final List<GpsPoint> list = new ArrayList<>();
                list.addAll(points);

                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The station has a null name and uses its first point as its position.
                        Station station = new Station(null, list.get(0), list);
                        try {
                            new ServiceClient().uploadStation(station);
                        } catch (Exception ex) {
                            Logger.e(ex);
                        }
                    }
                });
                // shutdown lets the submitted upload finish and then ends this executor's single
                // thread. A new executor is created for each batch.
                executor.shutdown();

                points.clear();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("Agro", "onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("Agro", "onProviderEnabled");
        // GPS is registered again with zero minimum time and distance whenever a provider comes
        // back.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
        Log.d("Agro", "onStatusChanged");
    }

    @Override
    public void onCreate() {
        Log.d("Agro", "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d("Agro", "onDestroy");
        locationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Agro", "onBind");
        return null;
    }

    /**
     * Creates data.txt, or truncates it if it exists, and writes "start". It must run before
     * writeToFile, which relies on filePath.
     */
    protected void init() {
        try {
            filePath = Environment.getExternalStorageDirectory() + "/data.txt";
            File file = new File(filePath);
            file.createNewFile();//создаем файл
            FileWriter filewriter = new FileWriter(file);
            BufferedWriter out = new BufferedWriter(filewriter);
            out.write("start\n");
            out.flush();
            out.close();
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    protected volatile Object locker = new Object();

    /**
     * Opens the file in append mode on each call and closes it afterwards. Errors are only logged.
     */
    protected void writeToFile(String line) {
        synchronized (locker) {
            try {
                File gpxfile = new File(filePath);//определение файла
                BufferedWriter bW = new BufferedWriter(new FileWriter(gpxfile, true));
                bW.write(line);
                bW.newLine();
                bW.flush();
                bW.close();
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startid) {
        Log.d("Agro", "onStart");

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // The fake manager is created before the "fake" provider is requested, and that request is
        // made only when the fake manager exists.
        if (Settings.getInstance().getSimulateGps()) {
            fakeLocManager = new FakeLocationManager(locationManager);
            fakeLocManager.start();
        }

        // The minimum interval is 10 ms and the minimum distance is 0, so nearly every fix reaches
        // onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 0, this);
        if (fakeLocManager != null)
            locationManager.requestLocationUpdates("fake", 0, 0, this);

        Log.d("Agro", locationManager.toString());
        SubmitLocationTask task = new SubmitLocationTask(this);
        task.execute();
    }

    //start timer function
    private void locationTimer() {
        // The Handler binds to the calling thread's looper. It is called from onPreExecute, which
        // runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                locationTimeExpired = true;
            }
        }, 12000);
    }

    //waits for the location timer, then stops location updates
    private class SubmitLocationTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private Service service;

        public SubmitLocationTask(Service service) {
            this.service = service;
            context = service;
        }

        @Override
        protected void onPreExecute() {
            locationTimer();
        }

        /**
         * Updates are removed only when the wait ended normally. If the sleep was interrupted, the
         * result is false and the listeners stay registered.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                locationManager.removeUpdates(ServiceLocation.this);
                onDestroy();
            }
        }

        @Override
        protected Boolean doInBackground(String... args) {
            Boolean returnValue;

            try {

                //wait until the location timer expires
                while (!locationTimeExpired) {
                    Thread.sleep(100);
                }
                returnValue = true;
            } catch (Exception e) {
                returnValue = false;
            }
            return returnValue;
        }
    }

}
