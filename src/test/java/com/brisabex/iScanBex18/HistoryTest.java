/*
 * Exercises the history tab, with its visitor and product lists, and the product detail screen.
 * Setup stores a product list in preferences and restarts so TempDataHandler reloads it. It then
 * seeds three scans of two visitors and one product row, and opens the tab bar on the history tab.
 * Tests read rows of the shown ListView and drive them with taps, swipes and header buttons. The
 * last test checks HistoryCellAdapter directly.
 */
package com.brisabex.iScanBex18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisabex.iScanBex18.activities.FollowUpActivity;
import com.brisabex.iScanBex18.activities.ProductDetailActivity;
import com.brisabex.iScanBex18.activities.TabBarActivity;
import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.fragments.HistoryFragment;
import com.brisabex.iScanBex18.fragments.ProductDetailFragment;
import com.brisabex.iScanBex18.fragments.VisitorDetailFragment;
import com.brisabex.iScanBex18.utilities.TempDataHandler;
import com.brisabex.iScanBex18.views.cells.HistoryCellAdapter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** J8 (scanned history) and J9 (product detail). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The times are 100000 ms apart, so T2 is the later of the first visitor's two scans.
     */
    private static final long T1 = 1700000000000L;
    private static final long T2 = 1700000100000L;
    private static final long T3 = 1700000200000L;
    /**
     * The only stored product; its Booth, Contact and Website fields are what the detail screens
     * show.
     */
    private static final String PRODUCTS = "[{\"id\":\"PX-100\",\"Name\":\"Printer\",\"Company\":\"Print Co\","
            + "\"Booth\":\"B12\",\"Contact\":\"+6511112222\",\"Website\":\"www.print.example\"}]";

    private Context app;
    private TabBarActivity activity;
    private ListView table;

    @Before
    public void scannedVisitorsAndStoredProducts() throws Exception {
        app = TestSupport.activatedInstall();
        app.getSharedPreferences(app.getString(R.string.appPrefName), Context.MODE_PRIVATE).edit()
                .putString("brisabexProductList", PRODUCTS).commit();
        // The restart makes TempDataHandler read the product list just committed.
        TestSupport.restart();
        TestSupport.storeScan(app, "Ann", "ann@example.com", T1, "true");
        TestSupport.storeScan(app, "Ann", "ann@example.com", T2, "true");
        TestSupport.storeScan(app, "Bob", "bob@example.com", T3, "true");
        ContentValues product = new ContentValues();
        product.put("id", "PX-100");
        product.put("Name", "Printer");
        product.put("Company", "Print Co");
        product.put("timestamp", String.valueOf(T1));
        DbService.insertcorpitProductList(app, product);

        activity = TabBarTest.openTabBar(false);
        activity.selectTab("Scanned History");
        // Idling lets the tab switch and the list load finish before the table is read.
        shadowOf(Looper.getMainLooper()).idle();
        table = activity.findViewById(R.id.table);
    }

    private String text(int row, int id) {
        return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Presses at the centre of the row and moves horizontally by dx before release. A dx of 0
     * gives a tap, and -200 gives a leftward swipe that opens the row's buttons.
     */
    private void tapRow(int row, float dx) {
        View cell = table.getChildAt(row);
        TestSupport.touch(table, cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, dx);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void visitorListShowsLatestScanPerNameAndOpensTheVisitor() {
        // Three scans give two rows: one per visitor name, with the first row showing the later of
        // that visitor's times.
        assertEquals(2, table.getChildCount());
        assertEquals("Ann", text(0, R.id.how_to_use_txt));
        assertEquals("ACME", text(0, R.id.company_text));
        // The date is formatted in the default time zone with a 12-hour clock and an AM/PM marker.
        assertEquals("Latest scanned: " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").format(new Date(T2)),
                text(0, R.id.reset_profile_txt));
        assertEquals("Bob", text(1, R.id.how_to_use_txt));

        // A tap opens the visitor's detail fragment in the same tab; back pops it to the list
        // again.
        tapRow(0, 0);
        assertTrue(TabBarTest.shown(activity) instanceof VisitorDetailFragment);
        assertEquals("ann@example.com",
                ((TextView) TabBarTest.shown(activity).getView().findViewById(R.id.visitor_email)).getText().toString());
        activity.onBackPressed();
        assertTrue(TabBarTest.shown(activity) instanceof HistoryFragment);
    }

    @Test
    public void swipedRowOpenedEditsANewScanOfTheVisitor() {
        // A leftward swipe reveals the row's edit button.
        tapRow(0, -200);
        View edit = table.getChildAt(0).findViewById(R.id.btn_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();

        // Edit stores a new scan of the first visitor, which makes four rows, queues its
        // saveQRData upload and opens follow-up.
        assertEquals("4", DbService.getDateSendCount(app, "brisabexVisitorList", ""));
        assertEquals("saveQRData", ((JSONObject) TempDataHandler.getInstance().getUnpostList().get(0)).get("URL"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(FollowUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ann", next.getStringExtra("Name"));
    }

    @Test
    public void aRowSwipedAfterScrollingShowsItsEditButton() {
        // Adds more rows than fit on screen so the list can scroll.
        for (int i = 0; i < 20; i++) {
            TestSupport.storeScan(app, "V" + i, "v" + i + "@example.com", T3 + i, "true");
        }
        // Reloads the visitor list so the new scans appear.
        activity.findViewById(R.id.visitorBtn).performClick();
        table.setSelection(21);
        shadowOf(Looper.getMainLooper()).idle();
        // Child indexes count from the first visible row, so after scrolling the last child is a
        // different adapter position. The swipe must still reveal that row's own edit button.
        int last = table.getChildCount() - 1;
        assertTrue(table.getFirstVisiblePosition() > 0);

        tapRow(last, -200);
        assertEquals(View.VISIBLE, table.getChildAt(last).findViewById(R.id.btn_edit).getVisibility());
    }

    @Test
    public void editInTheHeaderShowsDeleteButtonsThatDelete() {
        // Delete buttons stay hidden until the header edit button is pressed.
        assertEquals(View.GONE, table.getChildAt(1).findViewById(R.id.delete_btn).getVisibility());
        activity.findViewById(R.id.editBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View delete = table.getChildAt(1).findViewById(R.id.delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        // Deleting the second visitor shows a toast naming it and removes all of that visitor's
        // scans.
        assertEquals("You have deleted \"Bob\" from your History.", ShadowToast.getTextOfLatestToast());
        List<?> left = DbService.getUserListRepeat(app);
        assertEquals(1, left.size());
        assertFalse(DbService.isVisitorExist(app, "Bob", "bob@example.com"));
    }

    @Test
    public void withoutDeviceIdTheShownProductsAreNotDeleted() throws Exception {
        // A fresh install has no device id. The product list is replaced by one product with a
        // timestamp, and after the restart, pressing delete on its row leaves it listed.
        TestSupport.freshInstall();
        app.getSharedPreferences(app.getString(R.string.appPrefName), Context.MODE_PRIVATE).edit().clear()
                .putString("brisabexProductList", "[{\"id\":\"PX-100\",\"Name\":\"Printer\",\"timestamp\":" + T1 + "}]").commit();
        TestSupport.restart();
        activity = TabBarTest.openTabBar(false);
        activity.selectTab("Scanned History");
        shadowOf(Looper.getMainLooper()).idle();
        table = activity.findViewById(R.id.table);
        activity.findViewById(R.id.editBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        table.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        assertEquals("Printer", text(0, R.id.how_to_use_txt));
    }

    @Test
    public void productListOpensTheProductDetail() {
        // Switching to products lists the single stored product.
        activity.findViewById(R.id.productBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, table.getChildCount());
        assertEquals("Printer", text(0, R.id.how_to_use_txt));

        tapRow(0, 0);
        assertTrue(TabBarTest.shown(activity) instanceof ProductDetailFragment);
        assertEquals("B12", ((TextView) TabBarTest.shown(activity).getView().findViewById(R.id.BoothText)).getText().toString());
    }

    @Test
    public void productDetailShowsTheProductFoundByItsCode() {
        // The product is looked up in the stored product list by the id extra.
        Intent intent = new Intent(app, ProductDetailActivity.class).putExtra("id", "PX-100");
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        int[] ids = {R.id.name, R.id.companyText, R.id.BoothText, R.id.contactText, R.id.websiteText};
        String[] shown = {"Printer", "Print Co", "B12", "+6511112222", "www.print.example"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) detail.findViewById(ids[i])).getText().toString());
        }
        // The button opens a web page at a fixed address through ACTION_VIEW.
        detail.findViewById(R.id.btn).performClick();
        Intent site = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://www.event.example"), site.getData());
    }

    @Test
    public void oneObjectIsOneRowAndCellDeletedDropsTheRowsEditState() throws Exception {
        JSONArray rows = new JSONArray();
        for (long t : new long[]{T1, T2, T3}) {
            JSONObject row = new JSONObject();
            row.put("Name", "V" + t);
            row.put("timestamp", t);
            rows.add(row);
        }
        // There is one row per array element, and binding each row adds an entry to the adapter's
        // private editStateList.
        HistoryCellAdapter adapter = new HistoryCellAdapter(app, rows, null, null);
        FrameLayout parent = new FrameLayout(app);
        for (int i = 0; i < 3; i++) {
            adapter.getView(i, null, parent);
        }
        Field field = HistoryCellAdapter.class.getDeclaredField("editStateList");
        field.setAccessible(true);
        List<?> editStates = (List<?>) field.get(adapter);
        assertEquals(3, editStates.size());
        // Deleting a cell drops its edit state, so the later rows keep theirs.
        adapter.cellDeleted(1);
        assertEquals(2, editStates.size());
        // A single JSONObject given instead of an array is shown as one row.
        assertEquals(1, new HistoryCellAdapter(app, rows.get(0), null, null).getCount());
    }
}
