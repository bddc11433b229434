/*
 * Robolectric tests of TagActivity against the stub server, fed the NDEF intents that scan builds.
 * The server's tag type decides what the screen shows, whether a punch card, a spinning wheel, a
 * product page or a join with the business, and the tests check each one. scanned opens a tag and
 * waits for the business name. circles then reads the punch card as row counts plus a punched
 * total. Some tests seed the server's live state first, through newCustomer or the customer's
 * points, because each call reads that state.
 */
package com.jpa.touchperks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.jpa.touchperks.customviews.PunchCardView;
import com.teslacode.spinningwheel.SpinningWheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apiserver.ApiServer;
import touchperks.jda.com.tapperks.R;

public class TagTest extends StubServerTest {

    private static final String NEW_CUSTOMER = "5552223333";

    /** A customer the server knows, with no business, no dates and no email yet. */
    private ApiServer.Customer newCustomer() {
        // Its dob and anniversary stay null, so the server's tag answer asks for both at
        // businesses that prompt.
        ApiServer.Customer customer = new ApiServer.Customer();
        customer.customerId = NEW_CUSTOMER;
        // server.data is the state the server answers from, so the next call already knows this
        // customer.
        server.data.customers.add(customer);
        storeCustomerId(NEW_CUSTOMER);
        return customer;
    }

    private static TagActivity scanned(String payload, String business) {
        // The id byte only shows when a tag has no NDEF message, so any value works here.
        TagActivity tag = open(TagActivity.class, scan(payload, (byte) 1));
        waitFor(() -> text(tag, R.id.txtBusinessName).equals(business));
        return tag;
    }

    /** The punch card's circles, row by row, and how many of them are punched. */
    private static String circles(TagActivity tag) {
        // The rows exist only after the tag answer has built the card.
        waitFor(() -> tag.findViewById(R.id.layoutPunchCardCirclesRow1) != null);
        StringBuilder rows = new StringBuilder();
        int punched = 0;
        for (int id : new int[]{R.id.layoutPunchCardCirclesRow1, R.id.layoutPunchCardCirclesRow2,
                R.id.layoutPunchCardCirclesRow3, R.id.layoutPunchCardCirclesRow4}) {
            LinearLayout row = tag.findViewById(id);
            rows.append(row.getChildCount()).append(' ');
            for (int i = 0; i < row.getChildCount(); i++) {
                punched += ((PunchCardView) row.getChildAt(i)).isPunched() ? 1 : 0;
            }
        }
        // For example, 3 circles in the first row with 2 punched gives "3 0 0 0 punched 2".
        return rows + "punched " + punched;
    }

    @Test
    public void scanShowsTheBusinessAndRegistersWithIt() {
        newCustomer();
        TagActivity tag = scanned("CAFE-PUNCH", "Corner Cafe");
        assertEquals("555-0100", text(tag, R.id.txtBusinessPhone));
        assertEquals("1 Main Street", text(tag, R.id.txtBusinessAddress));
        showsImage(tag.findViewById(R.id.imgBusinessLogo));
        // A joining tag sends the customer to Home, and the snackbar is checked on the Home opened
        // with that intent.
        TagActivity join = open(TagActivity.class, scan("CAFE-JOIN", (byte) 1));
        snackbar(open(HomeActivity.class, started(join)), "You are now registered with this business");
        assertTrue(server.customer(NEW_CUSTOMER).notifications.containsKey(1));
    }

    @Test
    public void payloadComesFromTheTextRecordAndTheIdInHex() {
        // No id bytes are given, so the tag id is an empty array and the payload alone names the
        // tag.
        ActivityController<TagActivity> controller = Robolectric.buildActivity(TagActivity.class, scan("NOPE-1")).setup();
        snackbar(controller.get(), "Tag not found NOPE-1");
        // A tag without an NDEF message keeps the last payload and shows its own id, in hex.
        controller.newIntent(scan(null, (byte) 0x04, (byte) 0xA1));
        // Each id byte shows as two upper-case hex digits: 0x04, 0xA1 gives "04A1".
        snackbar(controller.get(), "Tag not found 04A1");
    }

    @Test
    public void secondTagScannedWhileOpenShowsTheSecondTag() {
        ActivityController<TagActivity> controller = Robolectric.buildActivity(TagActivity.class, scan("BOOK-PAGE", (byte) 1)).setup();
        TagActivity tag = controller.get();
        waitFor(() -> text(tag, R.id.txtBusinessName).equals("Book Nook"));
        // newIntent gives the same activity the second tag, so the screen must switch businesses
        // without being recreated.
        controller.newIntent(scan("CAFE-PUNCH", (byte) 2));
        waitFor(() -> text(tag, R.id.txtBusinessName).equals("Corner Cafe"));
        assertEquals("3 0 0 0 punched 2", circles(tag));
    }

