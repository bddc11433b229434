/*
 * Drives HomeActivity and the screens it opens under Robolectric against the stub server, whose
 * data decide the names and dates checked here. The tests cover the two list tabs, a stored
 * customer the server does not know, and admin mode from toolbar taps. They also cover a tag id
 * passed in by a notification, the settings screen, and the up arrow of each child screen. Lists
 * fill after asynchronous calls, so row reads wait for their rows.
 */
package com.jpa.touchperks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.jpa.touchperks.client.service.util.ServiceConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import touchperks.jda.com.tapperks.R;

public class HomeTest extends StubServerTest {

    private static View row(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        // Rows appear only after the service answers, so it waits until the list holds more than
        // position children. getChildAt then indexes the rows drawn on screen, which match adapter
        // positions only while the list is unscrolled.
        waitFor(() -> listView.getChildCount() > position);
        return listView.getChildAt(position);
    }

    @Test
    public void openAppListsBusinessesAndPerksInTabs() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        assertTrue(home.findViewById(R.id.toolbar).isShown());
        assertTrue(home.findViewById(R.id.btnNotWorking).isShown());
        View business = row(home, R.id.listMyBusinesses, 1);
        assertEquals("Book Nook", text(business, R.id.txtBusinessName));
        assertEquals("2 Market Square", text(business, R.id.txtBusinessAddress));
        assertEquals("Read more, pay less", text(business, R.id.txtBusinessDisplayText));
        showsImage(business.findViewById(R.id.imgBusinessLogo));
        Button perksTab = home.findViewById(R.id.buttonMyPerks);
        perksTab.performClick();
        assertTrue(home.findViewById(R.id.listMyPerks).isShown());
        assertFalse(home.findViewById(R.id.listMyBusinesses).isShown());
        // The selected tab's text turns white; it returns to the accent color once the other tab
        // is chosen, as the check at the end of this part shows.
        assertEquals(home.getColor(R.color.white), perksTab.getCurrentTextColor());
        View earned = row(home, R.id.listMyPerks, 0);
        assertEquals("Corner Cafe", text(earned, R.id.txtPerkBusinessName));
        assertEquals("Free coffee", text(earned, R.id.txtPerkReward));
        assertEquals("12/01/2026", text(earned, R.id.txtPerkDate));
        // An unredeemed perk keeps its redeem button. A redeemed one shows its date after
        // "Redeemed on" and hides the button with INVISIBLE, which keeps its space in the row.
        assertEquals(View.VISIBLE, earned.findViewById(R.id.btnPerkRedeem).getVisibility());
        View redeemed = row(home, R.id.listMyPerks, 1);
        assertEquals("Redeemed on 11/21/2026", text(redeemed, R.id.txtPerkDate));
        assertEquals(View.INVISIBLE, redeemed.findViewById(R.id.btnPerkRedeem).getVisibility());
        home.findViewById(R.id.buttonMyBusinesses).performClick();
        assertTrue(home.findViewById(R.id.listMyBusinesses).isShown());
        assertEquals(home.getColor(R.color.colorAccent), perksTab.getCurrentTextColor());

        // The ARGUMENT_SHOW_PERKS extra opens Home straight on the perks tab, without a click.
        HomeActivity perks = open(HomeActivity.class, new Intent().putExtra(ServiceConstants.ARGUMENT_SHOW_PERKS, true));
        assertTrue(perks.findViewById(R.id.listMyPerks).isShown());
    }

    @Test
    public void unknownCustomerIsClearedAndSentToRegister() {
        storeCustomerId("5559999999");
        HomeActivity home = open(HomeActivity.class, new Intent());
        Intent register = started(home);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // Home starts registration in a new task and wipes the stored id, which getCustomerId then
        // reports as "".
        assertTrue((register.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("", home.getCustomerId());
    }

    @Test
    public void fiveToolbarTapsTurnAdminModeOnAndATagShowsItsPayload() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        View toolbar = home.findViewById(R.id.toolbar);
        // Five ACTION_DOWN events in a row, each with its own timestamp, stand for five taps; no
        // ACTION_UP is sent.
        for (int i = 0; i < 5; i++) {
            long now = SystemClock.uptimeMillis();
            toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        snackbar(home, "Admin mode on");
        assertTrue(home.getAdminMode());

        // In admin mode the scanned tag leads to a Home intent whose screen shows the raw payload.
        TagActivity tag = open(TagActivity.class, scan("CAFE-PUNCH", (byte) 1));
        Intent payload = started(tag);
        HomeActivity admin = open(HomeActivity.class, payload);
        snackbar(admin, "Tag payload: CAFE-PUNCH");
        // adminMode is static in MainActivity and shared by every screen. False here therefore
        // means the tag flow switched it off, not that the new screen started with its own flag.
        assertFalse(admin.getAdminMode());
    }

    @Test
    public void notificationTagIdOpensTheTag() {
        // Built through a controller so that the test can later pause and resume this same
        // activity.
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tag_id", "BOOK-PAGE")).setup();
        HomeActivity home = controller.get();
        TagActivity tag = open(TagActivity.class, started(home));
        waitFor(() -> text(tag, R.id.txtBusinessName).equals("Book Nook"));

        controller.pause().resume();
        // Resuming must not open the tag again: one tag id leads to exactly one start.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void settingsFromTheMenuStoresNotificationSwitches() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu is filled later, so the test waits for the settings item before
        // invoking it.
        waitFor(() -> menu.findItem(R.id.action_settings) != null);
        assertTrue(menu.performIdentifierAction(R.id.action_settings, 0));
        SettingsActivity settings = open(SettingsActivity.class, started(home));
        View cafe = row(settings, R.id.listNotifications, 0);
        View books = row(settings, R.id.listNotifications, 1);
        assertEquals("Corner Cafe", text(cafe, R.id.lblBusinessName));
        assertTrue(((Switch) cafe.findViewById(R.id.switchNotification)).isChecked());
        Switch booksSwitch = books.findViewById(R.id.switchNotification);
        assertFalse(booksSwitch.isChecked());
        booksSwitch.setChecked(true);
        snackbar(settings, "Notification setting saved");
        // The switch is saved for the customer on the stub server, not only in the view.
        assertTrue(server.customer(CUSTOMER).notifications.get(2));
        // The row scrolls out and back: the list draws it again from its business.
        ListView list = settings.findViewById(R.id.listNotifications);
        // Passing the same row as convertView makes the adapter bind it again; the switch stays on
        // only if the business held by the adapter was updated too.
        list.getAdapter().getView(1, books, list);
        assertTrue(booksSwitch.isChecked());

        settings.findViewById(R.id.btnPrivacy).performClick();
        Intent browser = started(settings);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://loyalty.rewards.example/privacy-policy"), browser.getData());
    }

    @Test
    public void upArrowsReturnHome() {
        Intent reward = new Intent().putExtra(PerkActivity.PARAMETER_REWARD, "{\"reward\":\"Free coffee\"}");
        // PerkActivity needs a reward as JSON in its extra; the other three screens open with an
        // empty intent.
        Activity[] screens = {open(NotWorkingActivity.class, new Intent()), open(PerkActivity.class, reward),
                open(SettingsActivity.class, new Intent()), open(TagActivity.class, new Intent())};
        for (Activity screen : screens) {
            // Robolectric has no task stack to go up in: the arrow is handled, towards Home.
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            // The cast holds because each of the four screens extends MainActivity.
            assertEquals(HomeActivity.class.getName(),
                    ((MainActivity) screen).getSupportParentActivityIntent().getComponent().getClassName());
        }
    }
}
