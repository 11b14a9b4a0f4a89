/*
 * Makes the same four service calls as WebServiceTest with nothing answering at the service's
 * address. Each listener must be called with success false and null data.
 */
package com.brisabex.iScanBex18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brisabex.iScanBex18.utilities.IFFSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13 with nothing at the service's address (the build's "offline" run): the listener gets false. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceOfflineTest {

    @Test
    public void failedPostsAnswerFalse() throws Exception {
        TestSupport.activatedInstall();
        WebServiceTest.Answer qr = new WebServiceTest.Answer();
        IFFSService.postQRData(qr, "vAnn^ann@example.com", "2026-12-17 10:00:00 AM", "exhibitor", "E1001");
        WebServiceTest.Answer product = new WebServiceTest.Answer();
        IFFSService.postFavouriteProduct(product, "P1", "vAnn^ann@example.com", "E1001");
        WebServiceTest.Answer action = new WebServiceTest.Answer();
        IFFSService.postFavouriteAction(action, "2", "vAnn^ann@example.com", "E1001");
        WebServiceTest.Answer actions = new WebServiceTest.Answer();
        IFFSService.downloadActions(actions, "E1001");

        // await idles up to 15 seconds for each answer in turn; data is checked only after success
        // has been set.
        for (WebServiceTest.Answer answer : new WebServiceTest.Answer[]{qr, product, action, actions}) {
            assertEquals(false, answer.await().success);
            assertNull(answer.data);
        }
    }
}
