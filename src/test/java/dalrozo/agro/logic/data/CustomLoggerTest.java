/*
 * Checks that two separately written batches of log lines are both read back, one line each, and
 * that the next readLogs(false) returns null.
 */
package dalrozo.agro.logic.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dalrozo.agro.AgroTestBase;

@RunWith(RobolectricTestRunner.class)
public class CustomLoggerTest extends AgroTestBase {

    @Test
    public void everyWrittenBatchIsReadBack() {
        CustomLogger logger = CustomLogger.getInstance().init(RuntimeEnvironment.getApplication());
        // Called before logging; exactly the two lines logged below are expected in the read.
        logger.getLogs(true);
        logger.Log(CustomLogger.Type.INF, CustomLoggerTest.class, "first");
        logger.writeLogs();
        logger.Log(CustomLogger.Type.ERR, CustomLoggerTest.class, "second");
        logger.writeLogs();

        String logs = logger.readLogs(true);
        // The log text is the assertion message, so a failure shows what was read.
        assertEquals(logs, 2, logs.split("\n").length);
        assertEquals(null, logger.readLogs(false));
    }
}
