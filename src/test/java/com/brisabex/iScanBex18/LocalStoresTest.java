/*
 * Checks that the two local stores keep what they are given. TempDataHandler's preference-backed
 * lists and ids must survive a restart. DbService's visitor, pick and product tables must return
 * inserted rows and honour updates and deletes. Each test starts from TestSupport's activated or
 * fresh install, and restart reloads TempDataHandler from preferences.
 */
package com.brisabex.iScanBex18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.db.model.Visitor;
import com.brisabex.iScanBex18.utilities.TempDataHandler;
import com.google.gson.Gson;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: TempDataHandler and DbService keep and return what they are given. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    @Test
    public void preferencesOutliveARestart() throws Exception {
        Context app = TestSupport.activatedInstall();
        TempDataHandler store = TempDataHandler.getInstance();
        JSONParser parser = new JSONParser();
        store.setExhibitorActions((JSONArray) parser.parse("[{\"id\":\"1\",\"name\":\"Call back\"}]"));
        store.setExhibitorProducts((JSONArray) parser.parse("[{\"id\":\"P1\",\"name\":\"Printer\"}]"));
        JSONObject request = new JSONObject();
        request.put("URL", "saveQRData");
        // The same request added twice is kept twice; the restart below expects two.
        store.addUnpost(request);
        store.addUnpost(request);
        store.addVisitor(new Visitor("Ann", "ann@example.com", "ACME", "SG", "Buyer", "R1", "+65", "vAnn", "1"));
        store.addVisitor(new Visitor("Bob", "bob@example.com", "ACME", "SG", "Buyer", "R2", "+65", "vBob", "2"));

        TestSupport.restart();
        store = TempDataHandler.getInstance();
        assertEquals(TestSupport.DEVICE_ID, store.getDeviceId());
        assertEquals("Call back", ((JSONObject) store.getExhibitorActions().get(0)).get("name"));
        assertEquals("Printer", ((JSONObject) store.getExhibitorProducts().get(0)).get("name"));
        assertEquals(2, store.getUnpostList().size());
        // Visitors are saved as a JSON array under brisabexVisitorList in the order added, so Gson
        // reads the second one back at index 1.
        Visitor[] visitors = new Gson().fromJson(app.getSharedPreferences(app.getString(R.string.appPrefName),
                Context.MODE_PRIVATE).getString("brisabexVisitorList", null), Visitor[].class);
        assertEquals("Bob", visitors[1].Name);
        assertEquals("R2", visitors[1].RegisterID);

        // Clearing drops the earlier queue, and a request added afterwards is saved, so exactly
        // one survives the next restart.
        store.clearStoreData();
        store.addUnpost(request);
        TestSupport.restart();
        assertEquals(1, TempDataHandler.getInstance().getUnpostList().size());
    }

    @Test
    public void productIsFoundByPartOfItsCode() throws Exception {
        Context app = TestSupport.freshInstall();
        app.getSharedPreferences(app.getString(R.string.appPrefName), Context.MODE_PRIVATE).edit()
                .putString("brisabexProductList", "[{\"id\":\"PX-100\",\"Name\":\"Printer\"},{\"id\":\"SC-200\",\"Name\":\"Scanner\"}]")
                .commit();
        TestSupport.restart();
        // The code need only be part of the id: 200 matches SC-200, while 300 matches nothing and
        // gives null.
        assertEquals("Scanner", TempDataHandler.getInstance().getProductByCode("200").get("Name"));
        assertNull(TempDataHandler.getInstance().getProductByCode("300"));
    }

    @Test
    public void theFourTablesKeepTheirRows() throws Exception {
        Context app = TestSupport.freshInstall();
        // storeScan writes the visitor row together with fixed fields such as the phone and the
        // register id.
        TestSupport.storeScan(app, "Ann", "ann@example.com", 1700000000000L, "false");
        ContentValues pick = new ContentValues();
        pick.put("id", "P1");
        pick.put("name", "Printer");
        pick.put("visitorName", "Ann");
        pick.put("visitorEmail", "ann@example.com");
        pick.put("time", "1700000000000");
        DbService.insertProduct(app, pick);
        // The same values serve both pick tables.
        DbService.insertAction(app, pick);
        ContentValues product = new ContentValues();
        product.put("Name", "Printer");
        product.put("Booth", "B12");
        DbService.insertcorpitProductList(app, product);

        assertEquals("Printer", DbService.getProductTimeThisList(app, "Ann", "1700000000000").get(0).name);
        assertEquals("ann@example.com", DbService.getActionList(app).get(0).visitorEmail);
        assertEquals("B12", DbService.getcorpitProductListListRepeat(app).get(0).Booth);
        // After the remark is updated, SendUserListRepeat returns the row with that remark
        // alongside storeScan's phone and R-prefixed register id.
        DbService.UpdateUser(app, "met at the booth", "Ann", "ann@example.com", "1700000000000", true);
        Visitor unsent = DbService.SendUserListRepeat(app).get(0);
        assertEquals("met at the booth", unsent.remark);
        assertEquals("+6512345678", unsent.phone);
        assertEquals("R1700000000000", unsent.RegisterID);

        // After both deletes, all four tables read empty.
        DbService.DeleteUser(app, "Ann", "ann@example.com");
        DbService.deleteBrisabexProductList(app);
        assertEquals(0, DbService.getUserListRepeat(app).size());
        assertEquals(0, DbService.getActionList(app).size());
        assertEquals(0, DbService.getProductTimeThisList(app, "Ann", "1700000000000").size());
        assertEquals(0, DbService.getcorpitProductListListRepeat(app).size());
    }
}
