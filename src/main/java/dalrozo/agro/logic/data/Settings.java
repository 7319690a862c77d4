/*
 * Keeps the app's user and device settings in one shared in-memory object and mirrors them to a
 * private SharedPreferences file. Callers get the single instance from getInstance and must call
 * init with a Context before any load or save, because both read the preferences through that
 * stored context. Each setter group updates its fields and then calls saveSettings, which rewrites
 * every key. The exceptions are setColor and setGpsHectarsCountPerSample, which change memory only
 * until some later save. The session login and password are kept apart from the remembered ones:
 * only the remembered pair and the last login name reach storage.
 */
package dalrozo.agro.logic.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.HashMap;

import dalrozo.agro.AgroConfig;
import dalrozo.agro.logic.Logger;

public class Settings {

	/**
	 * Name of the preferences file; the other constants are keys inside it, and loadSettings and
	 * saveSettings must use the same key for each field.
	 */
	protected static final String SETTING_NAME = "Setting_Agro";
	protected static final String LAST_LOGIN = "Setting_Last_Login";
	protected static final String LOGIN = "Setting_Login";
	protected static final String PASSWORD = "Setting_Password";
	protected static final String SERVICE_URL = "Setting_ServiceUrl";
	protected static final String MAP_URL = "Setting_MapUrl";

	protected static final String GPS_COLLECT_MODE = "Setting_Gps_Collect_Mode";
	protected static final String GPS_COLLECT_TIME = "Setting_Gps_Collect_Time";
	protected static final String GPS_COLLECT_DISTANCE = "Setting_Gps_Collect_Distance";
	protected static final String GPS_START_WITH_APP = "Setting_Gps_Start_With_App";
	protected static final String HECTARS_COUNT_PER_SAMPLE = "Settings_Hectars_Count_Per_Sample";
	protected static final String SIMULATE_GPS = "Setting_Simulate_Gps";
	protected static final String SIMULATE_SERVOMOTOR = "Setting_Simulate_Servomotor";

	protected static final String SEEDER_CLOSE_DISTANCE = "Setting_closeSeederDistance";
	protected static final String SEEDER_IP = "Setting_seederIp";
	protected static final String SEEDER_WIDTH = "Setting_seederWidth";
	protected static final String SEEDER_POSITION_X = "Setting_seederPositionX";
	protected static final String SEEDER_POSITION_Y = "Setting_seederPositionY";

	protected static final String SEEDER_POSITION_MIN = "Setting_seederPositionMin";
	protected static final String SEEDER_POSITION_MAX = "Setting_seederPositionMax";

	protected static final String COLOR = "Setting_color";

	/**
	 * Lazily created single instance shared by every caller of getInstance.
	 */
	protected static Settings instance = null;
	private Context context;
	private String lastLogin = "";

	private String savedLogin = "";
	private String savedPassword = "";

	/**
	 * Session credentials. A null login means no user is logged in, and isLogIn reads it that way;
	 * neither field is ever written to storage.
	 */
	private String login = null;
	private String password = "";

	private String serviceUrl = "samples.example:8001";
	private String mapUrl = "samples.example";
	private boolean simulateGps = false;
	private boolean simulateServomotor = false;
	private boolean gpsStartWithApp = false;

	/**
	 * Defaults here apply only until loadSettings runs. With no stored mode, loading sets Auto,
	 * not this Manual.
	 */
	private CollectGpsMode mode = CollectGpsMode.Manual;
	private int gpsTimeInterval = AgroConfig.GpsCollectTimeInterval;
	private int gpsDistanceInterval = AgroConfig.GpsCollectDistanceInterval;
	private int gpsHectarsCountPerSample = AgroConfig.HectarsCountPerSample;

	private String seederIp = AgroConfig.SeederDefaultIp;
	private int seederCloseDistance = AgroConfig.SeederCloseDistance;
	private int seederWidth = 10;
	private int seederPositionX = 0;
	private int seederPositionY = 0;

	private int seederPositionMax = 0;
	private int seederPositionMin = 0;

