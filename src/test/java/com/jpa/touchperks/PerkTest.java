/*
 * Robolectric tests of the perk screen, run against the stub API server that StubServerTest starts
 * for each test. Each test opens PerkActivity either with a reward's JSON as its extra or from
 * Home's perk list, then drives the Redeem button and its confirmation dialog. It then checks the
 * snackbar, the Finish button, the countdown text and the reward as the server now stores it.
 * Server answers arrive on other threads, so every check after a click goes through waitFor or
 * snackbar, which keep pumping the main looper.
 */
package com.jpa.touchperks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jpa.touchperks.client.service.util.ServiceConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import touchperks.jda.com.tapperks.R;

public class PerkTest extends StubServerTest {

    /**
     * Reward extra as PerkActivity reads it. The server's redeem looks reward_id up among
     * CUSTOMER's rewards, so id 1 must name one of that customer's rewards in the server data. It
     * has no business_phone.
     */
    private static final String FREE_COFFEE = "{\"reward_id\":1,\"reward\":\"Free coffee\",\"business_name\":\"Corner Cafe\"}";

    private static PerkActivity perk(String reward) {
        return open(PerkActivity.class, new Intent().putExtra(PerkActivity.PARAMETER_REWARD, reward));
    }

    /** Redeem, then the dialog's Yes, with an email when the dialog asks for one. */
    private static void redeem(PerkActivity perk, String email) {
        perk.findViewById(R.id.btnPerkRedeem).performClick();
        // The latest dialog is the one the Redeem click just opened. The cast to the androidx
        // AlertDialog is what lets getButton reach its Yes button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null leaves any email field as it is, for a customer the dialog doesn't ask.
        if (email != null) {
            ((EditText) dialog.findViewById(R.id.editTextEmail)).setText(email);
        }
        // Yes only sends the redeem call, so callers must wait for its answer before checking
        // anything.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void redeemFromMyPerksTakesTheEmailAndShowsFinish() {
        // With the customer's email cleared, the dialog asks for one, and the end of this test
        // checks that the typed address reached the server.
        server.customer(CUSTOMER).email = null;
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra(ServiceConstants.ARGUMENT_SHOW_PERKS, true));
        ListView perks = home.findViewById(R.id.listMyPerks);
        // The list fills only when the server's customer answer has arrived.
        waitFor(() -> perks.getChildCount() > 0);
        perks.getChildAt(0).findViewById(R.id.btnPerkRedeem).performClick();
        // Opening the intent that Home started gives the PerkActivity a real tap would open, with
        // Home's reward extra.
        PerkActivity perk = open(PerkActivity.class, started(home));
        assertEquals("Free coffee", text(perk, R.id.txtPerkReward));
        // The phone comes from the reward JSON that Home passed on, which the server fills from
        // the business.
        assertEquals("555-0100", text(perk, R.id.txtBusinessPhone));
        perk.findViewById(R.id.btnPerkRedeem).performClick();
        // This first click only opens the dialog. The redeem helper below clicks Redeem again and
        // answers the newer dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Redeem Free coffee at Corner Cafe now?", message.getText().toString());
        redeem(perk, "ann@mail.example");
        snackbar(perk, "Perk redeemed");
        assertTrue(perk.findViewById(R.id.btnPerkFinish).isShown());
        // The email update can land after the redeem snackbar, so this waits instead of asserting
        // at once.
        waitFor(() -> "ann@mail.example".equals(server.customer(CUSTOMER).email));
        assertTrue(server.customer(CUSTOMER).rewards.get(0).redeemedDate != null);
    }

    @Test
    public void countdownShowsMinutesAndSecondsLeftThenRedeemed() {
        PerkActivity perk = perk(FREE_COFFEE);
        redeem(perk, null);
        waitFor(() -> perk.findViewById(R.id.btnPerkFinish).isShown());
        // The countdown starts with the server's answer, at a time the test can't tell to the
        // second: the clock goes on in steps until 125 s are left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(170000));
        // Steps of 100 ms, at most 100 of them (10 s past the 170 s), stop at the first tick
        // showing 02:05.
        for (int i = 0; i < 100 && !text(perk, R.id.txtPerkTimer).equals("02:05 left"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("02:05 left", text(perk, R.id.txtPerkTimer));
        // 130 s is more than the 125 s left, so the countdown has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        assertEquals("Redeemed", text(perk, R.id.txtPerkTimer));
    }

    @Test
    public void redeemTheServerRefusesOrNeverGetsStartsNoTimer() {
        // The server refuses "Reward already redeemed" only for a reward whose redeemedDate is
        // already set, so the data must give CUSTOMER reward 2 redeemed.
        PerkActivity perk = perk("{\"reward_id\":2,\"reward\":\"10% off\",\"business_name\":\"Book Nook\"}");
        redeem(perk, null);
        snackbar(perk, "Reward already redeemed");
        assertFalse(perk.findViewById(R.id.btnPerkFinish).isShown());
        // With the server gone, the call gets no answer, and the app shows its generic message
        // instead of a server one.
        server.stop();
        perk = perk(FREE_COFFEE);
        redeem(perk, null);
        snackbar(perk, "Something went wrong, please try again");
        assertFalse(perk.findViewById(R.id.btnPerkFinish).isShown());
        // Redeem stays visible so the customer can try again.
        assertTrue(perk.findViewById(R.id.btnPerkRedeem).isShown());
    }

    @Test
    public void redeemLaterGoesBack() {
        PerkActivity perk = perk(FREE_COFFEE);
        perk.findViewById(R.id.btnPerkRedeemLater).performClick();
        assertTrue(perk.isFinishing());
        // Redeem later sends nothing, so reward 1 stays unredeemed on the server.
        assertNull(server.customer(CUSTOMER).rewards.get(0).redeemedDate);
    }
}
