/*
 * Starts crash reporting and the app database when the process starts, before the superclass
 * onCreate runs; reports are announced with a toast.
 */
package dalrozo.agro;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import dalrozo.agro.model.AgroDatabase;

@ReportsCrashes(
    customReportContent = {ReportField.ANDROID_VERSION,
            ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT },
		formKey = "",
		mailTo = "crash.reports@mail.example",
		mode = ReportingInteractionMode.TOAST,
 		resToastText = R.string.caption_application)

public class AgroApplication extends Application {
	@Override
	public void onCreate() {
	    // Crash reporting comes first, so a failure during database setup can still be reported.
	    ACRA.init(this);
	    AgroDatabase.init(getApplicationContext(), false);
	    super.onCreate();
	}
}
