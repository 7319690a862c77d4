/*
 * Drives a seeder's servomotor over HTTP: positions are sent to and read from a pos.php page at
 * the configured seeder address with Basic authorization, each request on its own thread. In
 * calibrate mode callers work with raw positions; otherwise they work with open percentages mapped
 * linearly between stored minimum and maximum positions. Read results reach the caller as Handler
 * messages whose what is the caller's action code, arg1 the position and arg2 the percent. In
 * simulate mode no requests are made, and each set or get only sleeps one second on the caller's
 * thread.
 */
package dalrozo.agro.logic.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Base64;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.SeederException;
import dalrozo.agro.logic.SeederException.ErrorType;
import dalrozo.agro.logic.data.Settings;

public class SeederDriver {
	protected Handler handler;
	protected String COMMAND_GET_VALUE = "Command_GetValue";
	protected String seederSetUrl, seederGetUrl, authorizationStr;
	/**
	 * Static and replaced on every request, so it refers only to the most recently started request
	 * thread of any instance.
	 */
	protected static Thread setThread;
	/**
	 * position and percent are also written by the read thread in getValue.
	 */
	protected int position, maxPosition, minPosition, percent;
	protected boolean calibrateMode;
	protected boolean fakeMode;

	public SeederDriver(Handler han, boolean calibrate) {
		final Settings set = Settings.getInstance();
		calibrateMode = calibrate;
		fakeMode = set.getSimulateServomotor();
		handler = han;
		
		// Bounds are loaded only outside calibrate mode; in calibrate mode they stay 0.
		if( !calibrate )
		{
			minPosition = set.getSeederPositionMin();
			maxPosition = set.getSeederPositionMax();
			if ( fakeMode )
				position = minPosition;
			else
				percent = -1; // nothing sent yet, so the first percent is sent even if 0
		}

		seederSetUrl = String.format("http://%s/pos.php?pos=",
				set.getSeederIp());
		seederGetUrl = String.format("http://%s/pos.php",
				set.getSeederIp());

		final String credentials = String.format("%s:%s", "admin", "PASSWORD_PLACEHOLDER");
		// NO_WRAP keeps the Base64 text free of line breaks, which would otherwise end up inside
		// the header value.
		authorizationStr = "Basic "
				+ Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
	}

	protected void onHandleIntent(Intent intent) {
		// A missing extra gives position 0.
		position = intent.getIntExtra(COMMAND_GET_VALUE, 0);
	}

	public void setPosition(int position) throws SeederException,
			ParseException, IOException {
		if (!calibrateMode)
			throw new SeederException(
					ErrorType.BadMode,
					"setPosition alloved only in calibrateMode!");
		this.position = position;
		// Negative positions are clamped to 0; there is no upper bound here.
		if( this.position < 0 )
			this.position = 0;
		setValue();
	}

	public void setOpenPercent(final int percent) throws SeederException,
	ParseException, IOException {
		setOpenPercent(percent, false );
	}
	
	public void setOpenPercent(final int percent, boolean forceSet) throws SeederException,
			ParseException, IOException {
		if (calibrateMode)
			throw new SeederException(ErrorType.BadMode,
					"setPosition should be used in calibrateMode!");
		if (!isCalibrated())
			throw new SeederException(ErrorType.Uncalibrated,
							"Seeder seems to be uncalibrated!");
		if (percent < 0 || percent > 100) 
			throw new SeederException(ErrorType.BadPercent,
						"Percent out of range!");
		
		// An unchanged percent is skipped unless forced, so no repeat request is sent.
		if (percent != this.percent || forceSet ) {
			this.percent = percent;
			// Integer math: with min 100, max 500 and 25 percent, 100 + 400 * 25 / 100 = 200.
			this.position = minPosition + ((maxPosition - minPosition) * percent / 100);

			// Takes effect only when maxPosition is below minPosition: min 500, max 100 and 25
			// percent give 400, which is clamped to 100.
			if (this.position > maxPosition)
				this.position = maxPosition;
			if (this.position < minPosition)
				this.position = minPosition;
			setValue();
		}
	}

	public void getPosition(final int actionCode) throws SeederException,
			ParseException, IOException {
		if (!calibrateMode)
			throw new SeederException(
					ErrorType.BadMode,
					"setPosition alloved only in calibrateMode!");

		getValue(actionCode);
	}

