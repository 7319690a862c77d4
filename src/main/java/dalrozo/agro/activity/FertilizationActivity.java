/*
 * Drives a seeder's opening from GPS fixes while the field is crossed. init loads the fertilizer,
 * mixture and field from DataStorage, converts the seeder offset to degrees and builds a
 * FertilizationHelper. Each onLocationChanged shifts the fix by that offset and asks the helper
 * for the target weight and opening. It then sends the opening through SeederDriver, adds up the
 * weight spread and redraws the counters and FertilizerView. The start/pause menu item toggles
 * isRunning; while paused or outside the field the opening is driven to 0, and closing the screen
 * by menu or back also sets it to 0.
 */
package dalrozo.agro.activity;

import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvotia.CustomMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dalrozo.agro.AgroConfig;
import dalrozo.agro.R;
import dalrozo.agro.dao.Fertilizer;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.dao.Mixture;
import dalrozo.agro.logic.FertilizationHelper;
import dalrozo.agro.logic.GpsHelper;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.SeederException;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.logic.service.SeederDriver;
import dalrozo.agro.view.FertilizerView;

public class FertilizationActivity extends AFieldActivity {
    public static final String KEY_CLEAN_IGREDIENT = null;

    protected FertilizerView fertilizerView;

    protected final int MENU_STARTPAUSE = 0;
    protected final int MENU_CANCEL = 1;

    protected TextView tvCounter;

    /**
     * Inner margin converted to degrees, passed to the point-in-field test.
     */
    protected double fieldInnerMargin;
    protected double seederLatitiudeDistance; // seeder offset, in degrees
    protected double seederLongitudeDistance; // seeder offset, in degrees

    protected List<GpsPointEx> points;
    protected GpsPointEx lastPosition;
    /**
     * Last opening sent to the driver, used to skip small changes.
     */
    protected double lastOpenPercent;
    /**
     * Running total of fertilizer applied, shown beside averageWeightForField, which is the field
     * area times the fertilizer's average value.
     */
    protected double weightForField;
    protected double averageWeightForField;
    protected double seederWidth;

    protected Fertilizer fertilizer;
    protected FertilizationHelper helper;
    protected SeederDriver driver = new SeederDriver(null, false);
    protected boolean isRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        weightForField = 0;

        setContentView(R.layout.dialog_field_fert);

        fertilizerView = (FertilizerView)findViewById(R.id.fieldView);
        tvCounter = (TextView)findViewById(R.id.labCounter);

        init();

