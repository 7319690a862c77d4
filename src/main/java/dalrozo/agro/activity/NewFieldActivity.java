/*
 * Records a field boundary from GPS fixes: either a new field saved under the current farmer, or,
 * when the intent flag is set, a wasteland contour drawn over an existing field whose area is then
 * stored on that field. In Auto mode each location update may add a point while the state is
 * Started, limited by time and distance intervals from Settings. In Manual mode the action item
 * toggles averaging; while it is on, every fix is passed to the view with addPoint(point, true),
 * and a second press calls addPoint(null, false). Each added point is first moved by the current
 * margin relative to the last added point. The action, margin, remove and save menu items drive
 * these fields, and saving either asks for a unique name or shows the computed wasteland area.
 */
package dalrozo.agro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.dalvotia.CustomMenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dalrozo.agro.R;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.logic.ChangeMarginEvent;
import dalrozo.agro.logic.ChangeValueDialog;
import dalrozo.agro.logic.ChangeValueEvent;
import dalrozo.agro.logic.GpsHelper;
import dalrozo.agro.logic.MarginDialog;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.view.NewFieldView;
import dalrozo.agro.view.WastelandFieldView;

public class NewFieldActivity extends AFieldActivity {

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    protected final int DIALOG_RESET = 1;
    protected final int DIALOG_FINISH = 2;
    protected final int DIALOG_WASTELAND = 3;

    /**
     * Menu item ids; the caption of MENU_ACTION changes with the collection mode, the state and
     * averaging.
     */
    protected final int MENU_ACTION = 1;
    protected final int MENU_MARGIN = 2;
    protected final int MENU_REMOVE = 3;
    protected final int MENU_SAVE = 4;

    protected Settings.CollectGpsMode collectGpsMode;
    /**
     * Seconds, since shouldAddPoint multiplies it by 1000 before comparing with a millisecond
     * difference.
     */
    protected int collectTimeInterval;
    /**
     * Compared directly with the result of GpsHelper.calculateDistance, so it is in that method's
     * units.
     */
    protected int collectDistanceInterval;
    /**
     * Only drives collection in Auto mode; onCreate sets it to Started in Manual mode, where there
     * is no start or pause step.
     */
    protected State state = State.NotStarted;
    protected NewFieldView newFieldView;
    /**
     * Used only in Manual mode; while true every location fix is sent to the view.
     */
    protected boolean averageMode = false;
    protected boolean failedState = false;
    /**
     * Margin as set through MarginDialog; marginInRadius is its GpsHelper.metersToDegrees form and
     * stays 0 until the dialog sets a value.
     */
    protected double margin = 0;
    protected double marginInRadius;
    protected double area = 0;
    protected double wastelandAcreage = 0;
    protected boolean isWasteland = false;
    protected GpsPointEx currPosition;
    /**
     * Reference for both the margin offset and the distance check; null after start or reset,
     * which lets the next point through and skips the offset.
     */
    protected GpsPointEx lastAddedPoint;
    protected GpsPointEx lastPosition;
    /**
     * Milliseconds of the last accepted fix; starting at 0 means the first fix passes the time
     * check.
     */
    protected long lastTimeGpsCollect;
    protected List<GpsPoint> middlePoints;

    /**
     * In Auto mode the action item cycles NotStarted to Started, then Started and Suspended
     * alternate; a reset returns to NotStarted.
     */
    public enum State {
        NotStarted,
        Started,
        Suspended
    }

    public enum Button {
        Start,
        Pause,
        Resume
    }

    public enum IntentParam {
        /**
         * Its name is the key of the boolean extra read in onCreate; without extras a new field is
         * recorded.
         */
        WastelandFor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isWasteland = extras.getBoolean(IntentParam.WastelandFor.toString(), false);
        }

        if (isWasteland) {
            setContentView(R.layout.dialog_field_wasteland);
            WastelandFieldView wastelandFieldView = (WastelandFieldView) findViewById(R.id.fieldView);

            // The parent field is looked up by the FieldId in Params and its Location is given to
            // the view before it is used as newFieldView.
            long fieldId = Params.get().FieldId;
            Field field = DataStorage.getInstance().getField(fieldId);
            wastelandFieldView.setField(field.Location);
            this.newFieldView = wastelandFieldView;
        } else {
            setContentView(R.layout.dialog_field_new);
            this.newFieldView = (NewFieldView) findViewById(R.id.fieldView);
        }

        collectGpsMode = Settings.getInstance().getMode();
        Settings st = Settings.getInstance();
        collectTimeInterval = st.getGpsTimeInterval();
        collectDistanceInterval = st.getGpsDistanceInterval();

        // Manual mode has no start step, so the state is Started from the beginning.
        if (collectGpsMode == Settings.CollectGpsMode.Manual) {
            state = State.Started;
        }