	/**
	 * Maps each ColorType to an ARGB int. It is filled by loadSettings and persisted as one
	 * semicolon-separated string of ten numbers.
	 */
	private HashMap<ColorType, Integer> colors = new HashMap<ColorType, Integer>();

	private Settings() {
	}

	public int getGpsHectarsCountPerSample() {
		return gpsHectarsCountPerSample;
	}

	public void setGpsHectarsCountPerSample(int gpsHectarsCountPerSample) {
		this.gpsHectarsCountPerSample = gpsHectarsCountPerSample;
	}

	/**
	 * Creates the instance on first call without loading anything; init must follow before stored
	 * values are seen.
	 */
	public static Settings getInstance() {
		if (instance == null)
			instance = new Settings();

		return instance;
	}

	public enum CollectGpsMode {
		Manual, Auto
	}

	public enum ColorType {
		FieldBackground, FieldBorder, FieldSample, FieldPosition, FieldPositionOut, FieldPositionAvg, FieldPositionToAdd, FieldSampleMarked, FieldSampleNearest, FieldSampleSelected,
	}

	/**
	 * Returns the same instance so that creation and loading can be chained in a single
	 * expression.
	 */
	public Settings init(Context c) {
		context = c;
		loadSettings();
		return Settings.this;
	}

	/**
	 * Reads every key, falling back to the field defaults. Any exception, such as an unknown mode
	 * name or a bad color entry, is logged and stops the load, so the fields after the failing
	 * step keep their earlier values.
	 */
	protected void loadSettings() {
		try {
			SharedPreferences settings = context.getSharedPreferences(SETTING_NAME, 0);
			// Absent keys yield null here, replacing the empty-string initial values.
			savedLogin = settings.getString(LOGIN, null);
			savedPassword = settings.getString(PASSWORD, null);

			lastLogin = settings.getString(LAST_LOGIN, null);

			// valueOf needs the stored text to match an enum constant name exactly, as written by
			// mode.toString in saveSettings.
			mode = CollectGpsMode.valueOf(settings.getString(GPS_COLLECT_MODE, CollectGpsMode.Auto.toString()));
			gpsTimeInterval = settings.getInt(GPS_COLLECT_TIME, AgroConfig.GpsCollectTimeInterval);
			gpsDistanceInterval = settings.getInt(GPS_COLLECT_DISTANCE, AgroConfig.GpsCollectDistanceInterval);

			simulateGps = settings.getBoolean(SIMULATE_GPS, false);
			simulateServomotor = settings.getBoolean(SIMULATE_SERVOMOTOR, false);
			gpsStartWithApp = settings.getBoolean(GPS_START_WITH_APP, false);

			gpsHectarsCountPerSample = settings.getInt(HECTARS_COUNT_PER_SAMPLE, AgroConfig.HectarsCountPerSample);

			serviceUrl = settings.getString(SERVICE_URL, "samples.example:8001");
			mapUrl = settings.getString(MAP_URL, "samples.example");

			seederIp = settings.getString(SEEDER_IP, AgroConfig.SeederDefaultIp);
			seederCloseDistance = settings.getInt(SEEDER_CLOSE_DISTANCE, AgroConfig.SeederCloseDistance);
			seederWidth = settings.getInt(SEEDER_WIDTH, 10);
			seederPositionX = settings.getInt(SEEDER_POSITION_X, 0);
			seederPositionY = settings.getInt(SEEDER_POSITION_Y, 0);
			seederPositionMin = settings.getInt(SEEDER_POSITION_MIN, 0);
			seederPositionMax = settings.getInt(SEEDER_POSITION_MAX, 0);

			// Split on ';' gives the colors in a fixed order: background, border, four position
			// colors, then four sample colors. The order does not follow the enum's declaration
			// order, so this index mapping and the format in saveSettings must change together.
			String[] colorsArray = settings.getString(COLOR, getDefaultColors()).split("\\;");

			colors.put(ColorType.FieldBackground, Integer.parseInt(colorsArray[0]));
			colors.put(ColorType.FieldBorder, Integer.parseInt(colorsArray[1]));

			colors.put(ColorType.FieldPosition, Integer.parseInt(colorsArray[2]));
			colors.put(ColorType.FieldPositionOut, Integer.parseInt(colorsArray[3]));
			colors.put(ColorType.FieldPositionAvg, Integer.parseInt(colorsArray[4]));
			colors.put(ColorType.FieldPositionToAdd, Integer.parseInt(colorsArray[5]));

			colors.put(ColorType.FieldSample, Integer.parseInt(colorsArray[6]));
			colors.put(ColorType.FieldSampleMarked, Integer.parseInt(colorsArray[7]));
			colors.put(ColorType.FieldSampleNearest, Integer.parseInt(colorsArray[8]));
			colors.put(ColorType.FieldSampleSelected, Integer.parseInt(colorsArray[9]));

		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * Writes every persisted field in one editor; commit writes synchronously. A failure,
	 * including a missing context, is logged and not rethrown.
	 */
	public void saveSettings() {
		try {
			SharedPreferences settings = context.getSharedPreferences(SETTING_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(LOGIN, savedLogin);
			editor.putString(PASSWORD, savedPassword);
			editor.putString(LAST_LOGIN, lastLogin);
			editor.putString(GPS_COLLECT_MODE, mode.toString());
			editor.putInt(GPS_COLLECT_TIME, gpsTimeInterval);
			editor.putInt(GPS_COLLECT_DISTANCE, gpsDistanceInterval);
			editor.putInt(HECTARS_COUNT_PER_SAMPLE, gpsHectarsCountPerSample);
			editor.putBoolean(GPS_START_WITH_APP, gpsStartWithApp);
			editor.putBoolean(SIMULATE_GPS, simulateGps);
			editor.putBoolean(SIMULATE_SERVOMOTOR, simulateServomotor);
			editor.putString(SERVICE_URL, serviceUrl);
			editor.putString(MAP_URL, mapUrl);

			editor.putString(SEEDER_IP, seederIp);
			editor.putInt(SEEDER_CLOSE_DISTANCE, seederCloseDistance);
			editor.putInt(SEEDER_WIDTH, seederWidth);
			editor.putInt(SEEDER_POSITION_X, seederPositionX);
			editor.putInt(SEEDER_POSITION_Y, seederPositionY);
			editor.putInt(SEEDER_POSITION_MIN, seederPositionMin);
			editor.putInt(SEEDER_POSITION_MAX, seederPositionMax);

			// Produces the same ten-number order that loadSettings parses. For example, the
			// defaults give BLACK first and WHITE second, so index 0 is the background and index 1
			// is the border.
			String colorsItem = String.format("%d;%d;%d;%d;%d;%d;%d;%d;%d;%d",
					colors.get(ColorType.FieldBackground),
					colors.get(ColorType.FieldBorder),

					colors.get(ColorType.FieldPosition),
					colors.get(ColorType.FieldPositionOut),
					colors.get(ColorType.FieldPositionAvg),
					colors.get(ColorType.FieldPositionToAdd),

					colors.get(ColorType.FieldSample),
					colors.get(ColorType.FieldSampleMarked),
					colors.get(ColorType.FieldSampleNearest),
					colors.get(ColorType.FieldSampleSelected)
					);
			editor.putString(COLOR, colorsItem);

			editor.commit();

		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * Default string used when no colors are stored, with ten entries in the order loadSettings
	 * expects.
	 */
	protected String getDefaultColors() {
		String colorsItem = String.format("%d;%d;%d;%d;%d;%d;%d;%d;%d;%d",
				Color.BLACK, Color.WHITE,
				Color.GREEN, Color.RED, Color.YELLOW, Color.GREEN,
				Color.WHITE, Color.YELLOW, Color.BLUE, Color.RED
				);
		return colorsItem;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public String getSavedPassword() {
		return savedPassword;
	}

	public String getSavedLogin() {
		return savedLogin;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * True while a session login is set by setNewCredential. It does not depend on the remembered
	 * credentials.
	 */
	public boolean isLogIn() {
		return login != null;
	}

	/**
	 * Clears only the session pair; the remembered login and password stay in storage.
	 */
	public void logOut() {
		password = null;
		login = null;
	}

	public CollectGpsMode getMode() {
		return mode;
	}

	public boolean getGpsStartWithApp() {
		return gpsStartWithApp;
	}

	/**
	 * Replaces all GPS collection options at once and then persists them.
	 */
	public void setGpsCollectSettings(boolean gpsStartWithApp, CollectGpsMode m, int timeInterval, int distanceInterval, int gpsHectarsCountPerSample) {
		this.gpsStartWithApp = gpsStartWithApp;
		mode = m;
		gpsTimeInterval = timeInterval;
		gpsDistanceInterval = distanceInterval;
		this.gpsHectarsCountPerSample = gpsHectarsCountPerSample;
		saveSettings();
	}

	/**
	 * Starts a session and records the name as the last login. The remembered pair is untouched
	 * until saveCredential.
	 */
	public void setNewCredential(String newLogin, String newPassword) {
		lastLogin = newLogin;
		login = newLogin;
		password = newPassword;
		saveSettings();
	}

	public int getGpsTimeInterval() {
		return gpsTimeInterval;
	}

	public int getGpsDistanceInterval() {
		return gpsDistanceInterval;
	}

	/**
	 * Succeeds only when the session user is the remembered user. It then updates both the session
	 * and the remembered password and saves. Otherwise nothing changes and false is returned.
	 */
	public boolean changePassword(String newPassword) {
		if (login.equals(savedLogin)) {
			savedPassword = newPassword;
			password = newPassword;
			saveSettings();
			return true;
		} else {
			return false;
		}
	}

	public boolean getSimulateGps() {
		return simulateGps;
	}

	public boolean getSimulateServomotor() {
		return simulateServomotor;
	}

	public void saveDebug(boolean simulateGps, boolean simulateServomotor, String serviceUrl, String mapUrl) {
		this.simulateGps = simulateGps;
		this.simulateServomotor = simulateServomotor;
		this.serviceUrl = serviceUrl;
		this.mapUrl = mapUrl;
		saveSettings();
	}

	/**
	 * Copies the session credentials into the remembered pair so they are stored.
	 */
	public void saveCredential() {
		savedLogin = login;
		savedPassword = password;
		saveSettings();
	}

	/**
	 * A width change first rescales stored mixtures by the old width divided by the new one. For
	 * example, going from 10 to 20 passes 0.5. This must happen before this.seederWidth is
	 * overwritten, or the ratio would be 1.
	 */
	public void setSeederSettings(String seederIp, int seederCloseDistance, int seederWidth, int seederPositionX, int seederPositionY) {
		if (this.seederWidth != seederWidth) {
			// The cast to double keeps the fraction. Integer division would turn 10/20 into 0.
			DataStorage.getInstance().changeMixturesValues(this.seederWidth / (double) seederWidth);
		}

		this.seederIp = seederIp;
		this.seederCloseDistance = seederCloseDistance;
		this.seederWidth = seederWidth;
		this.seederPositionX = seederPositionX;
		this.seederPositionY = seederPositionY;
		saveSettings();
	}

	public String getSeederIp() {
		return seederIp;
	}

	public int getSeederCloseDistance() {
		return seederCloseDistance;
	}

	public int getSeederWidth() {
		return seederWidth;
	}

	public int getSeederPositionX() {
		return seederPositionX;
	}

	public int getSeederPositionY() {
		return seederPositionY;
	}

	/**
	 * Stores the calibrated range of seeder positions and saves it.
	 */
	public void setSeederCalibration(int seederPositionMin, int seederPositionMax) {
		this.seederPositionMin = seederPositionMin;
		this.seederPositionMax = seederPositionMax;
		saveSettings();
	}

	public int getSeederPositionMin() {
		return seederPositionMin;
	}

	public int getSeederPositionMax() {
		return seederPositionMax;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	/**
	 * Changes the color in memory only; it reaches storage at the next saveSettings call.
	 */
	public void setColor(ColorType colorType, int color) {
		colors.put(colorType, color);
	}

	/**
	 * Unboxes the mapped Integer, so it relies on the color having been set by loadSettings or
	 * setColor.
	 */
	public int getColor(ColorType colorType) {
		return colors.get(colorType);
	}
}
