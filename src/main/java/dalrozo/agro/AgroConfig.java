/*
 * Holds app-wide settings: device login defaults, map and service hosts with URL format strings,
 * zoom levels, GPS sampling intervals and samples per area. All are constants except
 * HectarsCountPerSample, which is not final and can be changed at run time.
 */
package dalrozo.agro;

public class AgroConfig {
    public static final String Developer = "developer.example";
    public static final double FieldInnerMargin = 10;
    public static final double PixelsInOneCm = 53.33;

    public static final String SeederLogin = "admin";
    public static final String SeederPassword = "SEEDER_PASSWORD";
    public static final String SeederDefaultIp = "192.168.111.15";
    public static final String MAP_URL = "maps.example";
    /**
     * Used with String.format, where %s takes a host such as MAP_URL and %d takes a field id.
     */
    public static final String MAP_URL_FORMAT = "http://%s/Maps/PrintResultsMap/?scale=5000&fieldId=%d";
    public static final String SERVICE_URL = "maps.example:8001";
    /**
     * Here %s takes a host and port such as SERVICE_URL.
     */
    public static final String SERVICE_URL_FORMAT = "http://%s/MobileService.svc";
    public static final int SeederCloseDistance = 3; // Meters

    public static final String Www = "www.maps.example/";

    public static final String TAG = "Agro";

    /**
     * These zoom levels are kept in ascending order.
     */
    public static final int[] ZoomValues = new int[] { 500, 1000, 2000, 3000, 5000, 10000, 20000, 30000, 100000, 500000, 1000000 };

    // GPS
    public static final int GpsCollectTimeInterval = 30; // Co ile sekund
    // zapisywac
    // lokalizacja GPS
    public static final int GpsCollectDistanceInterval = 20; // Co ile metrow
    // zapisywac
    // lokalizacja
    // GPS

    /*
     * Dodatkowe Ustawienia
     */
    /* Hectares per sample */
    public static int HectarsCountPerSample = 4;
}
