/*
 * Answer records what a listener is given, and await idles the main looper until the call has been
 * made. All four calls are started before any is awaited. Each post must answer with a message
 * naming its record and the key it was sent, and the download must answer with the list of
 * actions.
 */
package com.brisabex.iScanBex18;

import static org.junit.Assert.assertEquals;

import com.brisabex.iScanBex18.utilities.IFFSService;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J13: the post calls reach the stand-in, which stores the record and answers about it; the
 * download of the actions (J4) answers its listener too.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    /** Keeps what the listener is given. */
    static class Answer implements IFFSService.TaskListener {
        /**
         * A boxed Boolean stays null until the listener runs, so await can tell "no answer yet"
         * from false.
         */
        Boolean success;
        Object data;

        @Override
        public void onTaskResult(boolean success, Object data) {
            this.success = success;
            this.data = data;
        }

        Answer await() throws Exception {
            // Succeeds as soon as the listener has run, whatever the result; the caller checks
            // success itself.
            TestSupport.waitFor(() -> success != null);
            return this;
        }
    }

    @Test
    public void postsAreStoredAndAnswered() throws Exception {
        TestSupport.activatedInstall();
        Answer qr = new Answer();
        IFFSService.postQRData(qr, "vAnn^ann@example.com", "2026-12-17 10:00:00 AM", "exhibitor", "E1001");
        Answer product = new Answer();
        IFFSService.postFavouriteProduct(product, "P1", "vAnn^ann@example.com", "E2002");
        Answer action = new Answer();
        IFFSService.postFavouriteAction(action, "2", "vAnn^ann@example.com", "E3003");
        Answer actions = new Answer();
        IFFSService.downloadActions(actions, "E2002");

        assertEquals(true, qr.await().success);
        // The record number varies from run to run, hence \d+; the key sent, E1001, must come back
        // in the message.
        assertEquals(true, ((String) qr.data).matches("Saved saveQRData record \\d+ for E1001"));
        assertEquals(true, ((String) product.await().data).matches("Saved saveFavouriteProducts record \\d+ for E2002"));
        assertEquals(true, ((String) action.await().data).matches("Saved saveFavouriteActions record \\d+ for E3003"));
        assertEquals(true, actions.await().success);
        // The download answers with a JSONArray of objects whose first name is "Send quotation".
        assertEquals("Send quotation", ((JSONObject) ((JSONArray) actions.data).get(0)).get("name"));
    }
}