        super.onCreate(savedInstanceState);
    }

    protected void init() {
        try {
            boolean cleanIgredient = this.getIntent().getExtras().getBoolean(KEY_CLEAN_IGREDIENT);

            fertilizer = DataStorage.getInstance().getFertilizer(Params.get().FieldId, Params.get().FertilizerId);
            Mixture mixture = DataStorage.getInstance().getMixture(Params.get().MixtureId);

            fieldInnerMargin = GpsHelper.metersToDegrees(AgroConfig.FieldInnerMargin);
            Field field = DataStorage.getInstance().getField(Params.get().FieldId);

            // Position Y shifts latitude and X shifts longitude, and both use the same
            // meters-to-degrees conversion.
            seederLatitiudeDistance = GpsHelper.metersToDegrees(Settings.getInstance().getSeederPositionY());
            seederLongitudeDistance = GpsHelper.metersToDegrees(Settings.getInstance().getSeederPositionX());

            averageWeightForField = fertilizer.AverageValue * GpsHelper.getArea(field.Location);
            seederWidth = Settings.getInstance().getSeederWidth();

            points = new ArrayList<GpsPointEx>();
            for (GpsPoint p : field.Location)
                points.add(new GpsPointEx(p));

            helper = new FertilizationHelper(fertilizer, mixture, cleanIgredient);

            // Sends 0 with force set, so the seeder starts closed before any fix arrives.
            setSeederOpenPercent(0, true);
            fertilizerView.setData(helper);
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Every fix is moved by the seeder offset, so lookups use the seeder's position rather
        // than the raw fix.
        GpsPointEx currPosition = new GpsPointEx(loc.getLongitude(), loc.getLatitude(), 0, 0);
        currPosition.Lo += seederLongitudeDistance;
        currPosition.La += seederLatitiudeDistance;

        double weight = 0;
        int openPercent = 0;
        try {
            Pair<Double, Integer> weightAndOpenPercent = helper.getFertilizerWeightAndOpenPercentInPoint(currPosition);
            weight = weightAndOpenPercent.first;
            openPercent = weightAndOpenPercent.second;

            // An opening outside 0 to 100 returns from the whole method, so for this fix neither
            // the seeder, the counters nor the view are updated.
            if (openPercent < 0 || openPercent > 100)
                return;

            // When paused or outside the field, both weight and opening drop to 0. The 0 is sent
            // only if the last sent value differs, so the same command is not repeated on every
            // fix.
            if (!isRunning || !GpsHelper.pointInPolygon(points, currPosition, fieldInnerMargin)) {
                weight = 0;
                openPercent = 0;
                if (lastOpenPercent != openPercent) {
                    setSeederOpenPercent(openPercent, false);
                    lastOpenPercent = openPercent;
                }
            } else if (Math.abs(lastOpenPercent - openPercent) > 5 || openPercent == 0) {
                setSeederOpenPercent(openPercent, false);
                lastOpenPercent = openPercent;
            }

            if (lastPosition == null) {
                lastPosition = currPosition;
            } else {
                // lastPosition moves only once the straight-line distance exceeds 10, so short
                // hops count as one segment measured from that anchor. The current point's weight
                // is used for the whole segment.
                double dist = GpsHelper.calculateDistance(lastPosition, currPosition);
                if (dist > 10) {
                    // For example, dist 12, weight 150 and width 6 add 12 * 150 * 6 / 10000 =
                    // 1.08. When distance and width are in meters, dividing by 10000 turns square
                    // meters into hectares to match the per-hectare weight.
                    weightForField += dist * weight * seederWidth / 10000.0;
                    lastPosition = currPosition;
                }
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }

        // This also runs after a caught exception, showing whatever weight and opening were set
        // before it was thrown.
        tvCounter.setText(String.format("%.2f / %.2f", weightForField, averageWeightForField));
        labInfo.setText(String.format(Locale.ENGLISH, "%.2f kg/ha (%d%%)", weight, openPercent));
        labInfo.setBackgroundColor(helper.getColorForWeight(weight));

        fertilizerView.positionChanged(currPosition);
    }

    @Override
    public void onAttachedToWindow() {
        menu.show(fieldView);
    }

    @Override
    protected void loadMenu() {
        Resources r = getResources();

        ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
        menuItems.add(new CustomMenuItem(MENU_STARTPAUSE, r.getString(R.string.button_start), R.drawable.m2_start));
        menuItems.add(new CustomMenuItem(MENU_CANCEL, r.getString(R.string.button_cancel), R.drawable.m2_stop));
        menu.setMenuItems(menuItems);
    }

    @Override
    public void menuItemSelectedEvent(CustomMenuItem selection, boolean longClick) {
        switch (selection.getId()) {
            case MENU_STARTPAUSE:
                int captionId, resourceId;
                // Pausing closes the seeder and resets lastOpenPercent. Starting only sets
                // isRunning, so the seeder opens on the next fix.
                if (isRunning) {
                    setSeederOpenPercent(0, false);
                    lastOpenPercent = 0;
                    isRunning = false;
                    captionId = R.string.button_start;
                    resourceId = R.drawable.m2_start;
                } else {
                    isRunning = true;
                    captionId = R.string.button_pause;
                    resourceId = R.drawable.m2_pause;
                }
                menu.getMenuItem(MENU_STARTPAUSE).setCaption(getResources().getString(captionId));
                menu.getMenuItem(MENU_STARTPAUSE).setImageResourceId(resourceId);
                menu.refresh(MENU_STARTPAUSE);
                break;
            case MENU_CANCEL:
                close();
                break;
            default:
                return;
        }
    }

    protected void setSeederOpenPercent(int value, boolean force) {
        try {
            driver.setOpenPercent(value, force);
        } catch (SeederException ex) {
            // Calibration and bad-percent errors are shown to the user in a toast instead of being
            // logged; all other errors are only logged.
            if (ex.getErrorType() == SeederException.ErrorType.Uncalibrated || ex.getErrorType() == SeederException.ErrorType.BadPercent) {
                Toast.makeText(FertilizationActivity.this, getString(R.string.message_seeder_bad_calibration), Toast.LENGTH_LONG).show();
                return;
            }
            Logger.e(ex);
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    @Override
    public void onBackPressed() {
        close();
        super.onBackPressed();
    }

    @Override
    protected void close() {
        // The seeder is closed before the base class closes the screen.
        setSeederOpenPercent(0, false);
        super.close();
    }
}
