/*
 * Checks that drawing the temp screen's view, after login and startStandIns(0), starts a fetch
 * that saves p1.gif in the app's files directory.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;

@RunWith(RobolectricTestRunner.class)
public class TempActivityTest extends AgroTestBase {

    @Test
    public void drawingFetchesTheImagePackFromTheMapServer() throws Exception {
        login(LOGIN, PASSWORD);
        startStandIns(0);
        TempActivity screen = Robolectric.buildActivity(TempActivity.class).setup().get();
        File image = new File(screen.getFilesDir(), "p1.gif");
        // The image is absent before drawing, so its later appearance can only come from the draw.
        assertTrue(!image.exists());

        // the download runs off the UI thread; a later drawing shows the image
        screen.findViewById(R.id.tempView).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        waitFor(image::exists);
    }
}
