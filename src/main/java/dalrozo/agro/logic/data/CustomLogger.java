/*
 * Keeps an in-memory, timestamped log buffer behind a lazily created singleton, and can persist it
 * to a private app file and read it back. Log appends lines, getLogs returns the buffer and may
 * clear it, writeLogs appends the buffer to the file and empties it, and readLogs joins everything
 * written so far. All buffer and file access goes through one lock object. init must supply a
 * Context before the file methods run, because they open files through it.
 */
package dalrozo.agro.logic.data;

import android.content.Context;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import dalrozo.agro.logic.Logger;

public class CustomLogger {
    public enum Type {
        ERR, WAR, INF
    };

    protected static final String FILE_PATH = "log.txt";
    private Context context;
    Handler handler;
    private StringBuilder logs = new StringBuilder();
    
    private Object locker = new Object();

    private static CustomLogger logger;

    private CustomLogger() {
    };

    /**
     * Created on the first call and returned to every later caller.
     */
    public static CustomLogger getInstance() {
        if (logger == null) {
            logger = new CustomLogger();
        }
        return logger;
    }

    public CustomLogger init(Context context) {
        this.context = context;
        return this;
    }

    public void Log(Type type, Class classObj, String message) {
        Log(type, classObj, message, null);
    }

    /**
     * Appends one line to the buffer: time, type, class, message and the exception when given.
     */
    public void Log(Type type, Class classObj, String message, Exception ex) {
        synchronized (locker) {
            // %tF and %<tT format the same Date as yyyy-MM-dd and then HH:mm:ss, followed by the
            // type, the simple class name and the message.
            logs.append(String.format("%tF %<tT %s %s: %s", new Date(), type, classObj.getSimpleName(), message));
            if (ex != null) {
                logs.append(" >> ").append(ex);
            }
            logs.append('\n');
        }
    }

    public String getLogs() {
        return getLogs(false);
    }

    public String getLogs(boolean clear) {
        // Reading and clearing happen under the same lock as Log, so no line appended in between
        // is lost.
        synchronized (locker) {
            String logs = this.logs.toString();

            if (clear) {
                this.logs = new StringBuilder();
            }
            return logs;
        }
    }

    public String readLogs(boolean reset) {
        FileInputStream fis = null;
        ObjectInputStream in = null;
        // Stays null if opening or reading fails, so callers get null rather than an empty string;
        // an existing empty file gives an empty string.
        String result = null;
        try {
            synchronized (locker) {
                fis = context.openFileInput(FILE_PATH);
                // Each writeLogs call appended its own stream, so they are read one after another.
                result = "";
                while (fis.available() > 0) {
                    in = new ObjectInputStream(fis);
                    result += in.readUTF();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fis != null) {
                    fis.close();
                }

                // The file is deleted whenever reset is true, even after a failed read, and only
                // once the streams are closed.
                if (reset) {
                    synchronized (locker) {
                        context.deleteFile(FILE_PATH);    
                    }
                }
            } catch (IOException e) {
                Logger.e(e);
            }
        }
        return result;
    }

    protected void writeLogs() {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            synchronized (locker) {
                // Append mode adds a new stream header on each write; readLogs reads each stream.
                fos = context.openFileOutput(FILE_PATH, Context.MODE_APPEND);
                out = new ObjectOutputStream(fos);                
                out.writeUTF(logs.toString());
                out.flush();
                // The buffer is emptied only after the write and flush have succeeded; if either
                // throws, the lines stay in memory for the next attempt.
                this.logs = new StringBuilder();
            }
        } catch (IOException e) {
            Logger.e(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.e(e);
            }
        }
    }
}
