/*
 * Tests payment: pay opens the payment dialog, and the answer set through setNextResult or
 * setNextError decides the SDK outcome. A paid order is then confirmed with the notify server.
 * Orders the server refuses, or cannot receive, are kept in the save-result store and reported as
 * PaymentOrderSuccess. After init they are sent again, and each confirmed one is removed.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnonia.pt.gamecashflow.TWMGameCash;
import com.solnonia.pt.gamecashflow.model.Result;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.channels.dgd.Brasaria_DGD_SaveResult;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.server.Brasaria_Stub_Server;

public class PayTest extends GameHost {

    private List<Brasaria_DGD_SaveResult> saved() {
        return Brasaria_DGD_SaveResult.getListSaveResult(activity);
    }

    @Test
    public void unpaidByDefault() throws Exception {
        launch();
        Brasaria_GW_ShowDialog dialog = pay("O1");
        // With no result set, payment fails with 103 and the dialog closes.
        assertEquals("PaymentFail 103", waitFor("Payment"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void paidAndConfirmed() throws Exception {
        launch();
        TWMGameCash.setNextResult(Result.PAY_SUCCESS);
        Brasaria_GW_ShowDialog dialog = pay("O2");
        assertEquals("PaymentSuccess", waitFor("Payment"));
        assertFalse(dialog.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A confirmed order leaves no saved row.
        assertTrue(saved().isEmpty());
    }

    @Test
    public void refusedOrUnansweredOrdersAreSaved() throws Exception {
        launch();
        TWMGameCash.setNextResult(Result.PAY_SUCCESS);
        // unencoded '+' reaches the server as a space: the sign no longer matches
        Brasaria_GW_ShowDialog dialog = pay("A+1");
        waitUntil(() -> !dialog.isShowing());
        // The saved row keeps the raw order id and the notify URL. Its sign data begins with
        // orderId then sdkParam, with no resend field.
        Brasaria_DGD_SaveResult order = saved().get(0);
        assertEquals("A+1", order.getOid());
        assertEquals(NOTIFY, order.getSynok_url());
        assertTrue(order.getSigndata().startsWith("orderId=A+1&sdkParam={"));
        assertEquals("PaymentOrderSuccess", waitFor("Payment"));

        events.clear();
        // With the server stopped, the confirmation cannot be sent, so this order is saved too,
        // making two rows.
        Brasaria_Stub_Server.stop();
        TWMGameCash.setNextResult(Result.PAY_SUCCESS);
        pay("O3");
        assertEquals("PaymentOrderSuccess", waitFor("Payment"));
        assertEquals(2, saved().size());
    }

    @Test
    public void unknownIsConfirmedTheSameWay() throws Exception {
        launch();
        TWMGameCash.setNextResult(Result.UNKNOWN);
        pay("U1");
        assertEquals("PaymentSuccess", waitFor("Payment"));

        events.clear();
        Brasaria_Stub_Server.stop();
        TWMGameCash.setNextResult(Result.UNKNOWN);
        pay("U2");
        assertEquals("PaymentOrderSuccess", waitFor("Payment"));
        // For an UNKNOWN result, the saved sign data carries resend=0 between orderId and
        // sdkParam.
        assertTrue(saved().get(0).getSigndata().startsWith("orderId=U2&resend=0&sdkParam="));
    }

    @Test
    public void errorAndBadPayData() throws Exception {
        launch();
        // An SDK error gives -1. A pay-data JSON holding only contentId gives -4. The dialog
        // closes in both cases.
        TWMGameCash.setNextError("TWM", "service down");
        Brasaria_GW_ShowDialog dialog = pay("E1");
        assertEquals("PaymentFail -1", waitFor("Payment"));
        assertFalse(dialog.isShowing());

        events.clear();
        dialog = pay("E2", "{\"contentId\":\"gem60\"}");
        assertEquals("PaymentFail -4", waitFor("Payment"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savedOrdersAreSentAgainAfterInit() throws Exception {
        launch();
        Brasaria_Stub_Server.stop();
        TWMGameCash.setNextResult(Result.PAY_SUCCESS);
        pay("R1");
        waitFor("PaymentOrderSuccess");
        Brasaria_Stub_Server.start();
        TWMGameCash.setNextResult(Result.PAY_SUCCESS);
        Brasaria_GW_ShowDialog refused = pay("A+2");
        waitUntil(() -> !refused.isShowing());
        assertEquals(2, saved().size());

        // Advancing the main looper 9 seconds runs the resend. R1 now reaches the running server
        // and is removed, while A+2's sign still fails, so it stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        waitUntil(() -> saved().size() == 1);
        assertEquals("A+2", saved().get(0).getOid());
    }

    @Test
    public void saveResultKeepsOneRowPerOrder() {
        launch();
        Brasaria_DGD_SaveResult a = new Brasaria_DGD_SaveResult();
        a.setOid("S1");
        a.setSigndata("orderId=S1");
        a.setSynok_url(NOTIFY);
        Brasaria_DGD_SaveResult.save(activity, a);
        assertEquals("S1", Brasaria_DGD_SaveResult.getSaveResult(activity).getOid());
        Brasaria_DGD_SaveResult.save(activity, a);
        assertEquals(1, saved().size());
        a.setOid("S2");
        Brasaria_DGD_SaveResult.save(activity, a);
        assertEquals(2, saved().size());
        assertEquals(1, Brasaria_DGD_SaveResult.delete(activity, "S1"));
        assertEquals(1, Brasaria_DGD_SaveResult.delete(activity, "S2"));
        assertNull(Brasaria_DGD_SaveResult.getSaveResult(activity));

        // an afternoon order is stamped after the morning ones, on the 24-hour clock
        TimeZone home = TimeZone.getDefault();
        // The offset is chosen so the local hour is 15. At 03:00 UTC the offset is 12, giving
        // GMT+12. At 20:00 UTC it is floorMod(-5,24)=19, which is over 12, giving GMT-5. Either
        // way the stamp must show 15 and not 3.
        int offset = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
        try {
            String time = Brasaria_DGD_SaveResult.compactValue(a).getAsString(Brasaria_DGD_SaveResult.Columns.UPDATETIME);
            assertTrue(time, Integer.parseInt(time.substring(13, 15)) >= 13);
        } finally {
            // Restoring the default zone keeps later tests unaffected.
            TimeZone.setDefault(home);
        }
    }
}
