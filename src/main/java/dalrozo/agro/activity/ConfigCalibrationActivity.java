/*
 * Calibrates a seeder's position range: the user reads the current position, moves it up or down,
 * records positions as minimum and maximum, and saves the pair to Settings. SeederDriver reports
 * back through getSeederValueHandler, with an ActionCode in msg.what and a position in arg1. The
 * handler updates the shared State and the labels. The set and move buttons stay disabled until
 * Start Calibration gets an Init reply. While a move button is held, a 250 ms timer steps the
 * local position, and releasing it sends that position to the seeder.
 */
package dalrozo.agro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import dalrozo.agro.R;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.SeederException;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.logic.service.SeederDriver;

public class ConfigCalibrationActivity extends ABaseActivity {

	/**
	 * Step the timer applies on each tick: 1 while increase is held, -1 while decrease is held, 0
	 * when idle.
	 */
	protected int value;
	protected Timer timer;
	protected SeederDriver seederDriver;
	protected State state = new State();
	/**
	 * Set while a min or max read is outstanding and cleared by the matching reply; while set,
	 * onSaveInstanceState stores nothing.
	 */
	protected boolean waitingForGetPosition = false;
	
	protected static final String KEY_STATE = "state";	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.dialog_config_calibration);
		
		// Controls start disabled until the seeder answers an Init request.
		setEnabled(false);
		
		seederDriver = new SeederDriver(getSeederValueHandler, true);

		// Min and max start from the stored calibration; the current position stays 0 until the
		// seeder replies.
		state = new State();
		state.SeederPositionMin = Settings.getInstance().getSeederPositionMin();
		state.SeederPositionMax = Settings.getInstance().getSeederPositionMax();

		setSeederPositionMin(state.SeederPositionMin);
		setSeederPositionMax(state.SeederPositionMax);

		Button button = (Button)findViewById(R.id.btnSetAsMin);
		button.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The PositionMin reply stores the returned position as the minimum and clears the
				// waiting flag.
				waitingForGetPosition = true;
				getValueFromSeeder(ActionCode.PositionMin.Code);				
			}
		});
		
		button = (Button)findViewById(R.id.btnSetAsMax);
		button.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				waitingForGetPosition = true;
				getValueFromSeeder(ActionCode.PositionMax.Code);				
			}
		});
		
		button = (Button)findViewById(R.id.btnStartCalibration);
		button.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				try {
					// The Init reply sets the current position and enables the controls; any
					// failure shows the connection message.
					seederDriver.getPosition(ActionCode.Init.Code);
				} catch (Exception ex) {
					connectionProblemMessage();
				}
			}
		});
		
		button = (Button)findViewById(R.id.btnIncreasePosition);
		button.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View view, MotionEvent event) {

				int action = event.getAction();				

				 switch (action){
		             case MotionEvent.ACTION_DOWN: {
		                 // Only the direction is set here; the timer does the stepping.
		                 value = 1;
		                 break;
		             }
		             // Releasing or cancelling the touch stops moving and sends the position.
		             case MotionEvent.ACTION_UP:
	               	 case MotionEvent.ACTION_CANCEL: {                	 
	                    value = 0;
		            	sendValueToSeeder();
		            	break;
	                 }
		         }
				// Returning false leaves the event to the button's own handling as well.
				return false;
			}
		});
		
		button = (Button)findViewById(R.id.btnDecreasePosition);
		button.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();				
				 switch (action) {
		             case MotionEvent.ACTION_DOWN: {  
		                 
		                 // Decreasing stops at 0, because the timer clamps the position.
		                 value = -1;
		                 break;
		             }
		             case MotionEvent.ACTION_UP:
	               	 case MotionEvent.ACTION_CANCEL: {
	                    value = 0;
		            	sendValueToSeeder();
		            	break;
	                 }
		         }
				return false;
			}
		});
		
		initTimer();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		// A missing entry keeps the state built in onCreate; a restored one is shown.
		State restored = (State)savedInstanceState.get(KEY_STATE);
		if (restored != null) {
			state = restored;
			setSeederPositionMin(state.SeederPositionMin);
			setSeederPositionMax(state.SeederPositionMax);
			setSeederPositionText();
		}
	} 
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// With a read pending neither State nor calibration is saved, so a recreated activity
		// keeps the values loaded from Settings in onCreate.
		if (waitingForGetPosition) {
			Toast.makeText(this, R.string.message_seeder_waiting_for_get, Toast.LENGTH_LONG).show();
		} else {						
			try {
				outState.putSerializable(KEY_STATE, state);			
				// Each state save also writes the calibration to Settings, or swaps a reversed
				// pair and warns.
				saveSeederConfiguration();
			} catch (Exception ex) {
				Logger.e(ex);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		saveSeederConfiguration();
		super.onBackPressed();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further posts to this activity.
		timer.cancel();
	}
	
	protected void initTimer() {
		
		timer = new Timer();
		// The task runs on the timer's thread every 250 ms after a 250 ms delay and posts the
		// update to the UI thread. Holding increase for one second from position 10 gives about
		// 14, and decreasing from 1 stops at 0.
		timer.schedule(new TimerTask() {
			  public void run() {
				  runOnUiThread(new Runnable() {
					  						
						public void run() {
							if (value != 0) {							
								state.SeederPosition += value;
								if (state.SeederPosition < 0) {
									state.SeederPosition = 0;
								}
								setSeederPositionText();
							}			
						}
					});
			    }
			}, 250, 250);
	}
	
	/**
	 * Sends the locally stepped position; a connection problem shows the toast, and other failures
	 * are only logged.
	 */
	protected void sendValueToSeeder() {
		try {
			seederDriver.setPosition(state.SeederPosition);
			setSeederPositionText();
		} catch (SeederException ex) {
			if (ex.getErrorType() == SeederException.ErrorType.ConnectionProblem) {
				connectionProblemMessage();
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * The reply arrives in getSeederValueHandler carrying the same action code, which selects the
	 * branch that handles it.
	 */
	protected void getValueFromSeeder(int actionCode) {
		try {
			seederDriver.getPosition(actionCode);
		} catch (SeederException ex) {
			if (ex.getErrorType() == SeederException.ErrorType.ConnectionProblem) {
				connectionProblemMessage();
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}
	
	protected void connectionProblemMessage() {
		Toast.makeText(this, 
				getString(R.string.message_seeder_connection_problem), 
				Toast.LENGTH_LONG).show();
	}
	
    protected Handler getSeederValueHandler = new Handler() {

    	@Override
        public void handleMessage(Message msg) {
    		
			// ActionCode.get maps an unknown what value to Init, so such a reply is handled as an
			// Init reply.
			final ActionCode code = ActionCode.get(msg.what);
			final int position = msg.arg1;
    		
    		// It is because we want to modify UI part.
    		post(new Runnable() {
				public void run() {
					
			        switch (code) {
				    	// Error disables the set and move buttons until a later Init reply enables
				    	// them.
				    	case Error:        	
				    		connectionProblemMessage();
				    		setEnabled(false);
				    		break;
				    	case Init:    	
				    		state.SeederPosition = position; 

				    		setSeederPositionText();
				    		setEnabled(true);
				    		break;	
				    	// The read position becomes both the current position and the minimum.
				    	case PositionMin:
				    		state.SeederPosition = position;
				    		
				    		setSeederPositionText();
				    		setSeederPositionMin(position);
				    		
				    		waitingForGetPosition = false;
				    		break;
				    	case PositionMax:
				    		state.SeederPosition = position; 
				    		
				    		setSeederPositionText();
				    		setSeederPositionMax(position);
				    		
				    		waitingForGetPosition = false;
				    		break;				    		
				    	// Running replies only refresh the shown position.
				    	case Running:	
				    		state.SeederPosition = position; 
				    		
				    		setSeederPositionText();
				    		break;
			        }
				}
    		});
        }
    };
	
    protected void setSeederPositionText() {
    	((TextView)findViewById(R.id.tvSeederPosition)).setText(String.valueOf(state.SeederPosition));
    }
    
    protected void setSeederPositionMin(int seederPosition) {
    	state.SeederPositionMin = seederPosition;
    	((TextView)findViewById(R.id.tvSeederPositionMin)).setText(String.valueOf(state.SeederPositionMin));
    }
    
    protected void setSeederPositionMax(int seederPosition) {
    	state.SeederPositionMax = seederPosition;
    	((TextView)findViewById(R.id.tvSeederPositionMax)).setText(String.valueOf(state.SeederPositionMax));
    }
    
    /**
     * Start Calibration is not in this list, so it stays usable to request Init again.
     */
    protected void setEnabled(boolean value) {
		((Button)findViewById(R.id.btnSetAsMax)).setEnabled(value);
		((Button)findViewById(R.id.btnSetAsMin)).setEnabled(value);
		((Button)findViewById(R.id.btnIncreasePosition)).setEnabled(value);
		((Button)findViewById(R.id.btnDecreasePosition)).setEnabled(value);
    }
    
	protected void saveSeederConfiguration() {
		// A minimum not below the maximum is not saved; the values are swapped and the user is warned.
		if (state.SeederPositionMin >= state.SeederPositionMax) {
			// For example, min 120 and max 80 become min 80 and max 120 in State, while Settings
			// keeps its old pair until a later save.
			int x = state.SeederPositionMin;
			state.SeederPositionMin = state.SeederPositionMax;
			state.SeederPositionMax = x;			
			
			Toast.makeText(this, getString(R.string.message_seeder_bad_calibration), Toast.LENGTH_LONG).show();
		} else {
			Settings.getInstance().setSeederCalibration(state.SeederPositionMin, state.SeederPositionMax);
		}
	}
	
	public enum ActionCode {
		
		Error(0),
		Init (1),
		Running (2),
		PositionMin(3),
		PositionMax(4);
		
		public int Code;
		
		ActionCode(int code) {
			Code = code;
		}
		
		/**
		 * Linear search over all constants; a code with no match, such as 7, returns Init rather
		 * than null.
		 */
		static public ActionCode get(int code) {			
			
			for(ActionCode ac : ActionCode.values()) {
				if (code == ac.Code) {						
					return ac;
				}
			}		

			return Init;
		}
	}
	
	/**
	 * Serializable so it can be kept in the saved-instance Bundle; static, so it holds no
	 * reference to the activity.
	 */
	protected static class State implements Serializable {
		private static final long serialVersionUID = -3469726655217163622L;
		
		public State() {			
		}
		
		public int SeederPosition = 0;
		public int SeederPositionMin = 0;
		public int SeederPositionMax = 0;
		
	}
}