    @Test
    public void birthdayAndAnniversaryPromptsComeFirst() {
        newCustomer();
        TagActivity tag = scanned("CAFE-PUNCH", "Corner Cafe");
        waitFor(() -> tag.findViewById(R.id.lblBirthdayTitle) != null);
        assertEquals("When is your birthday? (MM/DD/YYYY)", text(tag, R.id.lblBirthdayTitle));
        android.widget.EditText date = tag.findViewById(R.id.edtBirthday);
        // The app rejects this date with a snackbar because it isn't in MM/DD/YYYY form.
        date.setText("1990-01-13");
        tag.findViewById(R.id.btnBirthdaySubmit).performClick();
        snackbar(tag, "Please enter the date as MM/DD/YYYY");
        date.setText("01/13/1990");
        tag.findViewById(R.id.btnBirthdaySubmit).performClick();
        waitFor(() -> text(tag, R.id.lblBirthdayTitle).startsWith("When is your anniversary"));
        assertEquals("01/13/1990", server.customer(NEW_CUSTOMER).dob);
        tag.findViewById(R.id.btnBirthdayNoThanks).performClick();
        // The new customer starts with no points, so this first scan's point is the only punch.
        assertEquals("3 0 0 0 punched 1", circles(tag));
        assertNull(server.customer(NEW_CUSTOMER).anniversary);
    }

    @Test
    public void punchCardEarnsARewardThatRedeemOpens() {
        TagActivity first = scanned("CAFE-PUNCH", "Corner Cafe");
        // The server adds one point to the count it holds for CUSTOMER at each scan, so here the
        // data's count has reached 2.
        assertEquals("3 0 0 0 punched 2", circles(first));
        snackbar(first, "Check-in received");
        ListView rewards = first.findViewById(R.id.listViewPunchCardRewards);
        assertEquals(2, rewards.getAdapter().getCount());

        TagActivity second = scanned("CAFE-PUNCH", "Corner Cafe");
        assertEquals("3 0 0 0 punched 3", circles(second));
        // Reaching a reward level's points makes the server add that reward, and the app announces
        // it in this dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Free coffee", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent perk = started(second);
        assertEquals(PerkActivity.class.getName(), perk.getComponent().getClassName());
        assertTrue(perk.getStringExtra(PerkActivity.PARAMETER_REWARD).contains("\"reward\":\"Free coffee\""));
        // The earned reward joins the data's two on the server.
        assertEquals(3, server.customer(CUSTOMER).rewards.size());
    }

    @Test
    public void punchCardCirclesFillRowsOfFive() {
        // Seeds 3 points in the server's live state, and the scan adds one: 4 punched. The 12
        // circles fill rows of five, giving 5, 5 and 2.
        server.customer(CUSTOMER).points.put(1, 3);
        assertEquals("5 5 2 0 punched 4", circles(scanned("CAFE-PUNCH", "Corner Cafe")));
    }

    @Test
    public void wheelStopsOnWinAndMyPerksOpensTheReward() {
        // The server wins when random.nextDouble() < winChance, so only a chance of 1 in the data
        // makes this win every time.
        TagActivity tag = scanned("CAFE-WHEEL", "Corner Cafe");
        waitFor(() -> tag.findViewById(R.id.btnGameSpin) != null);
        tag.findViewById(R.id.btnGameSpin).performClick();
        waitFor(() -> tag.findViewById(R.id.lbl_game_you_win).getVisibility() == View.VISIBLE);
        // The wheel must have stopped with Win under its pointer, matching the server's answer.
        assertEquals("Win", ((SpinningWheelView) tag.findViewById(R.id.wheel)).getSelectedItem().toString());
        assertEquals("Free cookie", text(tag, R.id.lblGameResults));
        tag.findViewById(R.id.btnMyPerks).performClick();
        assertTrue(started(tag).getStringExtra(PerkActivity.PARAMETER_REWARD).contains("\"reward\":\"Free cookie\""));
        // The prize is the third reward, after the data's two.
        assertEquals("Free cookie", server.customer(CUSTOMER).rewards.get(2).reward);
    }

    @Test
    public void wheelStopsOnLoseAndShowsTheLoss() {
        // Since nextDouble is never below 0, a win chance of 0 makes every spin lose.
        TagActivity tag = scanned("BOOK-WHEEL", "Book Nook");
        waitFor(() -> tag.findViewById(R.id.btnGameSpin) != null);
        tag.findViewById(R.id.btnGameSpin).performClick();
        waitFor(() -> text(tag, R.id.lblGameResults).equals("Better luck next time"));
        assertEquals("Lose", ((SpinningWheelView) tag.findViewById(R.id.wheel)).getSelectedItem().toString());
        assertEquals("Sorry", text(tag, R.id.btnGameSpin));
    }

    @Test
    public void spinAnswerAfterLeavingTheWheelIsDropped() throws InterruptedException {
        ActivityController<TagActivity> controller = Robolectric.buildActivity(TagActivity.class, scan("BOOK-WHEEL", (byte) 1)).setup();
        waitFor(() -> controller.get().findViewById(R.id.btnGameSpin) != null);
        // With the server stopped, the spin fails, and its error arrives only after the activity
        // is gone.
        server.stop();
        controller.get().findViewById(R.id.btnGameSpin).performClick();
        controller.pause().stop().destroy();
        // The failed spin's answer comes now, to a wheel that is gone.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void productPageShowsTitleDescriptionAndImage() {
        TagActivity tag = scanned("BOOK-PAGE", "Book Nook");
        // The page's views exist only after the tag answer arrives.
        waitFor(() -> tag.findViewById(R.id.lblProductTitle) != null);
        assertEquals("Summer reading", text(tag, R.id.lblProductTitle));
        assertEquals("Our picks for the beach", text(tag, R.id.lblProductDescription));
        showsImage(tag.findViewById(R.id.imgProduct));
    }
}
