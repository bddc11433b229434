/*
 * Robolectric tests of RegisterActivity against the stub server. The register helper opens a fresh
 * activity, types a number and an email, and taps the register button. The tests then check the
 * Home start, the customer id that Home reads, the customer the server stores, and the message
 * shown for a bad email, a refused or empty number, an answer that isn't JSON and an unreachable
 * server.
 */
package com.jpa.touchperks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jpa.touchperks.client.service.NetworkSingleton;

import org.junit.Test;

import apiserver.ApiServer;
import touchperks.jda.com.tapperks.R;

public class RegisterTest extends StubServerTest {

    private static RegisterActivity register(String number, String email) {
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        ((EditText) register.findViewById(R.id.edtRegisterNumber)).setText(number);
        ((EditText) register.findViewById(R.id.edtRegisterEmail)).setText(email);
        register.findViewById(R.id.btnRegisterNumber).performClick();
        return register;
    }

    @Test
    public void registerStoresTheCustomerAndOpensHome() {
        // The empty id replaces the one the base setup stored, so the id Home reports below can
        // only come from this registration.
        storeCustomerId("");
        RegisterActivity register = register("5554445555", "bob@mail.example");
        assertEquals(HomeActivity.class.getName(), started(register).getComponent().getClassName());
        // A newly opened Home reads the id from the shared preferences that registration wrote.
        assertEquals("5554445555", open(HomeActivity.class, new Intent()).getCustomerId());
        ApiServer.Customer customer = server.customer("5554445555");
        assertEquals("bob@mail.example", customer.email);
        // FirebaseInstanceId keeps one instance per process, so the test sees the same token the
        // app sent as device_id.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), customer.deviceId);
    }

    @Test
    public void badEmailOrRefusedNumberShowsWhy() {
        snackbar(register("5554445555", "bob@"), "Please enter a valid email address");
        // "call me" gets through the app to the server, which answers this refusal for any id that
        // isn't all digits.
        snackbar(register("call me", ""), "Not a valid phone number");
        snackbar(register("", ""), "Please enter a valid phone number");
        // The server adds a customer only after the digit check passes, so the refused number is
        // never stored.
        assertNull(server.customer("call me"));
    }

    @Test
    public void answerThatIsNotJsonOrNoServerShowsTryAgain() {
        // The server's placeholder image stands for an answer that isn't JSON.
        System.setProperty(NetworkSingleton.API_SETTING, server.getApiBase() + "/logo.png?");
        // The trailing ? pushes whatever the app appends to the base into the query, so the path
        // ends in .png and the answer is the PNG.
        snackbar(register("5554445555", ""), "Something went wrong, please try again");
        server.stop();
        // Restoring the real base makes the second failure come from the stopped server alone.
        System.setProperty(NetworkSingleton.API_SETTING, server.getApiBase());
        snackbar(register("5554445555", ""), "Something went wrong, please try again");
        assertNull(server.customer("5554445555"));
    }
}
