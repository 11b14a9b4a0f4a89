/*
 * Covers the follow-up screen, the visitor detail screen and the follow-up row adapter. Setup
 * activates the install and loads two products and two actions into TempDataHandler, which
 * FollowUpActivity lists. storePick and TestSupport.storeScan seed earlier picks and scans, keyed
 * by visitor name and millisecond time strings. With these a test checks that one scan's picks
 * carry over to the next, and that saving writes pick rows, visitor fields and queued uploads.
 */
package com.brisabex.iScanBex18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.iScanBex18.activities.FollowUpActivity;
import com.brisabex.iScanBex18.activities.VisitorDetailActivity;
import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.db.model.Visitor;
import com.brisabex.iScanBex18.utilities.TempDataHandler;
import com.brisabex.iScanBex18.views.cells.FollowUpCellAdapter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J6 (follow-up picks) and J7 (the visitor's detail and remark). */
@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {

    /**
     * The two times are 500000 ms apart, so two scans of one visitor are told apart by time.
     */
    private static final long EARLIER = 1700000000000L;
    private static final long NOW = 1700000500000L;

    private Context app;

    @Before
    public void activatedWithProductsAndActions() throws Exception {
        app = TestSupport.activatedInstall();
        JSONParser parser = new JSONParser();
        TempDataHandler.getInstance().setExhibitorProducts((JSONArray) parser.parse(
                "[{\"id\":\"P1\",\"name\":\"Printer\"},{\"id\":\"P2\",\"name\":\"Scanner\"}]"));
        TempDataHandler.getInstance().setExhibitorActions((JSONArray) parser.parse(
                "[{\"id\":\"1\",\"name\":\"Send brochure\"},{\"id\":\"2\",\"name\":\"Call back\"}]"));
    }

    /**
     * Inserts one pick row. Time is stored as the millisecond string, the same form the queries
     * look it up by, and table chooses the products or actions store.
     */
    private void storePick(String table, String id, String name, long time) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("visitorName", "Ann");
        values.put("visitorEmail", "ann@example.com");
        values.put("time", String.valueOf(time));
        if ("products".equals(table)) {
            DbService.insertProduct(app, values);
        } else {
            DbService.insertAction(app, values);
        }
    }

    /**
     * Positions include the header rows. With two sections of two, the products sit at 1 and 2 and
     * the actions at 4 and 5.
     */
    private static CheckBox row(ListView list, int position) {
        return (CheckBox) list.getChildAt(position).findViewById(R.id.check);
    }

    @Test
    public void nextStoresThePicksOfThisScanAndOpensTheDetail() throws Exception {
        TestSupport.storeScan(app, "Ann", "ann@example.com", EARLIER, "true");
        storePick("products", "P2", "Scanner", EARLIER);
        TestSupport.storeScan(app, "Ann", "ann@example.com", NOW, "false");

        Intent intent = new Intent(app, FollowUpActivity.class)
                .putExtra("Name", "Ann").putExtra("Email", "ann@example.com")
                .putExtra("visitorId", "vAnn^ann@example.com").putExtra("timestamp", String.valueOf(NOW));
        FollowUpActivity activity = Robolectric.buildActivity(FollowUpActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.table);
        // Two sections of one header plus two rows each: 2 x (1 + 2) = 6, with the headers at
        // positions 0 and 3.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Product enquired:", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Actions to be taken:", ((TextView) list.getChildAt(3)).getText().toString());
        assertFalse(row(list, 1).isChecked());
        // The pick stored with the earlier scan is ticked on the new scan.
        assertTrue("the previous scan's pick", row(list, 2).isChecked());

        // Ticks the first product and the second action and leaves the carried pick ticked.
        row(list, 1).performClick();
        row(list, 5).performClick();
        activity.findViewById(R.id.nextBtn).performClick();

        // Next stores picks under the new scan's time: both products and only the ticked action.
        // The visitor row gets the product ids joined by carets and the action id, and the third
        // queued request is the actions upload.
        assertEquals(2, DbService.getProductTimeThisList(app, "Ann", String.valueOf(NOW)).size());
        assertEquals("Call back", DbService.getActionTimeThisList(app, "Ann", String.valueOf(NOW)).get(0).name);
        Visitor scan = DbService.getVisitorByNameAndTime(app, "Ann", String.valueOf(NOW));
        assertEquals("P1^P2", scan.products);
        assertEquals("2", scan.actions);
        JSONArray queued = TempDataHandler.getInstance().getUnpostList();
        assertEquals(3, queued.size());
        assertEquals("saveFavouriteActions", ((JSONObject) queued.get(2)).get("URL"));

        // The detail screen receives this scan's time as timestamp and the earlier scan's time as
        // time2.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisitorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(NOW), next.getStringExtra("timestamp"));
        assertEquals(String.valueOf(EARLIER), next.getStringExtra("time2"));
    }

    @Test
    public void detailShowsTheVisitorAndSavesAndUploadsTheRemark() throws Exception {
        TestSupport.storeScan(app, "Ann", "ann@example.com", NOW, "true");
        storePick("products", "P1", "Printer", NOW);
        storePick("actions", "2", "Call back", NOW);

        Intent intent = new Intent(app, VisitorDetailActivity.class)
                .putExtra("Name", "Ann").putExtra("Email", "ann@example.com")
                .putExtra("timestamp", String.valueOf(NOW)).putExtra("time2", String.valueOf(NOW));
        VisitorDetailActivity activity = Robolectric.buildActivity(VisitorDetailActivity.class, intent).setup().get();
        int[] ids = {R.id.name, R.id.visitor_email, R.id.visitor_company, R.id.visitor_country, R.id.jobText,
                R.id.tv_contact, R.id.tv_register_id, R.id.enquiryText, R.id.actionText};
        // Company, country, phone and register id come from what storeScan writes; the register id
        // is R followed by the scan time.
        String[] shown = {"Ann", "ann@example.com", "ACME", "SG", "Buyer", "+6512345678", "R" + NOW, "Printer", "Call back"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
        }

        ((EditText) activity.findViewById(R.id.remarkField)).setText("call back on Monday");
        // Saving stores the remark and resets Send to false, so the changed scan is picked up for
        // upload again.
        activity.findViewById(R.id.saveBtn).performClick();
        Visitor scan = DbService.getVisitorByNameAndTime(app, "Ann", String.valueOf(NOW));
        assertEquals("call back on Monday", scan.remark);
        assertEquals("a changed remark is unsent again", "false", scan.Send);
        assertEquals("Success", TestSupport.latestDialogTitle());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog uploads in the background. waitFor polls until the stored
        // row's Send turns true, and the screen then finishes.
        TestSupport.waitFor(() -> "true".equals(DbService.getVisitorByNameAndTime(app, "Ann", String.valueOf(NOW)).Send));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void earlierPicksAreTickedUntilUnticked() throws Exception {
        JSONArray products = TempDataHandler.getInstance().getExhibitorProducts();
        // The third argument names the item to pre-tick, here the second product.
        FollowUpCellAdapter adapter = new FollowUpCellAdapter(app, products, "Scanner");
        FrameLayout parent = new FrameLayout(app);
        View printer = adapter.getView(0, null, parent);
        View scanner = adapter.getView(1, null, parent);
        CheckBox scannerBox = scanner.findViewById(R.id.check);
        assertFalse(((CheckBox) printer.findViewById(R.id.check)).isChecked());
        assertTrue(scannerBox.isChecked());

        // Unticking must reach the adapter's check list, so rebinding the same view keeps the box
        // clear.
        scannerBox.setChecked(false);
        assertEquals(false, adapter.getCheckList().get(1));
        assertFalse(((CheckBox) adapter.getView(1, scanner, parent).findViewById(R.id.check)).isChecked());

        // the same when the printer's row view is reused for the scanner
        adapter = new FollowUpCellAdapter(app, products, "Scanner");
        // A view first made for row 0 and bound to row 1 must still show and record row 1's own
        // state.
        View reused = adapter.getView(1, adapter.getView(0, null, parent), parent);
        ((CheckBox) reused.findViewById(R.id.check)).setChecked(false);
        assertFalse(((CheckBox) adapter.getView(1, reused, parent).findViewById(R.id.check)).isChecked());
    }
}
