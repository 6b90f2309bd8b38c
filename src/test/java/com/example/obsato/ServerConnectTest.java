/*
 * Sends reminders through ServerConnect to the local SmsServer that the TestApp rule starts,
 * checking success, a server refusal and an unreachable server through ServerConnect's static
 * error fields.
 */
package com.example.obsato;

import static com.example.obsato.TestApp.server;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectTest {
    @Rule
    public final TestApp app = new TestApp();

    @Test
    public void refusedOrUnreachableRequestsLeaveTheirReason() {
        ServerConnect connect = new ServerConnect();
        ArrayList<String> numbers = new ArrayList<String>(Arrays.asList("5551234567", "5559876543"));
        assertEquals(true, connect.sendReminderRequest(numbers, "Pay rent", null));
        // The server records one entry per number, so one request with two numbers gives two.
        assertEquals(2, server.accepted.size());

        // The dash fails the server's digits-only check, so the whole request is refused with 400
        // before any number is recorded.
        numbers.add("555-1234");
        assertEquals(false, connect.sendReminderRequest(numbers, "Pay rent", null));
        assertEquals(400, ServerConnect.errorCode);
        assertEquals("Invalid number: 555-1234", ServerConnect.errorMsg);

        server.stop();
        assertEquals(false, connect.sendReminderRequest(numbers, "Pay rent", null));
        assertEquals(Constants.NoInternet, ServerConnect.errorCode);
    }
}
