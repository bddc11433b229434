/*
 * Checks the screen for typing a tag's code by hand. A typed code leads to TagActivity, which
 * shows the business and product from the stub server. An empty code gets a prompt, and a code the
 * server refuses keeps the user on the screen.
 */
package com.jpa.touchperks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import touchperks.jda.com.tapperks.R;

public class NotWorkingTest extends StubServerTest {

    @Test
    public void typedCodeOpensItsTag() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        home.findViewById(R.id.btnNotWorking).performClick();
        NotWorkingActivity notWorking = open(NotWorkingActivity.class, started(home));
        ((EditText) notWorking.findViewById(R.id.edtNotWorkingCode)).setText("5555");
        notWorking.findViewById(R.id.btnManualTag).performClick();
        Intent tagIntent = started(notWorking);
        assertEquals("5555", tagIntent.getStringExtra("tag_id"));
        // Besides the code as tag_id, the intent carries fallback set to the string "1".
        assertEquals("1", tagIntent.getStringExtra("fallback"));
        TagActivity tag = open(TagActivity.class, tagIntent);
        // The product title view appears only once the tag's data arrive, so the test waits for it
        // before reading.
        waitFor(() -> tag.findViewById(R.id.lblProductTitle) != null);
        assertEquals("Book Nook", text(tag, R.id.txtBusinessName));
        assertEquals("Summer reading", text(tag, R.id.lblProductTitle));
    }

    @Test
    public void emptyOrRefusedCodeShowsWhy() {
        NotWorkingActivity notWorking = open(NotWorkingActivity.class, new Intent());
        notWorking.findViewById(R.id.btnManualTag).performClick();
        snackbar(notWorking, "Please enter the code on the tag");
        ((EditText) notWorking.findViewById(R.id.edtNotWorkingCode)).setText("0000");
        notWorking.findViewById(R.id.btnManualTag).performClick();
        snackbar(notWorking, "Invalid code");
        // The button still shows, so a refused code leaves the screen open.
        assertTrue(notWorking.findViewById(R.id.btnManualTag).isShown());
    }
}
