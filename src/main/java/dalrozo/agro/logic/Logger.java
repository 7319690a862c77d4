/*
 * Static helpers that write to the Android log under the tag Agro: e builds a one-line summary of
 * an exception, and i passes a message through unchanged.
 */
package dalrozo.agro.logic;

import android.util.Log;

public class Logger {
    public static void e(Exception ex) {
        e(ex, null);
    }

    public static void e(Exception ex, String msg) {
        String trace ="";
        StackTraceElement[] traces = ex.getStackTrace();
        // Keeps the top frame plus frames up to and including the first dalrozo.agro frame,
        // then stops.
        for (int i = 0; i < traces.length; i++) {
            String className = traces[i].getClassName();
            if (i == 0 || className.contains("dalrozo.agro")) {
                trace += String.format("[%s: %s] ", traces[i].getClassName(), traces[i].getMethodName());
            }

            if (className.contains("dalrozo.agro")){
                break;
            }
        }

        // Parts are joined in this order: the kept frames, then the caller's note in parentheses,
        // then the exception's own message after ">>".
        if (msg != null) {
            trace += String.format("(%s) ", msg);
        }

        if (ex.getMessage() != null) {
            trace += String.format(">> %s", ex.getMessage());
        }
        
        Log.e("Agro", trace);
    }

    public static void i(String msg) {
        Log.i("Agro", msg);
    }
}