	public void getOpenPercent(final int actionCode) throws SeederException,
			ParseException, IOException {
		if (calibrateMode)
			throw new SeederException(
					ErrorType.BadMode,
					"setPosition should be used in calibrateMode!");

		if (!isCalibrated())
			throw new SeederException(ErrorType.Uncalibrated,
					"Seeder seems to be uncalibrated!");

		getValue(actionCode);
	}

	/**
	 * Only the stored maximum is checked; a maximum of 0 or less counts as uncalibrated.
	 */
	public boolean isCalibrated() {
		return maxPosition > 0;
	}

	protected void setValue() throws SeederException,
			ParseException, IOException {
		// Simulate mode sends nothing and only waits one second on the calling thread.
		if ( fakeMode )
		{
		
			try {
				Thread.sleep( 1000 );
			} catch (InterruptedException e) {
				Logger.e(e);
			}
		}
		else
		{
			Logger.i("SET Seeder position: " + position );
			
			// The request runs on its own thread so the caller is not blocked; failures are only
			// logged, never returned to the caller.
			// The position is taken now, so a read that clears it meanwhile does not change the
			// value sent.
			final String url = seederSetUrl + String.valueOf(position);
			setThread = new Thread() {
				@Override
				public void run() {
					try {
						EntityUtils.consume(executeClient(url));
					} catch (SeederException e) {
						Logger.e(e);
					} catch (IOException e) {
						Logger.e(e);
					}
				}
			};
	
			setThread.start();
		}
	}

	protected HttpEntity executeClient(final String urlStr) throws SeederException {
		try {
			final HttpClient client = new DefaultHttpClient();
			// Both connecting and reading time out after 10 seconds.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
			final HttpGet httpGet = new HttpGet(urlStr);
			httpGet.setHeader("Authorization", authorizationStr);
			HttpResponse responseGet = client.execute(httpGet);
			return responseGet.getEntity();
		} catch (Exception e) {
			Logger.e(e);
			throw new SeederException(ErrorType.ConnectionProblem,
					"Seeder connection problem!");
		}
	}

	protected void getValue(final int actionCode) throws SeederException,
			ParseException, IOException {
		if (fakeMode) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Logger.e(e);
			}

			// Replies on the calling thread, after the sleep, with the stored position and
			// percent, so it echoes the last value set.
			handler.sendMessage(handler.obtainMessage(actionCode,
					position, percent));
		} else {
			setThread = new Thread() {
				@Override
				public void run() {
					try {
						// Cleared first, so a read that fails before parsing leaves both at 0.
						position = 0;
						percent = 0;
						HttpEntity resEntityGet = executeClient(seederGetUrl);
						String response = EntityUtils.toString(resEntityGet);
						if (response != null) {
							// The device reply is expected to contain the position as digits
							// inside a set_val tag; a reply without it is a failure.
							Pattern p = Pattern
									.compile("<set_val>(\\d+?)</set_val>");
							Matcher m = p.matcher(response);
							if (!m.find())
								throw new IOException("No position in the seeder reply");
							position = Integer
									.parseInt(m.group(1).toString());
							if (!calibrateMode) {
								// Inverse of setOpenPercent: position 200 with min 100 and max 500
								// gives 100 * 100 / 400 = 25. A result outside 0 to 100 means the
								// stored range no longer fits the device.
								percent = 100 * (position - minPosition)
										/ (maxPosition - minPosition);
								if (percent < 0 || percent > 100)
									throw new SeederException(
											ErrorType.BadPercent,
											"Seeder had to be calibrated again!");
							}

							if (handler != null)
								handler.sendMessage(handler.obtainMessage(
										actionCode, position, percent));

							Logger.i("GET Seeder position: " + position );
						}
						// Skips the failure message below; a null body also returns here with no
						// message sent.
						return;
					} catch (SeederException e) {
						Logger.e(e);
					} catch (ParseException e) {
						Logger.e(e);
					} catch (IOException e) {
						Logger.e(e);
					}
					// Failure: notify with an empty message
					handler.sendMessage(handler.obtainMessage(0, 0, 0));
				}
			};
			setThread.start();
		}
	}
}
