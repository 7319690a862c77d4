/*
 * Sends farm data to a SOAP web service and reads it back, using ksoap2 over HTTP. Each operation
 * first puts its outgoing payload into the shared fields responseString and messageId, then calls
 * invokeMethod. invokeMethod builds the parameter list: login and password first, then that
 * operation's own fields. invoke sends the request, stores the reply in response or the failure
 * text in errorMessage, and returns success. Because these fields are instance state, calls on one
 * instance must not overlap. synchronize runs the station upload, the farmer upload and the farmer
 * download in that order.
 */
package dalrozo.agro.logic.service;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StrictMode;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import dalrozo.agro.dao.Farmer;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.dao.Station;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.CustomLogger;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.model.AgroDatabase;
import dalrozo.agro.model.dao.GpsDao;
import dalrozo.agro.model.dao.StationDao;

@SuppressLint("NewApi")
public class ServiceClient {

    protected enum MethodType {
        Download,
        UploadFields,
        UploadStations,
        Logs
    }

    /**
     * Holds the parsed SOAP result of the last invoke. It is reset to null before every call, so
     * it stays null after a failure.
     */
    protected Object response = null;
    protected String errorMessage;
    /**
     * Holds the outgoing payload read by invokeMethod for the UploadFields and UploadStations
     * cases, not a reply.
     */
    protected String responseString;
    /**
     * Set only by uploadFarmers, as "<randomId>_<part>_<count>", for example "517_2_3" for the
     * second of three chunks.
     */
    protected String messageId;
    protected Settings settings = Settings.getInstance();

    public ServiceClient() {
        // Above API 9 this allows every operation on the calling thread, so the blocking network
        // call in invoke does not raise StrictMode's network-on-main-thread error.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean synchronize() {
        DataStorage storage = DataStorage.getInstance();
        // The && short-circuits, so a failed station upload skips both farmer steps. Data is
        // downloaded only after both uploads have succeeded.
        return uploadStations(true) && uploadFarmers(storage) && downloadFarmers(storage);
    }

    /**
     * Reads stations from the database along with their GPS points and sends them one station per
     * request. Database rows are deleted only if every request succeeds. On a failure nothing is
     * deleted, so every station is sent again on the next run.
     */
    public boolean uploadStations(boolean ownMeasurements) {
        AgroDatabase db = AgroDatabase.getInstance();

        List<Long> stationsIds = new ArrayList<Long>();
        List<Long> pointsIds = new ArrayList<Long>();

        List<StationDao> dbStations = db.getLastStations(ownMeasurements);

        Station[] stations = new Station[dbStations.size()];

        for (int i = 0; i < dbStations.size(); i++) {
            StationDao dbStation = dbStations.get(i);

            List<GpsDao> dbPoints = db.getStationPoints(dbStation.getId());
            List<GpsPoint> points = new ArrayList<GpsPoint>();

            // Ids are collected as the loop runs and deleted in bulk after the whole upload
            // succeeds.
            stationsIds.add(dbStation.getId());

            for (GpsDao dbPoint : dbPoints) {
                points.add(new GpsPoint(dbPoint.getLo(), dbPoint.getLa(), dbPoint.getTime()));

                pointsIds.add(dbPoint.getId());
            }

            stations[i] = new Station(dbStation.getName(),
                    new GpsPoint(dbStation.getLo(), dbStation.getLa(), dbStation.getTime()),
                    points);
        }

        if (stations.length > 0) {
            // A one-element array is reused so each request's JSON is an array holding exactly one
            // station.
            Station[] array = new Station[1];

            for (Station station : stations) {
                array[0] = station;

                responseString = JsonParser.processToJson(array);

                if (!invokeMethod(MethodType.UploadStations)) {
                    return false;
                }
            }

            // Points are deleted before the stations that own them.
            db.deleteByIds(GpsDao.class, pointsIds);
            db.deleteByIds(StationDao.class, stationsIds);
        }

        return true;
    }

    /**
     * Same one-station-per-request upload, but the stations come from DataStorage.
     * stationsSynchronized runs only after all of them are sent.
     */
    public boolean uploadStations(DataStorage storage) {
        Station[] stations = storage.getStations();

        if (stations.length > 0) {
            Station[] array = new Station[1];

            for (Station station : stations) {
                array[0] = station;

                responseString = JsonParser.processToJson(array);

                if (!invokeMethod(MethodType.UploadStations)) {
                    return false;
                }
            }

            storage.stationsSynchronized();
        }

        return true;
    }

    /**
     * Splits the changed farmers' JSON into chunks of at most 32000 characters, one request each.
     * All chunks share one random id, so the parts can be matched up. With no changed items
     * nothing is sent and the result is true.
     */
    protected boolean uploadFarmers(DataStorage storage) {
        List<Farmer> changedItems = storage.getChangedData();

        if (changedItems.size() > 0) {
            Farmer[] array = new Farmer[changedItems.size()];
            changedItems.toArray(array);
            String json = JsonParser.processToJson(array);
            int max = 32000;

            int id = new Random().nextInt(max);
            // This is ceiling division: for a length of 70000, 70000/32000 is 2, and 64000 < 70000
            // makes count 3. The chunks are then [0,32000), [32000,64000) and [64000,70000).
            int count = json.length() / max;
            if (count * max < json.length()) {
                count++;
            }

            for (int i = 0; i < count; i++) {
                messageId = String.format("%d_%d_%d", id, i + 1, count);
                // The last chunk takes the remainder, so substring never runs past the end of the
                // string.
                responseString = i + 1 == count ?
                        json.substring(i * max) :
                        json.substring(i * max, i * max + max);

                if (!invokeMethod(MethodType.UploadFields)) {
                    return false;
                }
            }

            // Changes are marked synchronized only after every chunk is accepted. A failure
            // partway returns false and leaves them marked as changed.
            storage.fieldsSynchronized();
        }

        return true;
    }