        // The layout and newFieldView are set before the base onCreate, which may call loadMenu and
        // use the collection settings read above.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadMenu() {
        Resources resources = getResources();
        String menuItemCaption = resources.getString(R.string.button_add);
        // Auto mode starts with a Start caption to match the NotStarted state; Manual starts with
        // Add.
        if (collectGpsMode == Settings.CollectGpsMode.Auto) {
            menuItemCaption = resources.getString(R.string.button_start);
        }
        ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
        menuItems.add(new CustomMenuItem(MENU_ACTION, menuItemCaption, R.drawable.m2_add));
        menuItems.add(new CustomMenuItem(MENU_MARGIN, resources.getString(R.string.button_margin), R.drawable.m2_margin));
        menuItems.add(new CustomMenuItem(MENU_REMOVE, resources.getString(R.string.button_remove), R.drawable.m2_remove));
        menuItems.add(new CustomMenuItem(MENU_SAVE, resources.getString(R.string.button_save), R.drawable.m2_save));
        menu.setMenuItems(menuItems);
    }

    /**
     * Accepts a fix if more than collectTimeInterval seconds passed since the last accepted one,
     * otherwise if no point was added yet or the fix is farther than collectDistanceInterval from
     * lastAddedPoint; both accepting branches restart the time window. Example with 5 s and 10: a
     * fix 3 s later and 4 away is rejected, one 3 s later and 12 away is accepted, and one 6 s
     * later is accepted at any distance. The timer restarts even if the view later refuses the
     * point.
     */
    protected boolean shouldAddPoint(GpsPoint newPoint) {

        boolean shouldAdd = true;

        long currentGpsCollect = (new Date()).getTime();
        if (currentGpsCollect - lastTimeGpsCollect > collectTimeInterval * 1000) {
            lastTimeGpsCollect = currentGpsCollect;
        } else if (lastAddedPoint == null || GpsHelper.calculateDistance(lastAddedPoint, newPoint) > collectDistanceInterval) {
            lastTimeGpsCollect = currentGpsCollect;
        } else {
            shouldAdd = false;
        }
        return shouldAdd;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Locale.ENGLISH keeps a dot as decimal separator in the label of latitude, longitude and
        // the view's area.
        labInfo.setText(String.format(Locale.ENGLISH, "(%f, %f) %.2f ha", loc.getLatitude(), loc.getLongitude(), newFieldView.getArea()));
        // GpsPointEx takes longitude before latitude.
        currPosition = new GpsPointEx(loc.getLongitude(), loc.getLatitude(), 0, 0);
        currPosition.Time = loc.getTime();
        // The view gets its own GpsPointEx built from currPosition, apart from the object that may
        // be added as a boundary point.
        newFieldView.positionChanged(new GpsPointEx(currPosition));

        // A point is kept as lastAddedPoint only when the view's addPoint returns true, so refused
        // points do not shift later margin offsets or distance checks.
        if (collectGpsMode == Settings.CollectGpsMode.Auto) {
            if (state == State.Started) {
                if (shouldAddPoint(currPosition)) {
                    if (lastAddedPoint != null) {
                        currPosition = GpsHelper.moveByMargin(lastAddedPoint, currPosition, marginInRadius);
                    }
                    if (newFieldView.addPoint(currPosition)) {
                        lastAddedPoint = currPosition;
                    }
                }
            }
        }

        if (collectGpsMode == Settings.CollectGpsMode.Manual) {
            // Averaging has no time or distance limit: every fix is offset by the margin and
            // passed with the true flag.
            if (averageMode) {
                if (lastAddedPoint != null) {
                    currPosition = GpsHelper.moveByMargin(lastAddedPoint, currPosition, marginInRadius);
                }
                if (newFieldView.addPoint(currPosition, true)) {
                    lastAddedPoint = currPosition;
                }
            }
        }
    }

    protected void manageMenuState() {
        Resources resources = getResources();
        // Manual captions follow averaging (Average while on, Add while off); Auto captions name
        // the next action for the state.
        if (collectGpsMode == Settings.CollectGpsMode.Manual) {
            if (averageMode) {
                menu.getMenuItem(MENU_ACTION).setCaption(resources.getString(R.string.button_average));
            } else {
                menu.getMenuItem(MENU_ACTION).setCaption(resources.getString(R.string.button_add));
            }

        } else {
            switch (state) {
                case NotStarted:
                    menu.getMenuItem(MENU_ACTION).setCaption(resources.getString(R.string.button_start));
                    break;
                case Started:
                    menu.getMenuItem(MENU_ACTION).setCaption(resources.getString(R.string.button_pause));
                    break;
                case Suspended:
                    menu.getMenuItem(MENU_ACTION).setCaption(resources.getString(R.string.button_resume));
                    break;
            }
        }
        // Redraws the action item so the new caption appears.
        menu.refresh(MENU_ACTION);
    }

    protected void saveField() {

        // first suspend automatic collecting
        if (collectGpsMode == Settings.CollectGpsMode.Auto) {
            state = State.Suspended;
            manageMenuState();
        }

        if (isWasteland) {
            // calculate wasteland acreage & show dialog
            long fieldId = Params.get().FieldId;
            Field field = DataStorage.getInstance().getField(fieldId);
            // The contour area is written to the parent field and persisted before
            // wastelandAcreage is copied for the dialog message.
            field.WastelandAcreage = GpsHelper.getArea(newFieldView.getFieldContour());
            DataStorage.getInstance().saveData();
            wastelandAcreage = field.WastelandAcreage;
            showDialog(DIALOG_WASTELAND);
        } else {
            ChangeValueEvent onNameEntered = new ChangeValueEvent() {
                @Override
                public void invoke(boolean status, String fieldName) {
                    long farmerId = Params.get().FarmerId;
                    // A cancelled dialog or a name already used for this farmer only shows a
                    // toast, and the activity stays open for another try.
                    if (!status || DataStorage.getInstance().fieldNameInUse(fieldName, farmerId, -1)) {
                        Toast.makeText(fieldView.getContext(), R.string.message_field_name_should_be_unique, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<GpsPoint> points = newFieldView.getFieldContour();
                    // A field is created only from three or more points; with fewer the callback
                    // returns without a message and without closing.
                    if (points != null && points.size() > 2) {
                        Field field = new Field(farmerId, points, fieldName);
                        DataStorage.getInstance().addField(farmerId, field);
                        close();
                    }
                }
            };
            String caption = getString(R.string.caption_field_name);
            new ChangeValueDialog(fieldView.getContext(), onNameEntered, caption).show(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is confirmed through DIALOG_FINISH instead of closing at once.
        showDialog(DIALOG_FINISH);
    }

    /**
     * Builds a non-cancelable alert whose Yes button runs the case's listener; onNoClick stays
     * null, so No only dismisses, and the wasteland result has Yes alone.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Resources resources = getResources();
        String message = null;
        DialogInterface.OnClickListener onYesClick = null;
        DialogInterface.OnClickListener onNoClick = null;
        boolean showNoButton = true;
        switch (id) {
            case DIALOG_RESET:
                message = resources.getString(R.string.message_sure_to_reset_field);
                onYesClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A reset returns auto mode to NotStarted and ends averaging, then drops
                        // all points and the last one added.
                        state = State.NotStarted;
                        averageMode = false;
                        lastAddedPoint = null;
                        manageMenuState();
                        newFieldView.clearPoints();
                    }
                };
                break;
            case DIALOG_FINISH:
                message = resources.getString(R.string.message_sure_to_finish_drawing);
                onYesClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        close();
                    }
                };
                break;
            case DIALOG_WASTELAND:
                // label_wasteland is a format string that receives the stored wasteland acreage.
                message = String.format(getString(R.string.label_wasteland), wastelandAcreage);
                showNoButton = false;
                onYesClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        close();
                    }
                };
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_yes, onYesClick);
        if (showNoButton) {
            builder.setNegativeButton(R.string.button_no, onNoClick);
        }

        AlertDialog alert = builder.create();

        return alert;
    }

    @Override
    public void menuItemSelectedEvent(CustomMenuItem selection, boolean longClick) {

        switch (selection.getId()) {
            case MENU_ACTION:
                if (collectGpsMode == Settings.CollectGpsMode.Manual) {
                    if (averageMode) {
                        // Ending averaging first calls addPoint(null, false) on the view, then the
                        // flag flips to false.
                        newFieldView.addPoint(null, false);
                    }
                    averageMode = !averageMode ? true : false;
                    manageMenuState();

                } else {
                    // Start and Resume both lead to Started; Pause leads to Suspended.
                    switch (state) {
                        case NotStarted:
                            state = State.Started;
                            break;
                        case Started:
                            state = State.Suspended;
                            break;
                        case Suspended:
                            state = State.Started;
                            break;
                    }
                    manageMenuState();
                }

                break;
            case MENU_MARGIN:
                ChangeMarginEvent event = new ChangeMarginEvent() {
                    @Override
                    public void invoke(double newMargin) {
                        margin = newMargin;
                        marginInRadius = GpsHelper.metersToDegrees(margin);
                    }
                };
                MarginDialog dialog = new MarginDialog(this, event);
                dialog.show(margin);
                break;

            case MENU_REMOVE:
                // A long click asks to clear every point through DIALOG_RESET; a short click
                // removes only the last point.
                if (longClick) {
                    showDialog(DIALOG_RESET);
                } else {
                    newFieldView.removeLastPoint();
                }
                break;

            case MENU_SAVE:
                saveField();
                break;
        }
    }
}
