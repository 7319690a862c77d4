/*
 * Checks the list screens and the adapter that fills them. On the farmers list, a long press opens
 * a details dialog with address, telephone and info, and a click opens that farmer's fields with
 * their size summary. The first test starts from a synchronized main menu. The second builds the
 * adapter directly over two items, to show that a reused row view takes its image visibility from
 * the item it is bound to next.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.ListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest extends AgroTestBase {

    @Test
    public void farmersShowDetailsOnLongPressAndTheirFieldsOnClick() throws Exception {
        Activity farmers = open(synchronizedMain(), string(R.string.caption_drafts));
        assertEquals(string(R.string.caption_farmers), farmers.getTitle());

        // The dialog read next is the latest one Robolectric recorded, so it must be the one this
        // long press opened.
        row(farmers, "Anna Nowak").performLongClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Lesna 7, Poznan", ((TextView) details.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals("600300400", ((TextView) details.findViewById(R.id.txtTelephone)).getText().toString());
        assertEquals("Maize", ((TextView) details.findViewById(R.id.txtInfo)).getText().toString());

        Activity fields = open(farmers, "Jan Kowalski");
        // The summary line combines acreage with two decimals, perimeter in whole meters and
        // wasteland acreage.
        assertEquals("37.70 ha, ambit 2468 m, wasteland 0.00 ha",
                ((TextView) row(fields, "Big field").findViewById(R.id.tvDetails)).getText().toString());
        row(fields, "Meadow");
    }

    /**
     * Both items have the same text and do nothing on click, so the image id is the only
     * difference between them.
     */
    private static AListItem item(final int imageId) {
        return new AListItem() {
            public void click(Context context) {
            }

            public String getText(Context context) {
                return "Item";
            }

            public int getImageId() {
                return imageId;
            }
        };
    }

    @Test
    public void aRecycledRowShowsTheImageOfItsNewItem() {
        Context context = RuntimeEnvironment.getApplication();
        // Item -1 is expected to hide the image, and item m1_maps to show it.
        ListAdapter adapter = new ListAdapter(context, R.id.lvMain, Arrays.asList(item(-1), item(R.drawable.m1_maps)));
        View row = adapter.getView(0, null, new ListView(context));
        assertEquals(View.GONE, row.findViewById(R.id.imageView).getVisibility());
        // Passing the row built for position 0 as the convert view makes the adapter reuse it.
        // This proves that visibility is set again for the new item, not only when the row is
        // first created.
        assertEquals(View.VISIBLE, adapter.getView(1, row, new ListView(context)).findViewById(R.id.imageView).getVisibility());
    }
}