    /**
     * On a failed call, errorMessage has already been set by invoke. On a parse failure, the
     * parser's message replaces it. Images are deleted and new data stored only after the parse
     * succeeds.
     */
    protected boolean downloadFarmers(DataStorage storage) {
        if (invokeMethod(MethodType.Download)) {
            List<Farmer> farmers = new ArrayList<>();
            JsonParser parser = new JsonParser();

            if (parser.processToList(response.toString(), farmers)) {
                storage.deleteImages();
                storage.setDownloadedData(farmers);
                // The credentials are saved only after a successful download, so only a login that
                // worked gets persisted.
                settings.saveCredential();
            } else {
                errorMessage = parser.getMessage();

                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    protected boolean uploadLogs(DataStorage storage) {
        return invokeMethod(MethodType.Logs);
    }

    /**
     * Every request carries login and password as its first two parameters. The SOAP action is the
     * namespace followed by "IMobileService/" and the method name, for example
     * "IMobileService/Upload" for UploadFields.
     */
    protected boolean invokeMethod(MethodType methodType) {
        List<PropertyInfo> properties = new ArrayList<>();
        String namespace = "http://tempuri.org/";
        String method = null;
        String action = null;

        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = "login";
        propertyInfo.setValue(settings.getLogin());
        properties.add(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.name = "password";
        propertyInfo.setValue(settings.getPassword());
        properties.add(propertyInfo);

        switch (methodType) {
            case Download:
                method = "Download";
                action = namespace + "IMobileService/" + method;
                break;
            case UploadFields:
                method = "Upload";
                action = namespace + "IMobileService/" + method;
                propertyInfo = new PropertyInfo();
                propertyInfo.name = "messageId";
                // The payload parameters are typed as strings, so the JSON text is serialized as a
                // plain string element.
                propertyInfo.setType(PropertyInfo.STRING_CLASS);
                propertyInfo.setValue(messageId);
                properties.add(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.name = "fieldsXml";
                propertyInfo.setType(PropertyInfo.STRING_CLASS);
                propertyInfo.setValue(responseString);
                properties.add(propertyInfo);
                break;
            case UploadStations:
                method = "UploadStations";
                action = namespace + "IMobileService/" + method;
                propertyInfo = new PropertyInfo();
                propertyInfo.name = "stationsXml";
                propertyInfo.setType(PropertyInfo.STRING_CLASS);
                propertyInfo.setValue(responseString);
                properties.add(propertyInfo);
                break;
            case Logs:
                method = "InsertLog";
                action = namespace + "IMobileService/" + method;
                propertyInfo = new PropertyInfo();
                propertyInfo.name = "logValue";
                propertyInfo.setType(PropertyInfo.STRING_CLASS);
                propertyInfo.setValue(CustomLogger.getInstance().getLogs(true));
                properties.add(propertyInfo);
                break;
            default:
                break;
        }

        // The host comes from settings and the path is fixed to MobileService.svc over plain HTTP.
        String url = String.format("http://%s/MobileService.svc", settings.getServiceUrl());

        return invoke(namespace, method, action, url, properties);
    }

    protected boolean invoke(String namespace,
                             String method,
                             String action,
                             String url,
                             List<PropertyInfo> properties) {
        // Clearing response and errorMessage first keeps a failed call from leaving the previous
        // call's values behind.
        boolean success = true;
        response = null;
        errorMessage = null;
        SoapObject request = new SoapObject(namespace, method);

        for (PropertyInfo item : properties) {
            request.addProperty(item);
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet set, ksoap2 writes parameters in the style a .NET service expects. The
        // transport timeout is 30000 ms.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, 30000);
        androidHttpTransport.debug = true;

        // Every exception is caught, logged and turned into a false return with its message in
        // errorMessage. The specific catches differ only in the log tag.
        try {
            androidHttpTransport.call(action, envelope);
            response = envelope.getResponse();
        } catch (SocketTimeoutException ex) {
            success = false;
            Logger.e(ex, "SocketTimeoutException");
            errorMessage = ex.getMessage();
        } catch (SocketException ex) {
            success = false;
            errorMessage = ex.getMessage();
            Logger.e(ex, "SocketException");
        } catch (XmlPullParserException ex) {
            success = false;
            Logger.e(ex, "XmlPullParserException");
            errorMessage = ex.getMessage();
        } catch (SoapFault ex) {
            success = false;
            Logger.e(ex, "SoapFault");
            errorMessage = ex.getMessage();
        } catch (Exception ex) {
            success = false;
            Logger.e(ex, "ERROR");
            errorMessage = ex.getMessage();
        }

        return success;
    }

    /**
     * The result of invokeMethod is discarded. Callers can only check getErrorMessage afterwards.
     */
    public void uploadStation(Station station) {
        Station[] a = new Station[]{station};

        responseString = JsonParser.processToJson(a);

        invokeMethod(MethodType.UploadStations);
    }
}
