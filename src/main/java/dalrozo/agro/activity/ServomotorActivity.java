/*
 * Lets the user set a seeder's opening percentage by hand through SeederDriver. Pressing Start
 * asks the driver for the current percent with the Init code; the reply comes back to a Handler
 * that shows the value and enables the buttons, or, with the Error code, reports a problem and
 * disables them. While an increase or decrease button is held, a 250 ms timer steps the percent by
 * one within 0 to 100, and releasing the button sends the result to the driver. When a mixture has
 * been chosen through ListActivity and Params.MixtureId, the display shows kilograms per hectare
 * for that percent instead of the percent.
 */
package dalrozo.agro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import dalrozo.agro.R;
import dalrozo.agro.dao.Mixture;
import dalrozo.agro.logic.FertilizationHelper;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.SeederException;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.logic.service.SeederDriver;

public class ServomotorActivity extends ABaseActivity {

    /**
     * Codes sent to the driver and returned as msg.what; get maps any unknown code to Init.
     */
    public enum ActionCode {
        Error(0),
        Init(1);

        public int Code;

        ActionCode(int code) {
            Code = code;
        }

        public static ActionCode get(int code) {
            for (ActionCode ac : ActionCode.values()) {
                if (code == ac.Code) {
                    return ac;
                }
            }
            return Init;
        }
    }

    protected SeederDriver seederDriver;
    protected int value = 0;
    protected int seederPercent = 0;
    protected Timer timer;
    protected Mixture mixture = null;
    /**
     * Reads the code from msg.what and the open percent from msg.arg2, then posts the UI update to
     * this handler's own queue.
     */
    protected Handler getSeederValueHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final ActionCode code = ActionCode.get(msg.what);
            final int percent = msg.arg2;
            post(new Runnable() {
                @Override
                public void run() {
                    switch (code) {
                        case Error:
                            connectionProblem();
                            setEnabled(false);
                            break;
                        case Init:
                            seederPercent = percent;
                            setSeederPositionText();
                            setEnabled(true);
                            break;
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_servomotor);
        keepOrientation();
        // Buttons stay disabled until the driver reports a percent through the handler.
        setEnabled(false);

        seederDriver = new SeederDriver(getSeederValueHandler, false);

        ((Button) findViewById(R.id.btnChooseFertilizer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServomotorActivity.this, ListActivity.class);
                // Params is set to mixture selection before ListActivity opens; the chosen
                // MixtureId is read back in onResume.
                Params.get().Mode = Params.FieldViewMode.ChooseMixture;
                intent.putExtra("KEY_MODE", ListActivity.ListType.SelectMixture);
                ServomotorActivity.this.startActivity(intent);
            }
        });

        ((Button) findViewById(R.id.btnStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    seederDriver.getOpenPercent(ActionCode.Init.Code);
                } catch (SeederException ex) {
                    connectionProblem(ex.getErrorType());
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        });

        ((Button) findViewById(R.id.btnIncreasePosition)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Holding sets the step direction the timer applies; returning false lets the
                // button keep its normal press handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        value = 1;
                        break;
                    // The seeder receives a value only on release or cancel, not on every timer
                    // step.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        value = 0;
                        sendValueToSeeder();
                        break;
                }
                return false;
            }
        });

        ((Button) findViewById(R.id.btnDecreasePosition)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        value = -1;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        value = 0;
                        sendValueToSeeder();
                        break;
                }
                return false;
            }
        });

        initTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no more steps run after the activity is destroyed.
        timer.cancel();
    }

    /**
     * Runs every 250 ms after a 250 ms delay, on the UI thread. The check stops at 100 going up
     * and at 0 going down, so the percent stays in 0 to 100; holding increase for one second from
     * 40 gives 44.
     */
    protected void initTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (((value > 0 && seederPercent < 100) || (value < 0 && seederPercent > 0))) {
                            seederPercent += value;
                            setSeederPositionText();
                        }
                    }
                });
            }
        }, 250, 250);
    }

    /**
     * Driver errors go to connectionProblem with their type; any other exception is only logged.
     */
    protected void sendValueToSeeder() {
        try {
            seederDriver.setOpenPercent(seederPercent);
            setSeederPositionText();
        } catch (SeederException ex) {
            connectionProblem(ex.getErrorType());
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    protected void connectionProblem() {
        connectionProblem(SeederException.ErrorType.ConnectionProblem);
    }

    /**
     * BadPercent and Uncalibrated clear the stored calibration to 0, 0 and close the activity;
     * every other type only shows a toast.
     */
    protected void connectionProblem(SeederException.ErrorType type) {
        if (type == SeederException.ErrorType.BadPercent || type == SeederException.ErrorType.Uncalibrated) {
            Settings.getInstance().setSeederCalibration(0, 0);
            finish();
            Toast.makeText(this, getString(R.string.message_seeder_calibration_problem), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.message_seeder_connection_problem), Toast.LENGTH_LONG).show();
        }
    }

    protected void setEnabled(boolean value) {
        ((Button) findViewById(R.id.btnIncreasePosition)).setEnabled(value);
        ((Button) findViewById(R.id.btnDecreasePosition)).setEnabled(value);
        ((Button) findViewById(R.id.btnChooseFertilizer)).setEnabled(value);
    }

    /**
     * With no mixture the text is the percent, such as "40 %"; with one it is the fertilizer
     * weight for that percent in kg/ha with two decimals.
     */
    protected void setSeederPositionText() {
        String text = String.format("%d %%", seederPercent);
        if (mixture != null) {
            double weight = FertilizationHelper.getFertilizerWeightForOpenPercent(mixture, seederPercent);
            text = String.format("%.2f kg/ha", weight);
        }
        ((TextView) findViewById(R.id.tvSeederPosition)).setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String mixtureName;

        long mixtureId = Params.get().MixtureId;
        // A MixtureId above zero means a mixture was chosen; otherwise the percent is shown with a
        // no-fertilizer label.
        if (mixtureId > 0) {
            mixture = DataStorage.getInstance().getMixture(mixtureId);
            mixtureName = mixture.getText(this);
        } else {
            mixture = null;
            mixtureName = getResources().getString(R.string.label_no_choosen_fertilizer);
        }
        setSeederPositionText();
        ((TextView) findViewById(R.id.tvChoosenFertilizer)).setText(mixtureName);
    }
}
